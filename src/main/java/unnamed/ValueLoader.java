package unnamed;

/**
 * 用于加载和存储值的接口
 *
 */
public interface ValueLoader<T> {
    /**
     * 读取当前值
     */
    T load(LoadCallback<T> callback);

    /**
     * 存储给定的值
     */
    void save(T value, LoadCallback<T> callback);
}
