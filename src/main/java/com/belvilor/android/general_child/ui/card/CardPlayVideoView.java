/*
 * Shows one video of the play screen's list as a card that is highlighted while it is the host
 * PlayActivity's current video. setCardContent stores the card and position, binds it through
 * setViewInfo, and logs a view event when the card has a video. Clicks on the inner card view go
 * to the CardItemListener passed to the constructor. The context must be a PlayActivity for the
 * cast in the constructor.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import unnamed.AvatarLoader;
import unnamed.CardItemListener;
import unnamed.StringUtils;

public class CardPlayVideoView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
	private CardView cardView;
	private RoundedImageView thumbnailView;
	private TextView titleView;
	private CardItemListener listener;
	private int position3;
	private PlayActivity playActivity;

	public CardPlayVideoView(Context context, String pageName, CardItemListener listener) {
		super(context, pageName);
		this.listener = listener;
		playActivity = (PlayActivity) context;
		initView();
	}

	private int getCardWidth() {
		// Width comes from a dimension resource rather than from the screen size.
		return (int) activity.getResources().getDimension(R.dimen.player_relative_width);
	}

	private int getCardHeight() {
		// Height keeps a 224:304 ratio to the width. A 456 px width gives 456*224/304 = 336 px,
		// which becomes the layout height.
		return getCardWidth() * 224 / 304;
	}

	private void initView() {
		LayoutInflater.from(activity).inflate(R.layout.list_item_play_video, this);
		cardView = findViewById(R.id.cv_card_view);
		thumbnailView = (RoundedImageView) findViewById(R.id.sdv_video_list_thumbnail);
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
			this.position3 = pos;
			setViewInfo();
			// The log only needs a video, so a card of another ct that carries a video is logged
			// even though setViewInfo leaves it unbound.
			if (card.video != null) {
				logVideoEvent(card.video, card.video.getTopic() == null ? "" : card.video.getTopic().cid, getCardRefer(), position3);
			}
		}
	}

	public void setViewInfo() {
		// Resets to the normal background first, so a recycled view loses the old highlight even
		// when the method returns early.
		setPlayingState(false);
		if (card == null || !"v".equals(card.ct)) {
			return;
		}

		if (card.video != null) {
			AvatarLoader.loadImage(card.video.imgUrl, thumbnailView);
			titleView.setText(card.video.title);
			
			// Without a listener there is no highlight. The click listener is still attached, but
			// its clicks do nothing.
			if (listener != null) {
				setPlayingState(isPlaying(card.video.wid));
			}
			
			cardView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == cardView) {
			if (listener != null) {
				listener.onCardItemClick(this, position3, card);
			}
		}
	}
	
	/**
	 * Returns true only when both ids are non-empty and equal. For example, a card with wid "a1"
	 * is highlighted while the current video's wid is "a1".
	 */
	private boolean isPlaying(String wid) {
		boolean playing = false;
		if (!StringUtils.isEmpty(wid)) {
			Video playingVideo = playActivity.getCurrentVideo();
			if (playingVideo != null) {
				if (StringUtils.isNotEmpty(playingVideo.wid) && playingVideo.wid.equals(wid)) {
					playing = true;
				}
			}
		}
		return playing;
	}

	public void setPlayingState(boolean playing) {
		if (playing) {
			cardView.setCardBackgroundColor(playActivity.getResources().getColor(R.color.card_orange));
		} else {
			cardView.setCardBackgroundColor(playActivity.getResources().getColor(R.color.card_main_bg));
		}
	}
}
