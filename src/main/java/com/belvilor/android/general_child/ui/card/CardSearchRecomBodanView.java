/*
 * Shows a recommended playlist as a card with its image, name and play count, and opens the player
 * on that playlist when tapped. setCardContent skips cards without a playlist. Otherwise it copies
 * the refer cid and query from the adapter, stores the card and position, binds the views and logs
 * a playlist event.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import unnamed.AvatarLoader;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class CardSearchRecomBodanView extends AbstractCard<CardContent.Card> {
	private RoundedImageView thumbnailView;
	private TextView titleView;
	private TextView countView;

	public CardSearchRecomBodanView(Context context, String pageName) {
		super(context, pageName);
		initView();
	}

	private int getCardWidth() {
		// Takes two fifths of the long side after 45 dp of gaps. A 1920 px side with 135 px of
		// gaps gives (1920 - 135)*2/5 = 714 px.
		return (ScreenUtils.getMaxSide(activity) - ScreenUtils.dipToPx(activity,45.0f)) * 2 / 5;
	}

	private int getCardHeight() {
		// Height keeps a 180:462 ratio to the width. A 714 px width gives 714*180/462 = 278 px,
		// the only size set on the layout params.
		return getCardWidth() * 180 / 462;
	}

	private void initView() {
		LayoutInflater.from(activity).inflate(R.layout.list_item_search_recom_bodan, this);
		thumbnailView = findViewById(R.id.sdv_video_list_thumbnail);
		titleView = findViewById(R.id.tv_video_title);
		countView = findViewById(R.id.tv_video_count);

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
	public void setCardContent(CardContent.Card card, int position) {
		if (card == null || card.playlist == null) {
			return;
		}
		// These values are copied before binding and logging, so the event and the later launch
		// use this adapter's values.
		if (adapter != null) {
			setReferCid(adapter.getReferCid());
			setQuery(adapter.getQuery());
		}
		this.card = card;
		this.position = position;
		bindData();
		
		logPlaylistEvent(card.playlist, getCardRefer(), position);
	}
	

	private void bindData() {
		String imgUrl = card.playlist.image;
		AvatarLoader.loadImage(imgUrl, thumbnailView);
		titleView.setText(card.playlist.name);

		// The text is the formatted watch count followed by a fixed suffix.
		countView.setText(ToastUtils.formatCount(card.playlist.watchCount) + "次播放");

		// The whole card is the click target, and each bind replaces the listener.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playPlaylist();
			}
		});
	}

	private void playPlaylist() {
		PlayActivity.launch(activity, card.playlist, position, getCardRefer());
	}
}
