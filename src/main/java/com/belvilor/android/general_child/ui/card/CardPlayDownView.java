/*
 * Shows a video on the play screen as a card that offers a download and is highlighted when the
 * video is already kept in the local KeepVideo store. setCardContent stores the card and position,
 * then setViewInfo binds "v" cards that have a video. A click on the inner card view runs
 * startDownload. startDownload keeps the video, passes it to BodanManager and refreshes the host
 * PlayActivity's download counter. The context must be a PlayActivity because the constructor
 * casts it.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AvatarLoader;
import unnamed.BodanManager;
import unnamed.DaoManager;
import unnamed.KeepVideoHelper;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class CardPlayDownView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private CardView cardView;
	private RoundedImageView thumbnailView;
	private ImageView statusView;
	private TextView titleView;
	private int position2;
	private PlayActivity playActivity;

	public CardPlayDownView(Context context, String pageName) {
		super(context, pageName);
		playActivity = (PlayActivity) context;
		initView();
	}

	private int getCardWidth() {
		// Takes 70% of the long side and splits it in two. A 1920 px side gives 1920*7/10/2 = 672
		// px.
		return ScreenUtils.getMaxSide(activity) * 7 / 10 / 2;
	}

	private int getCardHeight() {
		// Height keeps a 200:476 ratio to the width. A 672 px width gives 672*200/476 = 282 px.
		// Only this height is set on the layout params.
		return getCardWidth() * 200 / 476;
	}

	private void initView() {
		LayoutInflater.from(activity).inflate(R.layout.list_item_play_download, this);
		cardView = findViewById(R.id.cv_card_view);
		statusView = findViewById(R.id.view_video_status);
		thumbnailView = findViewById(R.id.sdv_video_list_thumbnail);
		titleView = findViewById(R.id.tv_video_title);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.height = getCardHeight();
		this.setLayoutParams(layoutParams);
	}

	/**
	 * 设置卡片内容
	 * 
	 * @param card
	 */
	@Override
	public void setCardContent(CardContent.Card card, int pos) {
		if (card != null) {
			if (adapter != null) {
				setReferCid(adapter.getReferCid());
				setQuery(adapter.getQuery());
			}
			this.card = card;
			this.position2 = pos;
			setViewInfo();
		}
	}

	public void setViewInfo() {
		// Resets the badge and listener first, so a recycled view drops the previous card's
		// download state and click handling.
		statusView.setVisibility(View.GONE);
		cardView.setOnClickListener(null);
		// Only cards with ct "v" are bound. Others keep the earlier thumbnail and title, with no listener.
		if (card == null || !"v".equals(card.ct)) {
			return;
		}

		// When the video is null the listener stays cleared, so the card cannot start a download.
		if (card.video != null) {
			AvatarLoader.loadImage(card.video.imgUrl, thumbnailView);
			titleView.setText(card.video.title);
			
			setDownloadState(isDownloaded(card.video.wid));
			cardView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the inner card view count; the outer view never registers this listener.
		if (v == cardView) {
			startDownload();
		}
	}
	
	private void startDownload() {
		if (isDownloaded(card.video.wid)) {
			ToastUtils.showToast("已经加入下载列表了哦");
		} else {
			// The downloaded look is shown before the keep call is made.
			setDownloadState(true);
			
			KeepVideoHelper.keepVideoWithType(activity, null, card.video, refer, true, true, position2);

			// The video is wrapped in a one-element list because fetchBodanForVideos takes a list.
			List<Video> videos = new ArrayList<>();
			videos.add(card.video);
			new BodanManager().fetchBodanForVideos(videos);
			
			// The download counter is refreshed only when the host has a downloadView.
			if (playActivity.downloadView != null) {
				playActivity.downloadView.setDownNum();
			}
		}
	}

	/**
	 * An id that StringUtils.isEmpty rejects counts as not downloaded. Otherwise any KeepVideo row
	 * stored under that id counts as downloaded.
	 */
	private boolean isDownloaded(String videoId) {
		if (!StringUtils.isEmpty(videoId)) {
			KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(videoId);
			if (keepVideo != null) {
				return true;
			}
		}
		return false;
	}

	private void setDownloadState(boolean downloaded) {
		if (downloaded) {
			cardView.setCardBackgroundColor(playActivity.getResources().getColor(R.color.card_orange));
			statusView.setVisibility(View.VISIBLE);
		} else {
			cardView.setCardBackgroundColor(playActivity.getResources().getColor(R.color.card_main_bg));
			statusView.setVisibility(View.GONE);
		}
	}
	
}
