/*
 * Fetches the product category list as raw JSON, stores it in preferences under
 * "flag_market_category" and tells the listener whether that worked. Only a non-empty body is
 * saved and reported through onLoaded. An empty reply, an auth failure and an error all end in
 * onFailed.
 */
package unnamed;

/**
 * 获取商品分类
 */
public class CategoryRequest extends ApiRequest {

    public interface CategoryListener {
        void onLoaded();

        void onFailed();
    }

    /**
     * May be null; every callback checks it first.
     */
    private final CategoryListener listener;

    public CategoryRequest(CategoryListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected void onSuccess(Object data) {
        String jsonString = (String) data;
        handleCategories(jsonString);
    }

    @Override
    protected String generalUrl() {
        // No parameters are added, so the URL is built from an empty parameter set.
        RequestParams requestParams = new RequestParams();
        return AppUrls.getInstance().buildRequestUrl(requestParams.getParams(),
                AppUrls.getInstance().toyCategoriesUrl);
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    protected void onError(int statusCode, ApiError error) {
        if (listener != null) {
            listener.onFailed();
        }
    }

    /**
     * The string is saved as it arrives, without parsing, before onLoaded runs, so listeners read
     * the categories back from preferences.
     */
    protected void handleCategories(String jsonString) {
        if (StringUtils.isNotEmpty(jsonString)) {
            PrefUtils.putString("flag_market_category", jsonString);
            if (listener != null) {
                listener.onLoaded();
            }
        } else {
            if (listener != null) {
                listener.onFailed();
            }
        }
    }
}
