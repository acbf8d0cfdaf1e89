/*
 * Makes a relative layout's height equal its measured width, so its children are laid out in a
 * square.
 */
package com.belvilor.android.general_child.imgsel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

	public SquareRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a floor of 0, each dimension is taken straight from its spec's size when the spec
		// is AT_MOST or EXACTLY.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		// The width spec is passed for both axes, so a layout offered 300 wide and 500 tall ends
		// up 300 by 300.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
