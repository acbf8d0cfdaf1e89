/*
 * Reports the vertical direction of a finger drag to one listener, comparing each move event's y
 * with the previous one, while still passing every event on to the list's own scrolling.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

public class GridListView extends ScrollOverListView {

	private OnListViewScrollLister mListener;

	/**
	 * Last y seen, reset on touch down so that direction is measured between consecutive events.
	 */
	int mMotionY;

	public GridListView(Context context) {
		super(context);
	}

	public GridListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public GridListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnListViewScrollLister(OnListViewScrollLister listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int y = (int) ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A growing y sends onScroll(true) and a shrinking y sends false; e.g. down at 500,
			// move to 520 sends true, then a move to 510 sends false. Equal y sends nothing.
			if (y - mMotionY > 0) {
				if (mListener != null) {
					mListener.onScroll(true);
				}
			} else if (y - mMotionY < 0) {
				if (mListener != null) {
					mListener.onScroll(false);
				}
			}
			mMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 滚动事件回调处理接口
	 */
	public interface OnListViewScrollLister {
		void onScroll(boolean up);
	}

}
