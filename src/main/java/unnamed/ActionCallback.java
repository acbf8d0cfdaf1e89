/*
 * Callback pair that signals when an action starts and when it finishes.
 */
package unnamed;

public interface ActionCallback {
    void onStart();

    void onFinish();
}
