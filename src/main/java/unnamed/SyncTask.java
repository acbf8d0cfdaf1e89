/*
 * Message codes that sync tasks post to their Handler, plus execute, which starts a sync.
 */
package unnamed;

/**
 * 功能描述：同步任务
 */
public interface SyncTask {

    static int MSG_SYNC_FAILED = 5;
    static int MSG_SYNC_SUCCESS = 2;
    static int MSG_SYNC_EMPTY = 8;
    static int MSG_SYNC_FINISHED = 80;

    void execute();

}
