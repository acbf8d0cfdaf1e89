/*
 * Dialog that, when created from a BaseActivity, turns that activity's photo popup off while shown
 * and back on when dismissed. Each constructor captures the activity once. show and dismiss skip
 * the base call when the dialog is already in the requested state, but they still update the
 * activity flag.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvilor.android.general_child.ui.BaseActivity;

public class ActivityDialog extends Dialog {

    /**
     * Stays null when the context passed in is not a BaseActivity; then show and dismiss only
     * change the dialog itself.
     */
    private BaseActivity activity;

    public ActivityDialog(@NonNull Context context) {
        super(context);
        bindActivity(context);
    }

    public ActivityDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        bindActivity(context);
    }

    protected ActivityDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
        if (activity != null) {
            activity.setPhotoPopupEnabled(false);
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
        if (activity != null) {
            activity.setPhotoPopupEnabled(true);
        }
    }

}
