/*
 * Header strip for kept videos. It shows a fixed title, hides the like button, and fills the list
 * from a KeptVideoContent with the playing video marked and scrolled into view 500 ms later.
 * Paging, click and holder-click callbacks are overridden to do nothing, so the parent's automatic
 * load-more has no effect here.
 */
package com.belvilor.android.general_child.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.content.AbstractPlayCardContent;
import com.belvilor.android.general_child.content.KeptVideoContent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;

public class KeptHeaderView extends AbstractPlayHeaderView {
	public KeptHeaderView(Context context, String source) {
		super(context, source);
	}

	public KeptHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeptHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Separate from the parent's private initViews; it runs on each bindContent, after the parent
	 * has already built the views.
	 */
	private void initViews() {
		titleView.setText("下载的视频");
		likeButton.setVisibility(View.GONE);
	}

	@Override
	public void onLoadPrevious() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void bindContent(AbstractPlayCardContent content) {
		if (content == null || !(content instanceof KeptVideoContent)) {
			return;
		}
		initViews();
		KeptVideoContent myVideoCardContent = (KeptVideoContent) content;
		// setPlayVideo must have been called first, because playVideo.wid is read. The items are
		// copied into a new list before being handed to the adapter.
		if (!ToastUtils.isEmpty(myVideoCardContent.videos)) {
			List<Video> videos = new ArrayList<>();
			videos.addAll(myVideoCardContent.videos);
			adapter.setReferWid(playVideo.wid);
			adapter.setItems(videos);
			adapter.setVideo(playVideo);
			adapter.notifyDataSetChanged();
			videoList.postDelayed(new Runnable() {

				@Override
				public void run() {
					int curVideoPos = getCurVideoPos();
					videoList.scrollToPosition(curVideoPos);
				}
			}, 500);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onHolderClick(View v, int index) {

	}
}
