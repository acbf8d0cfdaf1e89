/*
 * Singleton that starts a HistorySyncTask when the network is available and collects its result
 * through an internal Handler. The task posts a failed, success or empty message; the handler
 * records a status code, and finishSync acts only once both a request was started and a result
 * arrived. finishSync then notifies the caller's Handler with MSG_SYNC_FINISHED, logs an analytics
 * event with the elapsed time, profile and any failure log, and resets the state. Success and
 * empty results also set a preference marking history as synced.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.WaquApplication;

/**
 * 功能描述: 历史播放记录 同步管理
 */
public class HistorySyncManager {

    private static HistorySyncManager instance;
    /**
     * Only index 1 is written, with "0" for failure, "1" for success and "2" for an empty history;
     * reportSyncResult joins both slots into one string.
     */
    private String[] syncStatus = new String[2];
    private StringBuilder syncLog = new StringBuilder();
    private Handler callbackHandler;
    private long startTime;
    /**
     * dataLoaded means a result message arrived, requestPending means startSync issued a request,
     * and flagSynced means the last result was success or empty and the preference still has to be
     * written.
     */
    private boolean dataLoaded, requestPending, flagSynced;

    private HistorySyncManager() {
    }

    public static HistorySyncManager getInstance() {
        if (instance == null) {
            instance = new HistorySyncManager();
        }
        return instance;
    }


    private void finishSync() {
        if (requestPending && dataLoaded) {
            dataLoaded = false;
            requestPending = false;

            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(SyncTask.MSG_SYNC_FINISHED);
            }
            String profile = "";
            // If the session throws, an empty profile is reported.
            try {
                profile = Session.getInstance().getUserInfo().profile;
            } catch (SessionException e) {
                LogUtils.log(e);
            }
            long diffTime = System.currentTimeMillis() - startTime;
            reportSyncResult(diffTime, profile);
            // Fresh status and log, so the next sync starts without the previous result.
            syncStatus = new String[2];
            syncLog = new StringBuilder();
        }
    }

    private void markSynced() {
        if (flagSynced) {
            flagSynced = false;
            PrefUtils.putBoolean("flag_sync_history_data_status", true);
        }
    }

    /**
     * Without a network nothing happens and the caller's handler gets no message; the handler is
     * replaced on each call, so only the latest caller is notified.
     */
    public void startSync(Handler handler) {
        if (NetworkUtils.isNetworkAvailable(WaquApplication.getInstance())) {
            LogUtils.log("-----> start sync data");
            startTime = System.currentTimeMillis();
            requestPending = true;
            this.callbackHandler = handler;
            new HistorySyncTask(messageHandler).execute();
        }
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that first creates the manager.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SyncTask.MSG_SYNC_FAILED:
                    syncStatus[1] = "0";
                    dataLoaded = true;
                    appendLog("his", msg);
                    finishSync();
                    break;
                case SyncTask.MSG_SYNC_SUCCESS:
                    syncStatus[1] = "1";
                    dataLoaded = true;
                    flagSynced = true;
                    // finishSync runs before markSynced, so the caller is told of the finish
                    // before the synced preference is written.
                    finishSync();
                    markSynced();
                    break;
                case SyncTask.MSG_SYNC_EMPTY:
                    syncStatus[1] = "2";
                    dataLoaded = true;
                    flagSynced = true;
                    finishSync();
                    markSynced();
                    break;
            }
        }
    };

    private void appendLog(String key, Message msg) {
        // Example: a failure message whose obj is 401 appends "his#401;".
        syncLog.append(key).append("#").append(msg.obj).append(";");
    }

    private void reportSyncResult(long diffTime, String profile) {
        String statusParam = "";
        for (String param : syncStatus) {
            statusParam += param;
        }
        String info = StringUtils.isEmpty(syncLog.toString()) ? "" : syncLog.toString();
        Analytics.getInstance().logEvent("lginsr", new String[]{
                "sr:" + statusParam,
                "sc:" + diffTime,
                "spro:" + profile,
                "finfo:" + info
        });
    }
}
