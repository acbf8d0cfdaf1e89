/*
 * Renders one saved video as a card whose host activity owns the shared edit-mode flag and the set
 * of selected cards. setCardContent stores the card and position, then setViewInfo binds the
 * thumbnail, title and selection look, and a view event is logged. A click plays the video, or in
 * edit mode toggles the card in the host's selection. The constructor casts the activity to
 * BaseKeptActivity, so the card works only inside one.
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

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.BaseKeptActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import unnamed.AvatarLoader;
import unnamed.ScreenUtils;

public class CardKeptVideoView extends AbstractCard<CardContent.Card> {
	BaseKeptActivity keptActivity;
	public RoundedImageView thumbnailView;
	public ImageView selectStatusView;
	public TextView titleView;
	public TextView sizeView;
	public CardView cardView;

	public CardKeptVideoView(Context context, String pageName) {
		super(context, pageName);
		// The cast throws ClassCastException in any other activity. keptActivity supplies the
		// editMode and selectedCards read by every bind and click.
		keptActivity = (BaseKeptActivity) activity;
		initView();
	}

	/**
	 * Width keeps a 410:250 ratio to the height, multiplying before dividing. A height of 453 px
	 * gives 453*410/250 = 742 px.
	 */
	private int getCardWidth() {
		return getCardHeight() * 410/ 250;
	}

	/**
	 * Two cards fit across the short side after 58 dp of gaps. With a 1080 px side and 174 px of
	 * gaps, (1080 - 174) / 2 = 453 px.
	 */
	private int getCardHeight() {
		return (ScreenUtils.getMinSide(activity) - ScreenUtils.dipToPx(activity,58.0F)) / 2;
	}
	

	private void initView() {
		LayoutInflater.from(keptActivity).inflate(R.layout.list_item_kept_video, this);
		cardView = (CardView) findViewById(R.id.cv_card_view);
		selectStatusView = findViewById(R.id.view_select_status);
		thumbnailView = (RoundedImageView) findViewById(R.id.sdv_video_list_thumbnail);
		titleView = (TextView) findViewById(R.id.tv_video_title);
		sizeView  = (TextView) findViewById(R.id.tv_video_size);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Only the width is fixed here; the height stays MATCH_PARENT.
		layoutParams.width = getCardWidth();
		this.setLayoutParams(layoutParams);
		
	}
	
	/**
	 * 设置卡片内容
	 * @param card
	 */
	@Override
	public void setCardContent(CardContent.Card card, int position) {
		// A card without a video is skipped, so the view keeps its previous content.
		if (card != null && card.video != null) {
			if (adapter != null) {
				setReferCid(adapter.getReferCid());
				setQuery(adapter.getQuery());
			}
			this.card = card;
			this.position = position;
			setViewInfo();
			logVideoEvent(card.video, card.video.getTopic() == null ? "" : card.video.getTopic().cid, getCardRefer(), position);
		}
	}
	
	public void setViewInfo() {
		sizeView.setVisibility(View.GONE);
		selectStatusView.setVisibility(GONE);
		// default hide
		AvatarLoader.loadImage(card.video.imgUrl, thumbnailView);
		titleView.setText(card.video.title);
		
		// The card looks selected only in edit mode and only when selectedCards contains it.
		// Membership uses Card.equals.
		setSelectViewBg(keptActivity.editMode && keptActivity.selectedCards.contains(card));
		
		// The listener reads editMode when the click happens, so a mode switch needs no rebind.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!keptActivity.editMode) {
					playVideo();
				} else {
					toggleSelect();
				}
			}
		});
		
	}

	protected void setSelectViewBg(boolean selected) {
		if (selected) {
			selectStatusView.setVisibility(View.VISIBLE);
			cardView.setCardBackgroundColor(keptActivity.getResources().getColor(R.color.deep_green));
		} else {
			selectStatusView.setVisibility(View.GONE);
			cardView.setCardBackgroundColor(keptActivity.getResources().getColor(R.color.card_main_bg));
		}
	}

	protected void toggleSelect() {
		// Flips membership, then redraws from the set itself, so the look always matches the
		// host's selection. It then lets the host refresh its select-all button.
		if (keptActivity.selectedCards.contains(card)) {
			keptActivity.selectedCards.remove(card);
		} else {
			keptActivity.selectedCards.add(card);
		}
		
		setSelectViewBg(keptActivity.selectedCards.contains(card));
		
		keptActivity.updateSelectAllButton();
	}

	/**
	 * 播放vlog
	 */
	private void playVideo() {
		PlayActivity.launch(activity, card.video, position, getCardRefer());
	}
}
