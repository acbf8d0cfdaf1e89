/*
 * Base type for one payment channel: pay receives the activity and the order's payment data.
 */
package unnamed;

import android.app.Activity;

import com.belvilor.android.general_child.pay.model.PayInfo;

public abstract class PayStrategy {

    public abstract boolean pay(Activity activity, PayInfo payInfo);
}
