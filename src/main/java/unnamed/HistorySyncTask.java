/*
 * Uploads the history rows returned by queryRecent(30) as one encoded string in a POST to the
 * history sync endpoint, and reports the outcome to the given Handler as SyncTask messages.
 * execute loads the rows and either posts MSG_SYNC_EMPTY or starts the request. A success removes
 * the stored unsynced copy; an error or auth failure saves the rows as JSON under that key, clears
 * the synced flag and posts MSG_SYNC_FAILED with the status code.
 */
package unnamed;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;

import java.util.List;

public class HistorySyncTask extends BaseSyncTask {

    /**
     * Filled by execute before the request starts, then read by buildVideoParam and reportStatus.
     */
    private List<HisVideo> videos;

    public HistorySyncTask(Handler handler) {
        super(handler);
    }

    @Override
    protected String generalUrl() {
        return AppUrls.getInstance().syncPlayHistoryUrl;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Any exception while building is logged, and whatever entries the map already holds are
        // sent.
        try {
            String historys = buildVideoParam();
            params.put("videoArray", historys);
            params.put("isLogin", "true");
            params.put("bodanVaild", "true");
            CommonParams.fillCommonParams(params);
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return params;
    }

    /**
     * Each row becomes wid:playlist:topicCid:msec:updateTime, with rows joined by ";" and a
     * missing playlist or topic id leaving its field empty. Example: rows (a, p1, no topic, 1500,
     * 100) and (b, no playlist, c2, 0, 200) give "a:p1::1500:100;b::c2:0:200".
     */
    private String buildVideoParam() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0, size = videos.size(); i < size; i++) {
            HisVideo video = videos.get(i);

            if (i != 0) {
                builder.append(";");
            }

            builder.append(video.wid).append(":");
            builder.append(StringUtils.isEmpty(video.playlist) ? "" : video.playlist).append(":");
            builder.append(video.getTopic() == null || StringUtils.isEmpty(video.getTopic().cid) ? "" : video.getTopic().cid).append(":");
            builder.append(video.msec).append(":");
            builder.append(video.getUpdateTime());
        }
        LogUtils.log("-----> connect history : " + builder.toString());
        return builder.toString();
    }

    @Override
    protected void onSuccess(Object obj) {
        String response = (String) obj;
        handleResponse(response);
    }

    protected void handleResponse(String response) {
        if (handler != null) {
            handler.sendEmptyMessage(SyncTask.MSG_SYNC_SUCCESS);
            PrefUtils.remove("flag_uid_unsync_his_data");
        }
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        reportStatus(errorCode);
        LogUtils.log("-----> history sync onAuthFailure(), status = " + errorCode );
    }

    @Override
    protected void onError(int statusCode, ApiError error) {
        reportStatus(statusCode);
        LogUtils.log("-----> history sync onError(), status = " + statusCode + ", error  = " + error);
    }

    private void reportStatus(int errorCode) {
        PrefUtils.putString("flag_uid_unsync_his_data", JsonUtils.toJson(videos));
        PrefUtils.putBoolean("flag_sync_history_data_status", false);
        if (handler != null) {
            // The status code travels in msg.obj, which the manager appends to its failure log.
            handler.sendMessage(handler.obtainMessage(SyncTask.MSG_SYNC_FAILED, errorCode));
        }
    }

    @Override
    public void execute() {
        try {
            // Users for whom isSidUser is true are skipped, and the handler gets no message.
            if (!userInfo.isSidUser()) {
                videos = DaoManager.getDao(HisVideoDao.class).queryRecent(30);
                LogUtils.log("------> current sync profile = " + userInfo.profile + ",history size = " + (ToastUtils.isEmpty(videos) ? "0" : videos.size()));
                if (ToastUtils.isEmpty(videos)) {
                    handler.sendEmptyMessage(SyncTask.MSG_SYNC_EMPTY);
                } else {
                    start(1);
                }
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }
}
