/*
 * Shows a recommended video as a card with its thumbnail, title and play count, and starts
 * playback of that video when tapped. setCardContent skips cards without a video. Otherwise it
 * copies the refer cid and query from the adapter, stores the card and position, binds the views,
 * then logs a view event.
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
import unnamed.LogUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class CardSearchRecomVideoView extends AbstractCard<CardContent.Card> {
	private RoundedImageView thumbnailView;
    private TextView titleView;
	private TextView countView;

	public CardSearchRecomVideoView(Context context, String pageName) {
		super(context, pageName);
		initView();
	}

	private int getCardWidth() {
        // Uses the same sizing as the recommended playlist card. A 1920 px side with 135 px of
        // gaps gives (1920 - 135)*2/5 = 714 px.
        return (ScreenUtils.getMaxSide(activity) - ScreenUtils.dipToPx(activity,45.0f)) * 2 / 5;
    }

    private int getCardHeight() {
		// A 714 px width gives 714*180/462 = 278 px. This height is the only size set.
		return getCardWidth() * 180 / 462;
    }
    
  private void initView() {
      LayoutInflater.from(activity).inflate(R.layout.list_item_search_recom_video, this);
      thumbnailView =findViewById(R.id.sdv_video_list_thumbnail);
      titleView = findViewById(R.id.tv_video_title);
      countView = findViewById(R.id.tv_video_count);
      
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.height = getCardHeight();
      this.setLayoutParams(layoutParams);
  }

  /**
  * 设置卡片内容
  * @param card
  */
    @Override
    public void setCardContent(CardContent.Card card, int position) {
         // A card without a video leaves the view showing its previous content.
         if(card == null || card.video == null){
             return;
         }
  	    if (adapter != null) {
			setReferCid(adapter.getReferCid());
			setQuery(adapter.getQuery());
		}
         this.card = card;
         this.position = position;
         bindData();
		// A video with no topic is logged with an empty cid.
		logVideoEvent(card.video, card.video.getTopic() == null ? "" : card.video.getTopic().cid, getCardRefer(), position);
  }

  
  private void bindData() {
      String imgUrl = card.video.imgUrl;
      AvatarLoader.loadImage(imgUrl, thumbnailView);
      titleView.setText(card.video.title);
      
      // The text is the formatted watch count followed by a fixed suffix.
      countView.setText(ToastUtils.formatCount(card.video.watchCount) + "次播放");
      
      // The whole card is clickable, and each bind replaces the listener.
      setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
  }

	private void playVideo() {
		// Any exception from launching the player is logged through LogUtils instead of escaping
		// the click handler.
		try {
			PlayActivity.launch(activity, card.video, position, getCardRefer());
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}



}
