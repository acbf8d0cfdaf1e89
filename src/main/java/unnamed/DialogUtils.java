/*
 * Static helpers that build and show a confirm dialog or a scrollable alert dialog. Both return
 * null without building anything when the context is an Activity that is finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DialogUtils {

    /**
     * Builds a cancelable ConfirmDialog with the given text and both buttons, shows it, and
     * returns it so the caller can dismiss it later.
     */
    public static ConfirmDialog showConfirmDialog(Context context, String content,
                                                  String positiveBtn, String negativeBtn,
                                                  DialogInterface.OnClickListener positiveClickListener,
                                                  DialogInterface.OnClickListener negativeClickListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        builder.setContent(content);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveBtn, positiveClickListener);
        builder.setNegativeButton(negativeBtn, negativeClickListener);
        ConfirmDialog dlg = builder.build();
        dlg.show();
        return dlg;
    }

    public static AlertDialog showAlertDialog(Context context, String title, CharSequence msg, String positiveBtn,
                                              DialogInterface.OnClickListener positiveClick, String negativeBtn, DialogInterface.OnClickListener negativeClick) {

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);

        // The message sits in a ScrollView inside a vertical layout, so long text scrolls instead
        // of stretching the dialog.
        LinearLayout customContentView = new LinearLayout(context);
        customContentView.setOrientation(LinearLayout.VERTICAL);

        ScrollView sv = new ScrollView(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Padding is given in raw pixels, so its visible size varies with screen density.
        content.setPadding(30, 30, 20, 20);
        content.setText(msg);
        content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sv.addView(content);
        customContentView.addView(sv);
        builder.setView(customContentView);

        builder.setTitle(title);
        // A button is added only when StringUtils.isNotEmpty accepts its label; otherwise that
        // button is left out.
        if (StringUtils.isNotEmpty(positiveBtn)) {
            builder.setPositiveButton(positiveBtn, positiveClick);
        }

        if (StringUtils.isNotEmpty(negativeBtn)) {
            builder.setNegativeButton(negativeBtn, negativeClick);
        }

        AlertDialog dialog = builder.create();
        // Shown only for an Activity context; for any other context the dialog is built and
        // returned without being shown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

}
