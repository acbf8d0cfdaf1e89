/*
 * Wraps two BaseApiTask calls: a GET of play info for a video id, delivered to a callback, and a
 * POST of the watched time for a video id. Auth failures and errors are ignored in both, so
 * callers hear nothing when a request fails.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.general_child.content.PlayInfoContent;
import com.belvilor.android.general_child.content.ResultInfoContent;

/**
 * Network requests for play info and watch time reporting.
 */
public class PlayInfoRequests {

    public interface PlayInfoCallback {
        void onPlayInfo(PlayInfoContent content);
    }

    /**
     * Does nothing without a callback. The wid goes into the query string of playInfoUrl, and the
     * callback runs only for a non-null response whose success flag is set.
     */
    public static void fetchPlayInfo(String wid, PlayInfoCallback callback) {
        if (callback == null) return;
        new BaseApiTask() {

            @Override
            protected void onSuccess(Object data) {
                handlePlayInfo((PlayInfoContent) data);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("wid", wid);
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().playInfoUrl);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
            }

            protected void handlePlayInfo(PlayInfoContent content) {
                if (content == null || !content.success) return;
                callback.onPlayInfo(content);
            }
        }.start(PlayInfoContent.class);
    }

    /**
     * Skips empty ids. Sends the common parameters plus wid and the time as a decimal string to
     * reportWatchUrl; the response is parsed as ResultInfoContent and then not used.
     */
    public static void postWatchTime(final String wid, final long time) {
        if (StringUtils.isEmpty(wid)) return;
        new BaseApiTask() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((ResultInfoContent) data);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().reportWatchUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("wid", wid);
                params.put("time", String.valueOf(time));
                return params;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
            }

            protected void handleResult(ResultInfoContent content) {
            }
        }.start(1, ResultInfoContent.class);
    }
}
