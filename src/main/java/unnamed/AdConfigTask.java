/*
 * Fetches ad control data from the ad-info endpoint, stores the raw response string in
 * preferences, then parses it and hands it to the ad config manager. On success the body is
 * stored; on an auth failure or any other error the stored string is cleared, so applyAdConfig
 * then finds nothing and leaves the manager as it was. The forceUpdate flag decides whether a
 * freshly parsed config replaces one the manager already holds.
 */
package unnamed;

import com.belvilor.android.general_child.content.BaseAdConfigContent;

/**
 * 获取广告控制信息任务
 */
public class AdConfigTask extends ApiRequest {

    /**
     * When true, any parsed config with a non-null adConfig replaces the manager's current one;
     * when false, it is only installed if the manager has no config with adConfig.dataFlow set.
     */
    private boolean forceUpdate;

    public AdConfigTask(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    protected String generalUrl() {
        RequestParams params = new RequestParams();
        return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().adInfosUrl);
    }

    @Override
    protected void onSuccess(Object obj) {
        String content = (String) obj;
        saveAdConfig(content);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        PrefUtils.putString("ad_controller_response", "");
        applyAdConfig();
    }

    @Override
    protected void onError(int statusCode, ApiError error) {
        PrefUtils.putString("ad_controller_response", "");
        applyAdConfig();
    }

    protected void saveAdConfig(String content) {
        PrefUtils.putString("ad_controller_response", StringUtils.isEmpty(content) ? "" : content);
        applyAdConfig();
    }

    /**
     * 应用广告配置
     */
    private void applyAdConfig() {
        // Reads the value back from preferences rather than taking an argument, so the success and
        // failure paths both go through the same stored string.
        String response = PrefUtils.getString("ad_controller_response", "");
        if (!StringUtils.isEmpty(response)) {
            BaseAdConfigContent adConfigContent = JsonUtils.fromJson(response, BaseAdConfigContent.class);
            if (adConfigContent != null && adConfigContent.adConfig != null) {

                BaseAdConfigContent defaultAdConfigContent = AdConfigManager.getInstance().getAdConfigContent();

                // Example: forceUpdate false and the manager already holds a config whose
                // adConfig.dataFlow is set, so the new config is parsed but not applied.
                if (forceUpdate || defaultAdConfigContent == null || defaultAdConfigContent.adConfig == null || defaultAdConfigContent.adConfig.dataFlow == null) {
                    AdConfigManager.getInstance().setAdConfigContent(adConfigContent);
                }

            }
        }
    }
}
