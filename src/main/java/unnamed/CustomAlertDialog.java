/*
 * Text-input alert dialog assembled through its Builder. The Builder stores a title, hint,
 * pre-filled content, tip, button labels and listeners. build inflates the layout, shows only the
 * parts that were set, and wires each button to pass the edit field's current text to its
 * ConfirmListener. The edit field is shown only when a hint or content is given, and it then
 * receives focus and the soft keyboard shortly after build.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class CustomAlertDialog extends Dialog {
    public CustomAlertDialog(Context context) {
        super(context);
        // The Builder replaces this with its own canceledOnTouchOutside value right after
        // construction.
        setCanceledOnTouchOutside(true);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }

    public interface ConfirmListener {
        /**
         * content is the edit field's text at the moment of the click, which is an empty string
         * when neither hint nor content was set.
         */
        void onConfirm(DialogInterface dialog, String content);
    }

    public static class Builder {
        private Context context;
        private ConfirmListener positiveListener;
        private ConfirmListener negativeListener;
        /**
         * Passed to TextView.setText(int), so each must be a valid string resource id whenever its
         * listener is non-null.
         */
        private int positiveButtonText;
        private int negativeButtonText;
        private String title;
        private String hint;
        private String content;
        private String contentTip;
        /**
         * When false, the positive button leaves the dialog and keyboard up, so the listener can
         * check the text and dismiss the dialog itself.
         */
        private boolean dismissOnConfirm = true;
        private boolean singleLineTitle;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These four setters return void, unlike setCancelable and the two below it, so they
         * cannot be chained.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setContentTip(String contentTip) {
            this.contentTip = contentTip;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setDismissOnConfirm(boolean dismissOnConfirm) {
            this.dismissOnConfirm = dismissOnConfirm;
        }

        public void setPositiveButton(int positiveButtonText, ConfirmListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveListener = listener;
        }

        public void setNegativeButton(int negativeButtonText, ConfirmListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeListener = listener;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setSingleLineTitle(boolean singleLineTitle) {
            this.singleLineTitle = singleLineTitle;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomAlertDialog build() {
            // The text field, tip and buttons are made visible below only when they were
            // configured.
            final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.dialog_force_recomm);

            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom_alert, null);
            final TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            final EditText etContent = (EditText) layout.findViewById(R.id.ed_content);
            final TextView tvContentTip = (TextView) layout.findViewById(R.id.tv_content_tip);
            final TextView tvSure = (TextView) layout.findViewById(R.id.btn_sure);
            final TextView tvCancel = (TextView) layout.findViewById(R.id.btn_cancel);

            // When set, the title may wrap onto at most two lines, and its text size becomes 16
            // sp.
            if (singleLineTitle) {
                tvTitle.setSingleLine(false);
                tvTitle.setMaxLines(2);
                tvTitle.setTextSize(16);
            }

            tvTitle.setText(title);

            // Either a hint or content makes the edit field visible.
            if (StringUtils.isNotEmpty(hint)) {
                etContent.setVisibility(View.VISIBLE);
                etContent.setHint(hint);
            }

            if (StringUtils.isNotEmpty(content)) {
                etContent.setVisibility(View.VISIBLE);
                etContent.append(content);
            }

            if (StringUtils.isNotEmpty(contentTip)) {
                tvContentTip.setText(contentTip);
                tvContentTip.setVisibility(View.VISIBLE);
            }

            // set the pos button click listener
            if (positiveListener != null) {
                tvSure.setVisibility(View.VISIBLE);
                tvSure.setText(positiveButtonText);
                tvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden and the dialog dismissed before the listener
                        // runs; the text is read afterwards from the view, which still exists.
                        if (dismissOnConfirm) {
                            DeviceUiHelper.hideSoftInput(context, etContent);
                            dialog.dismiss();
                        }
                        positiveListener.onConfirm(dialog, etContent.getText().toString());
                    }
                });
            }

            if (negativeListener != null) {
                tvCancel.setVisibility(View.VISIBLE);
                tvCancel.setText(negativeButtonText);
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative button always closes the dialog, whatever dismissOnConfirm
                        // is set to.
                        DeviceUiHelper.hideSoftInput(context, etContent);
                        dialog.dismiss();
                        negativeListener.onConfirm(dialog, etContent.getText().toString());
                    }
                });
            }

            // Focus and keyboard are requested 100 ms later, after build has set the layout as the
            // content view and returned.
            if (etContent.getVisibility() == View.VISIBLE) {
                etContent.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etContent.requestFocus();
                        DeviceUiHelper.showSoftInput(context, etContent);
                    }
                }, 100);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
