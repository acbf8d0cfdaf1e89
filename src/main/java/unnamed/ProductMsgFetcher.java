/*
 * Fetches counts for the shopping cart, unpaid orders and orders awaiting receipt, stores them in
 * preferences, and signals the change. A successful response writes three integer prefs, sends
 * message 3 to the application handler when one exists, then calls the FlagsChangeListener. The
 * static helpers read and reset the same keys without a request.
 */
package unnamed;

import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.market.model.ProductMsg;

public class ProductMsgFetcher {

    public interface FlagsChangeListener {
        void onFlagsChanged();
    }

    private FlagsChangeListener listener;
    
    public ProductMsgFetcher(FlagsChangeListener listener) {
        this.listener = listener;
    }

    public void fetchProductMsg() {
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                ProductMsg msg = (ProductMsg) result;
                handleProductMsg(msg);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                String url = AppUrls.getInstance().buildRequestUrl(params.getParams(),
                        AppUrls.getInstance().toyMsgNumUrl);
                return url;
            }

            // Errors and auth failures are ignored, so the stored counts keep their previous
            // values.
            @Override
            protected void onAuthFailure(int reason) {

            }

            @Override
            protected void onError(int errorCode, ApiError error) {

            }

            protected void handleProductMsg(ProductMsg msg) {
                // A null or unsuccessful response leaves the prefs untouched and skips both
                // notifications.
                if (msg == null || !msg.success) {
                    return;
                }
                PrefUtils.putInt("flag_shop_cart_num", msg.shopcartMsgNum);
                PrefUtils.putInt("flag_wait_pay_num", msg.waitPayNum);
                PrefUtils.putInt("flag_wait_receive_num", msg.expressNum);
                if (WaquApplication.getInstance().getHandler() != null) {
                    WaquApplication.getInstance().getHandler().sendEmptyMessage(3);
                }
                if (listener != null) {
                    listener.onFlagsChanged();
                }
            }
        }.start(ProductMsg.class);
    }

    /**
     * Sums the three stored counts, each 0 when unset: with 2 in the cart, 1 unpaid and 3 awaiting
     * receipt it returns 6.
     */
    public static int getPendingCount() {
        int waitPayCount = PrefUtils.getInt("flag_wait_pay_num", 0);
        int waitReceiveCount = PrefUtils.getInt("flag_wait_receive_num", 0);
        int shopCartCount = PrefUtils.getInt("flag_shop_cart_num", 0);
        return shopCartCount + waitPayCount + waitReceiveCount;
    }

    /**
     * Also zeroes flag_baby_like_num, which the fetch never writes and getPendingCount does not
     * read.
     */
    public static void clearFlags() {
        PrefUtils.putInt("flag_shop_cart_num", 0);
        PrefUtils.putInt("flag_baby_like_num", 0);
        PrefUtils.putInt("flag_wait_pay_num", 0);
        PrefUtils.putInt("flag_wait_receive_num", 0);
    }
}
