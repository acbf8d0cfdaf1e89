// Part of the Android-PickerView stand-in (com.bigkoo.pickerview, not served by a registry): the
// panel shared by the time and option pickers. A title bar with cancel and submit buttons above a
// row of platform NumberPicker wheels, shown at the bottom of the activity, or in a dialog.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class BasePickerView {

	/** Settings collected by the builders. */
	static class Options {
		String cancelText = "取消";
		String submitText = "确定";
		int contentSize = 18;
		int titleSize = 18;
		int subCalSize = 17;
		int textColorCenter = 0xFF2A2A2A;
		int bgColor = Color.WHITE;
		int cancelColor = 0xFF057DFF;
		int submitColor = 0xFF057DFF;
		int titleBg;
		int cancelBg;
		int submitBg;
		boolean outSideCancelable = true;
		boolean dialog;
		int gravity = Gravity.CENTER;
	}

	/** The settings of the panel both builders take; B is the builder itself. */
	@SuppressWarnings("unchecked")
	public abstract static class PanelBuilder<B extends PanelBuilder<B>> {
		final Context context;
		final Options options = new Options();

		PanelBuilder(Context context) {
			this.context = context;
		}

		public B setCancelText(String text) {
			options.cancelText = text;
			return (B) this;
		}

		public B setSubmitText(String text) {
			options.submitText = text;
			return (B) this;
		}

		public B isDialog(boolean dialog) {
			options.dialog = dialog;
			return (B) this;
		}

		public B setOutSideCancelable(boolean cancelable) {
			options.outSideCancelable = cancelable;
			return (B) this;
		}

		/** The platform wheel draws its own divider, in its own colour. */
		public B setDividerColor(int color) {
			return (B) this;
		}

		public B setTextColorCenter(int color) {
			options.textColorCenter = color;
			return (B) this;
		}

		public B setBgColor(int color) {
			options.bgColor = color;
			return (B) this;
		}

		public B setCancelColor(int color) {
			options.cancelColor = color;
			return (B) this;
		}

		public B setSubmitColor(int color) {
			options.submitColor = color;
			return (B) this;
		}

		public B setTitleBg(int drawableRes) {
			options.titleBg = drawableRes;
			return (B) this;
		}

		public B setCancelBg(int drawableRes) {
			options.cancelBg = drawableRes;
			return (B) this;
		}

		public B setSubmitBg(int drawableRes) {
			options.submitBg = drawableRes;
			return (B) this;
		}
	}

	protected final Context context;
	protected final Options options;
	private ViewGroup overlay;
	private Dialog dialog;

	BasePickerView(Context context, Options options) {
		this.context = context;
		this.options = options;
	}

	/** Adds this picker's wheels to the row. */
	abstract void buildWheels(LinearLayout row);

	/** The submit button was pressed. */
	abstract void onSubmit();

	NumberPicker addWheel(LinearLayout row, String label) {
		NumberPicker wheel = new NumberPicker(context);
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		if (Build.VERSION.SDK_INT >= 29) {
			wheel.setTextColor(options.textColorCenter);
			wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentSize,
					context.getResources().getDisplayMetrics()));
		}
		row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (label != null && label.length() > 0) {
			TextView tv = new TextView(context);
			tv.setText(label);
			tv.setTextColor(options.textColorCenter);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentSize);
			row.addView(tv);
		}
		return wheel;
	}

	private View buildPanel() {
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setClickable(true);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		if (options.titleBg != 0) {
			titleBar.setBackgroundResource(options.titleBg);
		}
		Button cancel = titleButton(options.cancelText, options.cancelColor, options.cancelBg);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		TextView title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.titleSize);
		Button submit = titleButton(options.submitText, options.submitColor, options.submitBg);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
				dismiss();
			}
		});
		titleBar.addView(cancel);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		titleBar.addView(submit);
		panel.addView(titleBar);

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		wheels.setBackgroundColor(options.bgColor);
		buildWheels(wheels);
		panel.addView(wheels);
		return panel;
	}

	private Button titleButton(String text, int color, int bg) {
		Button b = new Button(context);
		b.setText(text);
		b.setTextColor(color);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.subCalSize);
		if (bg != 0) {
			b.setBackgroundResource(bg);
		}
		return b;
	}

	public void show() {
		if (isShowing()) {
			return;
		}
		View panel = buildPanel();
		if (options.dialog || !(context instanceof Activity)) {
			dialog = new Dialog(context);
			dialog.setCanceledOnTouchOutside(options.outSideCancelable);
			FrameLayout holder = new FrameLayout(context);
			holder.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, options.gravity));
			dialog.setContentView(holder);
			dialog.show();
			return;
		}
		ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		FrameLayout cover = new FrameLayout(context);
		cover.setBackgroundColor(0x60000000);
		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (options.outSideCancelable) {
					dismiss();
				}
			}
		});
		cover.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		content.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		overlay = cover;
	}

	public boolean isShowing() {
		return (overlay != null && overlay.getParent() != null) || (dialog != null && dialog.isShowing());
	}

	public void dismiss() {
		if (overlay != null && overlay.getParent() != null) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
		overlay = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
