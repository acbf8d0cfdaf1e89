/*
 * Wraps three payment server calls: creating an order, polling payment status, and fetching pay
 * info for an existing order. Each builds an anonymous task that posts common parameters plus its
 * own fields, with a 20-second timeout and no retry. Each can show a progress dialog in
 * onPreExecute and dismisses it in its result and error handlers while the activity is alive.
 * Results reach the caller through OrderCallback, PayPollCallback or PayInfoCallback. The poll
 * callback only carries the delay before the next query; the caller runs the polling loop itself.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.belvilor.android.general_child.content.PayResultContent;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.model.PayInfo;

import java.util.List;

public class OrderService {

    /**
     * Called only when the server reports success; failures show up as toasts and never reach it.
     */
    public interface OrderCallback {
        void onOrderCreated(PayInfo payInfo);
    }

    /**
     * Gets each poll's outcome: true with -1 once paid, otherwise false with the milliseconds to
     * wait before the next query.
     */
    public interface PayPollCallback {
        /**
         * 轮询结束回调
         * @param success 是否成功
         * @param oncePollDuration 轮询间隔
         */
        void onPoll(boolean success, long oncePollDuration);
    }

    /**
     * Unlike OrderCallback, this is also called on failure, with false and the reply, which may be
     * null.
     */
    public interface PayInfoCallback {
        void onResult(boolean success, PayInfo payInfo);
    }

    /**
     * Returns without a request when the activity is finishing or ToastUtils.isEmpty reports no
     * products. address must not be null, because its id is always posted.
     */
    public void createOrder(final Activity activity,
                            final boolean fromShopcart,
                            final boolean qrCode,
                            final boolean showProgress,
                            final String type,
                            final List<Product> products,
                            final Address address,
                            final OrderCallback orderCallback) {
        if (activity.isFinishing()) {
            return;
        }
        if (ToastUtils.isEmpty(products)) {
            ToastUtils.show(activity, "商品列表不能为空", Toast.LENGTH_SHORT);
            return;
        }
        BaseApiTask task = new BaseApiTask() {
            // Created only when showProgress is true, which is why dismissDialog checks it for
            // null.
            ProgressDialog progressDialog;

            @Override
            protected void onSuccess(Object data) {
                handleResult((PayInfo) data);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().placeOrderToyUrl;
            }

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    progressDialog = ProgressDialogUtils.showProgress(activity, "正在创建订单...");
                }
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // productInfo is the string from buildProductInfo; the flags are posted as "true"
                // or "false".
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("productInfo", buildProductInfo(products));
                params.put("fromShopcart", String.valueOf(fromShopcart));
                params.put("type", type);
                params.put("addressId", address.id);
                params.put("clientV4IP", ToastUtils.getClientIp());
                params.put("qrCode", String.valueOf(qrCode));
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                return 20 * 1000;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                ToastUtils.show(activity, "登录凭证已过期,请重新登录!", Toast.LENGTH_SHORT);
                dismissDialog();
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                ToastUtils.show(activity, "订单创建失败!请重试", Toast.LENGTH_SHORT);
                dismissDialog();
            }


            protected void handleResult(PayInfo payInfo) {
                dismissDialog();
                if (payInfo == null) {
                    ToastUtils.show(activity, "订单创建失败!请重试", Toast.LENGTH_SHORT);
                    return;
                }
                // payType is filled in from the requested type only on success, and only when a
                // callback exists.
                if (payInfo.success) {
                    if (orderCallback != null) {
                        payInfo.payType = type;
                        orderCallback.onOrderCreated(payInfo);
                    }
                } else {
                    ToastUtils.show(activity, StringUtils.isNotEmpty(payInfo.msg) ? payInfo.msg : "订单创建失败!请重试",
                            Toast.LENGTH_SHORT);
                }
            }

            private void dismissDialog() {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

        };
        task.start(1, PayInfo.class);

    }

    /**
     * Encodes each product as pid;color;model;cnt;wid; and joins products with commas. A missing
     * color, model or video wid leaves an empty field but keeps every separator. Example: pid 7,
     * no color, model L, cnt 2, wid w1 gives "7;;L;2;w1;".
     */
    private String buildProductInfo(List<Product> products) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            if (i != 0) {
                builder.append(",");
            }
            builder.append(product.pid);
            builder.append(";");
            builder.append(StringUtils.isNotEmpty(product.color) ? product.color : "");
            builder.append(";");
            builder.append(StringUtils.isNotEmpty(product.model) ? product.model : "");
            builder.append(";");
            builder.append(product.cnt);
            builder.append(";");
            if (product.video != null && StringUtils.isNotEmpty(product.video.wid)) {
                builder.append(product.video.wid);
            }
            builder.append(";");
        }
        return builder.toString();
    }

    /**
     * 查询支付结果
     */
    public void queryPayResult(final Activity activity, final boolean showProgress, final String requestId,
                               final String orderId, final PayPollCallback payPollCallback) {
        // When the activity is finishing, no query runs and the callback is never called, so the
        // caller's poll chain stops.
        if (activity.isFinishing()) {
            return;
        }
        SimpleApiTask task = new SimpleApiTask() {
            ProgressDialog progressDialog;

            @Override
            protected void onSuccess(Object data) {
                handleResult((PayResultContent) data);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().orderPaymentStatusUrl;
            }

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    progressDialog = ProgressDialogUtils.showProgress(activity, "正在查询支付结果...");
                    // Back presses and outside taps cannot cancel this dialog; it stays until
                    // handleResult or onError dismisses it.
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected int getTimeOutMs() {
                return 20 * 1000;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("orderId", orderId);
                // orderId is always sent; requestId only when it is non-empty.
                if (StringUtils.isNotEmpty(requestId)) {
                    params.put("requestId", requestId);
                }
                return params;
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                if (payPollCallback != null) {
                    // An error counts as not paid and asks for another query after 3 seconds.
                    payPollCallback.onPoll(false, 3 * 1000);
                }
            }

            protected void handleResult(PayResultContent resultInfoContent) {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                if (resultInfoContent != null && resultInfoContent.paySuccess) {
                    if (payPollCallback != null) {
                        payPollCallback.onPoll(true, -1);
                    }
                } else {
                    // Every unpaid reply gets a positive delay: a null reply or a non-positive
                    // nextPollInterval falls back to 3000 ms. Example: 0 becomes 3000, while 5000
                    // stays 5000.
                    long interval = resultInfoContent == null ? 3 * 1000 : resultInfoContent.nextPollInterval;
                    interval = interval > 0 ? interval : 3 * 1000;
                    if (payPollCallback != null) {
                        payPollCallback.onPoll(false, interval);
                    }
                }
            }
        };
        task.start(1, PayResultContent.class);
    }

    /**
     * 获取支付信息
     */
    public void fetchPayInfo(final Activity activity,
                             final boolean qrCode,
                             final boolean showProgress,
                             final String orderId,
                             final String type,
                             final Address address,
                             final PayInfoCallback orderCallback) {
        // An empty orderId or a finishing activity returns without calling the callback.
        if (activity.isFinishing() || StringUtils.isEmpty(orderId)) {
            return;
        }
        BaseApiTask task = new BaseApiTask() {
            ProgressDialog progressDialog;

            @Override
            protected void onSuccess(Object data) {
                handleResult((PayInfo) data);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().payUrl;
            }

            @Override
            protected void onPreExecute() {
                if (showProgress) {
                    progressDialog = ProgressDialogUtils.showProgress(activity, "正在获取支付信息...");
                }
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("oid", orderId);
                params.put("type", type);
                params.put("clientV4IP", ToastUtils.getClientIp());
                params.put("qrCode", String.valueOf(qrCode));
                // Unlike createOrder, addressId is optional here.
                if (address != null && StringUtils.isNotEmpty(address.id)) {
                    params.put("addressId", address.id);
                }
                return params;
            }

            @Override
            protected int getTimeOutMs() {
                return 20 * 1000;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                // Auth failure does not call the callback; it only shows a toast.
                dismissDialog();
                ToastUtils.show(activity, "登录凭证已过期,请重新登录!", Toast.LENGTH_SHORT);
            }

            @Override
            protected void onError(int statusCode, ApiError error) {
                dismissDialog();
                if (orderCallback != null) {
                    orderCallback.onResult(false, null);
                }
                ToastUtils.show(activity, "支付信息获取失败!请重试", Toast.LENGTH_SHORT);
            }

            protected void handleResult(PayInfo payInfo) {
                dismissDialog();
                // A null reply or success false calls back with false and whatever arrived. The
                // toast then shows the server msg, or a default text when there is none.
                if (payInfo == null || !payInfo.success) {
                    if (orderCallback != null) {
                        orderCallback.onResult(false, payInfo);
                    }
                    ToastUtils.show(activity, payInfo == null || StringUtils.isEmpty(payInfo.msg) ? "支付信息获取失败!请重试" : payInfo.msg,
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (orderCallback != null) {
                    payInfo.payType = type;
                    orderCallback.onResult(true, payInfo);
                }
            }

            private void dismissDialog() {
                if (progressDialog != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

        };
        task.start(1, PayInfo.class);
    }
}
