/*
 * Item decoration that puts a fixed gap, given in the units AppBootstrap.dipToPx takes and stored
 * as its result, around each RecyclerView item, laid out for a horizontal or vertical list.
 */
package com.belvilor.android.general_child.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import unnamed.AppBootstrap;

public class LinearSpacesItemDecoration extends RecyclerView.ItemDecoration {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	private int orientation;

	public void setOrientation(int orientation) {
		if (orientation != HORIZONTAL && orientation != VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	private int spacing;

	/**
	 * An orientation other than HORIZONTAL or VERTICAL makes setOrientation throw
	 * IllegalArgumentException out of this constructor.
	 */
	public LinearSpacesItemDecoration(Context context, int spacing, int orientation) {
		this.spacing = AppBootstrap.dipToPx(context, spacing);
		setOrientation(orientation);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view,	RecyclerView parent, RecyclerView.State state) {
		outRect.top = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
		// Every item gets right spacing, so in a horizontal list only the first also needs left
		// spacing: with spacing 8, item 0 has left 8 and right 8, item 1 left 0, so each gap is 8;
		// in a vertical list top and bottom on every item make gaps of 16.
		if (orientation == HORIZONTAL && parent.getChildPosition(view) == 0) {
			outRect.left = spacing;
		}else{
			outRect.left = 0;
		}
	}
}
