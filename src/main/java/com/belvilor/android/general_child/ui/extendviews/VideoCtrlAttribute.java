/*
 * Controls the overlay for a video preview, switching its child views among four states.
 * previewBegin shows the thumbnail with a rotating loader and a percentage. previewPrepared leaves
 * only the time counter. previewCompletion shows the thumbnail and play area. previewStop leaves
 * only the thumbnail and resets the percentage. The text setters wrap a value in a font tag
 * coloured with mCurrentColor, insert it into a string resource, and render it with Html.fromHtml.
 * updateLoadingProgress posts to the UI thread, so it can be called from other threads, but the
 * context must be an Activity.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class VideoCtrlAttribute extends LinearLayout {
	/**
	 * 预览图片
	 */
	public ImageView mVideoImage;
	
	/**
	 * 播放预览视频计时
	 */
	public TextView mVideoTimeCount;
	
	/**
	 * 加载进度Bar 和 进度条
	 */	
	public ImageView mLoadingBar;
	private TextView mLoadrate;
	
	private Animation mLoadingAnim;
	
	/**
	 * 视频播放提示区
	 */
	public ViewGroup mPlayArea;
	public TextView mVideoReplay;
	public TextView mVideoPlay;
	public TextView mVideoClickPlay;
	
	/**
	 * 视频附件信息
	 */
	public TextView mVideoDesc;
	public TextView mPlayCount;
	public TextView mPubTimeTv;
	public TextView mDurationTv;
	public ImageView mSourceTypeTv;
	
	/**
	 * Resolved once in init from the purple resource, then concatenated as a plain int into every
	 * font colour attribute.
	 */
	private int mCurrentColor;
	
	public VideoCtrlAttribute(Context context) {
		super(context);
		init();
	}
	
	public VideoCtrlAttribute(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_video_ctrl_attr, this);
		mCurrentColor = getResources().getColor(R.color.purple);
		
		mVideoImage = (ImageView) findViewById(R.id.img_video);
		mVideoTimeCount = (TextView) findViewById(R.id.tv_time_count);
		
		mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
		mLoadrate = (TextView) findViewById(R.id.load_rate);
		// The animation is loaded once and reused by each previewBegin; the linear interpolator
		// keeps its speed constant instead of easing in and out.
		mLoadingAnim = AnimationUtils.loadAnimation(getContext(),R.anim.rotate_animation);
		LinearInterpolator linInterp = new LinearInterpolator();
		mLoadingAnim.setInterpolator(linInterp);
		
		mPlayArea = (ViewGroup) findViewById(R.id.v_play_area);
		mVideoReplay = (TextView) findViewById(R.id.tv_replay_preview);
		mVideoPlay = (TextView) findViewById(R.id.tv_play_video);
		mVideoClickPlay = (TextView) findViewById(R.id.tv_click_play_preview);
		
		mVideoDesc = (TextView) findViewById(R.id.tv_video_desc);
		mPlayCount = (TextView) findViewById(R.id.tv_play_count);
		mPubTimeTv = (TextView) findViewById(R.id.tv_pub_time);
		mDurationTv = (TextView) findViewById(R.id.tv_duration);
		mSourceTypeTv = (ImageView) findViewById(R.id.iv_tag);
	}
	
	public void previewPrepared() {
		mVideoImage.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		// Detaching the animation along with hiding the loader keeps the hidden view from holding
		// the running animation.
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoTimeCount.setVisibility(View.VISIBLE);
	}
	
	public void previewCompletion() {
		mVideoImage.setVisibility(View.VISIBLE);
		mPlayArea.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
	}
	
	public void previewStop() {
		mVideoImage.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadingBar.setAnimation(null);
		mLoadrate.setVisibility(View.GONE);
		// Resetting to "0%" here, and again in previewBegin, means a stale percentage never
		// appears when loading restarts.
		mLoadrate.setText("0%");
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		// Only setClickPlayBtn shows this view again; previewBegin and previewStop both hide it.
		mVideoClickPlay.setVisibility(View.GONE);
	}
	
	public void previewBegin() {
		mVideoImage.setVisibility(View.VISIBLE);
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadingBar.setAnimation(mLoadingAnim);
		mLoadrate.setText("0%");
		mLoadrate.setVisibility(View.VISIBLE);
		mVideoTimeCount.setVisibility(View.GONE);
		mPlayArea.setVisibility(View.GONE);
		mVideoClickPlay.setVisibility(View.GONE);
	}
	
	public void updateLoadingProgress(final int progress) {
		((Activity)getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoadrate.setText(progress + "%");
			}
		});
	}
	
	public void setPreviewTimeCount(String time) {
		String timeColor = "<font color='"+mCurrentColor+"'>"+time+"</font>";
		String txt = getContext().getString(R.string.video_time_count, timeColor);
		mVideoTimeCount.setText(Html.fromHtml(txt));
	}
	
	public void setPreviewCompletion() {
		// Unlike setPreviewTimeCount, the coloured text here is a fixed literal rather than a
		// parameter.
		String timeColor = "<font color='"+mCurrentColor+"'>6秒</font>";
		String txt = getContext().getString(R.string.video_end_time_count, timeColor);
		mVideoReplay.setText(Html.fromHtml(txt));
	}
	
	public void setPlayBtnText(String txt) {
		String btnPlay = "<font color='"+mCurrentColor+"'>"+txt+"</font>";
		txt = getContext().getString(R.string.video_play_video, btnPlay);
		mVideoPlay.setText(Html.fromHtml(txt));
	}
	
	public void setClickPlayBtn() {
		mVideoClickPlay.setVisibility(View.VISIBLE);
	}
}
