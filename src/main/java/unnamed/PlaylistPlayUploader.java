/*
 * Posts a play record to the record-watch URL through a one-off ApiRequest. The record carries the
 * qdid and wid values plus the shared common parameters. The reply is only logged, and errors and
 * auth failures are dropped silently.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

public class PlaylistPlayUploader {

    /**
     * 上传合集视频播放记录
     */
    public void uploadPlaylistPlay(final String qdId, final String wid) {
        // Both ids must be present; StringUtils.isEmpty also rejects the literal text "null". If
        // either is missing, no request is made.
        if (!StringUtils.isEmpty(qdId) && !StringUtils.isEmpty(wid)) {
            new ApiRequest() {
                @Override
                protected void onSuccess(Object obj) {
                    logResult((String) obj);
                }

                @Override
                protected void onError(int what, ApiError error) {
                }

                @Override
                protected void onAuthFailure(int failureCode) {
                }

                @Override
                protected String generalUrl() {
                    return AppUrls.getInstance().recordWatchUrl;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> nameValueMap = new ArrayMap<>();
                    // Common parameters go in first, so the qdid and wid puts below would replace
                    // any common entry with the same key.
                    CommonParams.fillCommonParams(nameValueMap);

                    nameValueMap.put("qdid", qdId);
                    nameValueMap.put("wid", wid);

                    return nameValueMap;
                }

                protected void logResult(String json) {
                    LogUtils.d("-----> Upload playlist play his result : " + json);
                }
            }.start(1);
        }
    }
}
