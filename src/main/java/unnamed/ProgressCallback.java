/*
 * Reports state changes, and progress as a total size, current size and status.
 */
package unnamed;

public interface ProgressCallback {
    void onStateChanged(int stateId);

    void onProgress(int totalSize, int curSize, int status);
}
