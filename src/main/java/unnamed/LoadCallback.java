package unnamed;

/**
 * {@link ValueLoader} 使用的回调
 */
public interface LoadCallback<T> {
    /**
     * Signals that the operation has started.
     */
    void onStart();

    /**
     * Receives the resulting value.
     */
    void onResult(T value);
}
