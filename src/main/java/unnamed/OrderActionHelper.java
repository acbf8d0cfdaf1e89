/*
 * Sends order actions to the server: confirming receipt, cancelling, and submitting product
 * reviews, each as a BaseApiTask whose URL carries the order id. Every action shows a progress
 * dialog first and closes it on success, error or auth failure. The OrderActionCallback runs only
 * when the response reports success; a failed response shows the server's message or a generic
 * toast, while errors and auth failures only close the dialog. One progressDialog field is shared
 * by all actions, so each new action replaces the reference that dismissProgress closes.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.Gson;
import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.market.model.ProductGrade;
import com.belvilor.android.general_child.pay.model.Order;

import java.util.List;

public class OrderActionHelper {

    /**
     * Set by showProgress only for a live Activity and left unchanged otherwise; null until the
     * first such call, which dismissProgress checks.
     */
    private ProgressDialog progressDialog = null;

    public void confirmReceipt(final Context context, String refer, final Order order,
                               final OrderActionCallback callback) {
        // Receipt can be confirmed only for orders whose orderStatus is exactly "express"; other
        // orders and null return silently with no dialog or callback.
        if (order == null || !"express".equals(order.orderStatus)) {
            return;
        }
        showProgress(context, "正在确认收货...");
        new BaseApiTask() {

            @Override
            protected void onSuccess(Object result) {
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                // The order id is the only parameter; buildRequestUrl combines it with the
                // enterExpressUrl endpoint.
                params.addParam("oid", order.orderId);
                String url = AppUrls.getInstance().buildRequestUrl(params.getParams(),
                        AppUrls.getInstance().enterExpressUrl);
                return url;
            }

            @Override
            protected void onAuthFailure(int reason) {
                dismissProgress(context);
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
                dismissProgress(context);
            }

            // Null content gets the generic toast; success calls back, and a failure shows
            // content.msg, or the generic message when msg is empty.
            protected void handleResult(ResultInfoContent content) {
                dismissProgress(context);
                if (content == null) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                    return;
                }
                if (content.success) {
                    if (callback != null) {
                        callback.onDone();
                    }
                } else if (StringUtils.isEmpty(content.msg)) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                } else {
                    ToastUtils.showToast(content.msg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    public void cancelOrder(final Context context, String refer, final Order order,
                               final OrderActionCallback callback) {
        // Cancelling has no status precondition, only a non-null order.
        if (order == null) {
            return;
        }
        showProgress(context, "正在取消订单...");
        new BaseApiTask() {

            @Override
            protected void onSuccess(Object result) {
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("oid", order.orderId);
                String url = AppUrls.getInstance().buildRequestUrl(params.getParams(),
                        AppUrls.getInstance().cancelPayUrl);
                return url;
            }

            @Override
            protected void onAuthFailure(int reason) {
                dismissProgress(context);
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
                dismissProgress(context);
            }

            protected void handleResult(ResultInfoContent content) {
                dismissProgress(context);
                if (content == null) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                    return;
                }
                if (content.success) {
                    if (callback != null) {
                        callback.onDone();
                    }
                } else if (StringUtils.isEmpty(content.msg)) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                } else {
                    ToastUtils.showToast(content.msg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    public void submitReview(final Context context, String refer, final Order order,
                             final List<ProductGrade> grades, final OrderActionCallback callback) {
        // Nothing is sent for a null order or when ToastUtils.isEmpty reports no grades.
        if (order == null || ToastUtils.isEmpty(grades)) {
            return;
        }
        showProgress(context, "正在提交评价...");
        new BaseApiTask() {

            @Override
            protected void onSuccess(Object result) {
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("oid", order.orderId);
                // The grades list is serialized with Gson and sent as the json parameter next to
                // the order id.
                params.addParam("json", new Gson().toJson(grades));
                String url = AppUrls.getInstance().buildRequestUrl(params.getParams(),
                        AppUrls.getInstance().orderCommentUrl);
                return url;
            }

            @Override
            protected void onAuthFailure(int reason) {
                dismissProgress(context);
            }

            @Override
            protected void onError(int errorCode, ApiError error) {
                dismissProgress(context);
            }

            protected void handleResult(ResultInfoContent content) {
                dismissProgress(context);
                if (content == null) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                    return;
                }
                if (content.success) {
                    if (callback != null) {
                        callback.onDone();
                    }
                } else if (StringUtils.isEmpty(content.msg)) {
                    ToastUtils.showToast("操作失败,请稍后重试");
                } else {
                    ToastUtils.showToast(content.msg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * Only an Activity that is not finishing gets a dialog; show() is called on the dialog
     * ProgressDialogUtils returns.
     */
    private void showProgress(Context context, String msg) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = ProgressDialogUtils.showProgress(context, msg);
            progressDialog.show();
        }
    }

    /**
     * Dismissing is skipped for a finishing Activity, for a non-Activity context, and when no
     * dialog was ever created.
     */
    private void dismissProgress(Context context) {
        if (progressDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog.dismiss();
        }
    }

    public interface OrderActionCallback {
        void onDone();
    }
}
