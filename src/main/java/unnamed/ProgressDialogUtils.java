/*
 * Static helpers that show a ProgressDialog with a message and an optional title, given as strings
 * or as string resource ids, and that dismiss it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class ProgressDialogUtils {

    public static ProgressDialog showProgress(Context context, String message) {
        // Passes false as the indeterminate flag; this ProgressDialog.show overload also makes the
        // dialog non-cancelable.
        return ProgressDialog.show(context, null, message, false);
    }

    public static ProgressDialog showProgress(Context context, String title, String message) {
        return ProgressDialog.show(context, title, message, false);
    }

    public static ProgressDialog showProgress(Context context, int msgId) {
        return ProgressDialog.show(context, null, context.getString(msgId), false);
    }

    public static ProgressDialog showProgress(Context context, int titleId, int msgId) {
        return ProgressDialog.show(context, context.getString(titleId), context.getString(msgId), false);
    }

    public static void dismissProgress(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            // A null dialog is ignored, and any exception from dismiss is logged instead of
            // thrown.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

}
