/*
 * Sends cart changes to the server: adding one item, adding a batch, and removing an item. Each
 * path builds an anonymous BaseApiTask that builds a request URL, runs it and handles the
 * ResultInfoContent reply. The batch and remove paths show a progress dialog first, and their
 * success, auth-failure and error paths all hide it. That dialog lives in one instance field, so
 * overlapping calls on the same CartManager replace each other's dialog. Success on the
 * single-item path refreshes product messages; the other two paths show toasts and run the
 * optional CartCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.market.model.Product;

import java.util.List;

public class CartManager {

    /**
     * The one dialog currently shown. showLoading replaces it and hideLoading dismisses it, but
     * nothing resets it to null.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * Adds a single product tied to wid without showing a dialog. An empty pid or wid returns
     * before any analytics event or request.
     */
    public void addSingleToCart(final Context context, final String refer, final String pid, final String wid) {
        if (StringUtils.isEmpty(pid) || StringUtils.isEmpty(wid)) {
            return;
        }
        Analytics.getInstance().onEvent("add_cart", new String[]{"pids:" + pid, "refer:" + refer});
        BaseApiTask task = new BaseApiTask() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((ResultInfoContent) data);
            }

            @Override
            protected String generalUrl() {
                RequestParams requestParams = new RequestParams();
                requestParams.addParam("wid", wid);
                requestParams.addParam("pid", pid);
                return AppUrls.getInstance().buildRequestUrl(requestParams.getParams(),
                        AppUrls.getInstance().addShopcartPlaysUrl);
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                hideLoading(context);
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                hideLoading(context);
            }

            // On success a ProductMsgFetcher built with null refetches product messages. Failures
            // give no toast here; they only hide any dialog.
            protected void handleResult(ResultInfoContent resultInfo) {
                hideLoading(context);
                if (resultInfo != null && resultInfo.success) {
                    ProductMsgFetcher productMsgFetcher = new ProductMsgFetcher(null);
                    productMsgFetcher.fetchProductMsg();
                }
            }

        };
        task.start(1, ResultInfoContent.class);
    }

    /**
     * 将商品添加到购物车
     *
     * @param products 需要添加的商品
     */
    public void addProductsToCart(final Context context, final String refer, final List<Product> products, final CartCallback callback) {
        // When ToastUtils.isEmpty reports the list empty, nothing happens: no dialog, no event, no
        // request.
        if (ToastUtils.isEmpty(products)) {
            return;
        }
        showLoading(context, "正在添加购物车...");
        StringBuilder statArg = new StringBuilder();
        final StringBuilder pids = new StringBuilder();
        // One pass builds two strings. pids joins ids with commas for the request, and statArg
        // records each product for analytics. Example: A (red, s) and B (blue, l) give pids "A,B"
        // and statArg "A#color!red#model!s#pos!0#~B#color!blue#model!l#pos!0#~".
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (i == 0) {
                pids.append(product.pid);
            } else {
                pids.append(",").append(product.pid);
            }
            statArg.append(product.pid).append("#");
            statArg.append("color!").append(product.color).append("#");
            statArg.append("model!").append(product.model).append("#");
            statArg.append("pos!0").append("#");
            statArg.append("~");
        }
        Analytics.getInstance().onEvent("add_cart", new String[]{"pids:" + statArg.toString(), "refer:" + refer});
        // The dialog shown above must be hidden here, because no task will run to hide it.
        if (StringUtils.isEmpty(pids.toString())) {
            hideLoading(context);
            return;
        }
        BaseApiTask task = new BaseApiTask() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((ResultInfoContent) data);
            }

            @Override
            protected String generalUrl() {
                RequestParams requestParams = new RequestParams();
                requestParams.addParam("pids", pids.toString());
                return AppUrls.getInstance().buildRequestUrl(requestParams.getParams(),
                        AppUrls.getInstance().addShopcartLikeUrl);
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                hideLoading(context);
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                hideLoading(context);
            }

            // A null reply and a server failure both end in a toast; a failure shows the server's
            // msg when it is present. The callback runs before the success toast.
            protected void handleResult(ResultInfoContent resultInfo) {
                hideLoading(context);
                if (resultInfo == null) {
                    ToastUtils.show("添加失败,请稍后重试");
                    return;
                }
                if (resultInfo.success) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                    ToastUtils.show("添加成功");
                } else {
                    ToastUtils.show(StringUtils.isEmpty(resultInfo.msg) ? "操作失败,请稍后重试" : resultInfo.msg);
                }
            }

        };
        task.start(1, ResultInfoContent.class);
    }

    /**
     * A null product returns before any dialog or request.
     */
    public void removeFromCart(final Context context, final String refer, final Product product, final CartCallback callback) {
        if (product == null) {
            return;
        }
        showLoading(context, "正在删除...");
        BaseApiTask task = new BaseApiTask() {

            @Override
            protected void onSuccess(Object data) {
                handleResult((ResultInfoContent) data);
            }

            @Override
            protected String generalUrl() {
                // Color and model are sent only when non-empty, and the model value goes under the
                // key "mode".
                RequestParams requestParams = new RequestParams();
                requestParams.addParam("pid", product.pid);
                if (StringUtils.isNotEmpty(product.color)) {
                    requestParams.addParam("color", product.color);
                }
                if (StringUtils.isNotEmpty(product.model)) {
                    requestParams.addParam("mode", product.model);
                }
                return AppUrls.getInstance().buildRequestUrl(requestParams.getParams(),
                        AppUrls.getInstance().delShopcartUrl);
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                hideLoading(context);
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                hideLoading(context);
            }

            // Unlike the add path, the success toast here appears before the callback runs.
            protected void handleResult(ResultInfoContent resultInfo) {
                hideLoading(context);
                if (resultInfo == null) {
                    ToastUtils.show("删除失败,请稍后重试");
                    return;
                }
                if (resultInfo.success) {
                    ToastUtils.show("删除成功");
                    if (callback != null) {
                        callback.onComplete();
                    }
                } else {
                    ToastUtils.show(StringUtils.isEmpty(resultInfo.msg) ? "删除失败,请稍后重试" : resultInfo.msg);
                }
            }

        };
        task.start(1, ResultInfoContent.class);
    }

    /**
     * Called only after the server confirms success, never for null replies, failures or errors.
     */
    public interface CartCallback {
        void onComplete();
    }

    /**
     * Shows a dialog only for a live Activity; any other Context, or a finishing Activity, makes
     * this a no-op. A dialog already showing is dismissed first, so only one stays on screen.
     */
    private void showLoading(Context context, String text) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = ProgressDialogUtils.showProgress(context, text);
            loadingDialog.show();
        }
    }

    /**
     * Dismisses only while the Activity is still running. A finishing Activity or a non-Activity
     * context leaves the dialog untouched.
     */
    private void hideLoading(Context context) {
        if (loadingDialog != null) {
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                loadingDialog.dismiss();
            }
        }
    }


}
