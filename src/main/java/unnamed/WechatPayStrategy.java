/*
 * Does nothing with the activity or the payment data and returns false.
 */
package unnamed;

import android.app.Activity;

import com.belvilor.android.general_child.pay.model.PayInfo;

/**
 * 微信支付
 */
public class WechatPayStrategy extends PayStrategy {

    @Override
    public boolean pay(Activity activity, PayInfo payInfo) {
        return false;
    }
}
