/*
 * Fetches the IM login ticket, stores the forbid flag in preferences and hands a non-empty ticket
 * to ImLoginManager.login. The task's own retry is turned off. Auth failures, errors and an empty
 * ticket all go through retryRequest instead.
 */
package unnamed;

import com.belvilor.android.general_child.content.TlsSigContent;

/**
 * 票据获取
 */
public class TlsSigFetcher {

    /**
     * Shared by every request from this instance, so it keeps counting across retries and is reset
     * only by a usable ticket.
     */
    private int failCount;

    public void requestTlsSig() {
        new BaseApiTask<TlsSigContent>() {
            @Override
            protected void onSuccess(TlsSigContent tlsSigContent) {
                applyTlsSig(tlsSigContent);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().tlsSigUrl);
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onAuthFailure(int type) {
                retryRequest();
            }

            @Override
            protected void onError(int stateCode, ApiError apiError) {
                retryRequest();
            }

            protected void applyTlsSig(TlsSigContent content) {
                if (content != null && StringUtils.isNotEmpty(content.tlsSig)) {
                    failCount = 0;
                    PrefUtils.putBoolean("sp_im_is_forbid", content.isForbid);
                    ImLoginManager.getInstance().login(content.tlsSig);
                } else {
                    retryRequest();
                }
            }
        }.start(TlsSigContent.class);
    }

    private void retryRequest() {
        failCount++;
        // Starting from 0, failures 1 to 3 each send a new request and the fourth stops, so one
        // fetcher makes at most four requests.
        if (failCount <= 3) {  // 最多重试3次
            requestTlsSig();
        }
    }
}
