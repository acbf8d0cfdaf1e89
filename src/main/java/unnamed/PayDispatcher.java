/*
 * Picks a payment strategy from the pay type and runs it. "wechat" selects WechatPayStrategy; any
 * other value, null included, selects AlipayPayStrategy.
 */
package unnamed;

import android.app.Activity;

import com.belvilor.android.general_child.pay.model.PayInfo;

public class PayDispatcher {
    public static final String WECHAT = "wechat";
    public static final String ALIPAY = "alipay";

    public void pay(Activity activity, String payType, PayInfo payInfo) {
        PayStrategy payStrategy;
        if ("wechat".equals(payType)) {
            payStrategy = new WechatPayStrategy();
        } else {
            payStrategy = new AlipayPayStrategy();
        }
        // The strategy's boolean result is discarded.
        payStrategy.pay(activity, payInfo);
    }


}
