/*
 * Dialog with a transparent window background, plus a builder that assembles a two-button
 * confirmation dialog from a title, button texts and DialogInterface listeners. The builder only
 * records settings. create inflates view_common_dialog, applies the cancel flags and wires each
 * button so that a supplied listener fires first and the dialog dismisses afterwards. A button
 * without a listener falls back to the app's cancel or confirm string and merely dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class CommonDialog extends Dialog{

	/**
	 * Both constructors default to cancelling on an outside touch; create then applies the
	 * builder's own flag over this.
	 */
	public CommonDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(true);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void show() {
		// The guard makes repeated show calls harmless while the dialog is already up.
		if (!isShowing()) {
			final Window dialogWindow = getWindow();
			if (dialogWindow != null) {
				// A BitmapDrawable with no bitmap draws nothing, so the window background becomes
				// transparent and only the inflated layout is visible.
				dialogWindow.setBackgroundDrawable(new BitmapDrawable());
			}
			super.show();
		}
	}

	public static class CommonDialogBuilder {
		private Context context;
		/**
		 * Both flags default to true, keeping the dialog dismissable by back press and outside
		 * touch unless the caller turns them off.
		 */
		private boolean cancelable = true;
		private boolean canceledOnTouchOutside = true;
		private String title;
		private String leftText;
		private String rightText;
		private android.content.DialogInterface.OnClickListener leftListener;
		private android.content.DialogInterface.OnClickListener rightListener;

		public CommonDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public CommonDialogBuilder setTitleRes(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public CommonDialogBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog cancelable
		 */
		public CommonDialogBuilder setCancelable(boolean flag) {
			this.cancelable = flag;
			return this;
		}

		/**
		 * Set the Dialog canceledOnTouchOutside
		 */
		public CommonDialogBuilder setCanceledOnTouchOutside(boolean flag) {
			this.canceledOnTouchOutside = flag;
			return this;
		}

		/**
		 * Set the left Button resource and it's listener
		 */
		public CommonDialogBuilder setLeftButtonRes(int leftText, final android.content.DialogInterface.OnClickListener listener) {
			this.leftText = (String) context.getText(leftText);
			this.leftListener = listener;
			return this;
		}

		/**
		 * Set the left Button text and it's listener
		 */
		public CommonDialogBuilder setLeftButton(String leftText, final android.content.DialogInterface.OnClickListener listener) {
			this.leftText = leftText;
			this.leftListener = listener;
			return this;
		}

		/**
		 * Set the right Button resource and it's listener
		 */
		public CommonDialogBuilder setRightButtonRes(int rightText, final OnClickListener listener) {
			this.rightText = (String) context.getText(rightText);
			this.rightListener = listener;
			return this;
		}

		/**
		 * Set the right Button text and it's listener
		 */
		public CommonDialogBuilder setRightButton(String rightText, final OnClickListener listener) {
			this.rightText = rightText;
			this.rightListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog from the current settings, so one builder can produce
		 * several dialogs.
		 */
		public CommonDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// instantiate the dialog with the custom Theme
			final CommonDialog dialog = new CommonDialog(context, R.style.dialog_force_recomm);
			// Applied after construction, so these flags replace the constructor's default of
			// true.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			View layout = inflater.inflate(R.layout.view_common_dialog, null);
			TextView titleTextView = (TextView) layout.findViewById(android.support.v4.R.id.title);
			TextView leftTextView = (TextView) layout.findViewById(R.id.btn_left);
			TextView rightTextView = (TextView) layout.findViewById(R.id.btn_right);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// set the title
			titleTextView.setText(title);
			if (leftListener != null) {
				leftTextView.setVisibility(View.VISIBLE);
				leftTextView.setText(leftText);
				if (leftListener != null) {
					leftTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The left button reports BUTTON_NEUTRAL and the right one
							// BUTTON_POSITIVE. Both close the dialog after the listener returns,
							// so a listener cannot keep it open.
							leftListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
							dialog.dismiss();
						}
					});
				}
			} else {
				// Without a left listener the button still shows, labelled app_cancel, and only
				// dismisses; any leftText set without a listener is ignored.
				leftTextView.setVisibility(View.VISIBLE);
				leftTextView.setText(R.string.app_cancel);
				leftTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			if (rightListener != null) {
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(rightText);
				if (rightListener != null) {
					rightTextView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							rightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// Same fallback on the right: app_sure replaces any rightText, and a tap only
				// dismisses.
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(R.string.app_sure);
				rightTextView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}

}
