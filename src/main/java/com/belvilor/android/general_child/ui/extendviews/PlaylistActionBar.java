/*
 * A playlist title bar with an action icon, a title, a subtitle and a "more" button. The "more"
 * button stays hidden until setTitle() is called, and clicks on the back view go to the listener
 * given to setOnActionOnclickListener().
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class PlaylistActionBar extends RelativeLayout{
	
	private ImageView mActionBtn;
	private TextView mTitle;
	private TextView mSubTitle;
	public ImageButton mMoreBtn;

	@TargetApi(11)
	public PlaylistActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PlaylistActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlaylistActionBar(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_base_subtitle_bar, this);
		mActionBtn = (ImageView) findViewById(R.id.img_logo);
		mTitle = (TextView) findViewById(R.id.tv_main_title);
		mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		mMoreBtn = (ImageButton) findViewById(R.id.img_menu);
		// Starts with the playlist icon shown and the more button hidden; setTitle() reveals it.
		setActionImg(R.drawable.ic_playlist_off);
		mMoreBtn.setVisibility(GONE);
	}
	
	public void setTitle(String title, String subTitle) {
		mTitle.setText(title);
		mSubTitle.setText(subTitle);
		mMoreBtn.setVisibility(VISIBLE);
	}

	/**
	 * 显示动作按钮并设置其图标
	 * 
	 * @param resId
	 */
	public void setActionImg(int resId) {
		mActionBtn.setVisibility(View.VISIBLE);
		mActionBtn.setImageResource(resId);
	}
	
	public void setOnActionOnclickListener(OnClickListener l) {
		// The listener goes on the back view, not on the action icon itself.
		findViewById(R.id.v_back).setOnClickListener(l);
	}
	
	public void setOnMoreClickListener(OnClickListener l) {
		mMoreBtn.setOnClickListener(l);
	}
}
