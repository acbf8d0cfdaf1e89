/*
 * Runs an Alipay payment on a new background thread through the SDK's PayTask and reports the
 * outcome as a broadcast, not as a return value. The caller always gets false at once. Receivers
 * of the four actions learn whether the payment succeeded, is waiting for confirmation, was
 * cancelled or failed.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.pay.model.AliPayResult;
import com.belvilor.android.general_child.pay.model.PayInfo;

public class AlipayPayStrategy extends PayStrategy {

    @Override
    public boolean pay(final Activity activity, final PayInfo payInfo) {
        // PayTask.pay blocks until the payment flow ends, which is why the whole call runs inside
        // this runnable on the thread started below.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(payInfo.alipayOrderInfo, true);
            AliPayResult payResult = new AliPayResult(result);
            Intent intent = new Intent();
            // Limiting the intent to this app's package keeps the result broadcast inside the app.
            intent.setPackage(activity.getPackageName());
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, "9000")) {
                // 支付成功
                intent.setAction("action_alipay_success");
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // 等待确认
                intent.setAction("action_alipay_waiting");
            } else if (TextUtils.equals(resultStatus, "6001")) {
                // 支付取消
                intent.setAction("action_alipay_cancel");
            } else {
                // 其他
                intent.setAction("action_alipay_fail");
            }
            WaquApplication.getInstance().sendBroadcast(intent);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        return false;
    }

}
