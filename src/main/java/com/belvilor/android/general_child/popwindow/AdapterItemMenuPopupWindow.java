package com.belvilor.android.general_child.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.FeedbackActivity;

import unnamed.KeepVideoHelper;

/**
 * Menu of one video row of a list: keep the video, or send feedback about it. The list is
 * refreshed after a keep, so the row shows its new state.
 */
public class AdapterItemMenuPopupWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private BaseAdapter mAdapter;
	private Video mVideo;
	private String mRefer;

	public AdapterItemMenuPopupWindow(Context context, BaseAdapter adapter) {
		super(LayoutInflater.from(context).inflate(R.layout.popup_item_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mContext = context;
		mAdapter = adapter;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		getContentView().findViewById(R.id.tv_menu_keep).setOnClickListener(this);
		getContentView().findViewById(R.id.tv_menu_feedback).setOnClickListener(this);
	}

	public void setVideo(Video video) {
		mVideo = video;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	/**
	 * Shown at the bottom of the page; needs an Activity context and a video set before.
	 */
	public void show() {
		if (mVideo == null || !(mContext instanceof Activity)) {
			return;
		}
		View anchor = ((Activity) mContext).getWindow().getDecorView();
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.tv_menu_keep) {
			KeepVideoHelper.keepVideo(mContext, mAdapter, mVideo, mRefer, false);
		} else if (v.getId() == R.id.tv_menu_feedback) {
			FeedbackActivity.start((Activity) mContext, mVideo, mRefer);
		}
	}
}
