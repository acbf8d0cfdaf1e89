/*
 * Abstract fragment that reports the video it is currently playing and builds a styled TextView
 * for showing an empty-data message.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import unnamed.AppBootstrap;

public abstract class BasePlayFragment extends BaseFragment  {

	public abstract Video getCurrentVideo();

	/**
	 * 生成空数据提示
	 */
	public TextView createEmptyView() {
		// Returns null when the fragment is not attached to an activity, so callers must check the
		// result before adding it to a layout.
		TextView tvEmpty = null;
		if(getActivity() == null) {
			return tvEmpty;
		}
		tvEmpty = new TextView(getActivity());
		int padding = AppBootstrap.dipToPx(getActivity(), 10.0F);
		tvEmpty.setPadding(padding, padding, padding, padding);
		tvEmpty.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
		tvEmpty.setTextColor(getResources().getColor(R.color.text_color_gray));
		tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, WaquApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_mid));
		// The listener does nothing, but setting it makes the view clickable, so taps on the
		// message stop at this view.
		tvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return tvEmpty;
	}

}
