/*
 * Shows a video search result as a card with its thumbnail, title and play count. Tapping the
 * thumbnail starts playback with the search referCid and query. setCardContent skips cards without
 * a video. Otherwise it copies refer data from the adapter, stores the card and position, binds
 * the views and logs a view event.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.AvatarLoader;
import unnamed.LogUtils;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class CardSearchResultVideoView extends AbstractCard<CardContent.Card> {
    private ImageView thumbnailView;
    private TextView titleView;
	private TextView countView;

	public CardSearchResultVideoView(Context context, String pageName) {
		super(context, pageName);
		initView();
	}

	private int getCardWidth() {
        // Takes half the long side after 60 dp of gaps. A 1920 px side with 180 px of gaps gives
        // (1920 - 180)/2 = 870 px.
        return (ScreenUtils.getMaxSide(activity) - ScreenUtils.dipToPx(activity,60.0F))/2;
    }

    private int getCardHeight() {
		// An 870 px width gives 870*156/585 = 232 px as the only fixed size.
		return getCardWidth() * 156/ 585;
    }
    
    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_search_result_video, this);
        thumbnailView = findViewById(R.id.sdv_video_list_thumbnail);
        titleView = findViewById(R.id.tv_video_title);
        countView = findViewById(R.id.tv_video_count);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.height = getCardHeight();
        this.setLayoutParams(layoutParams);
    }

    /**
    * 设置卡片内容
    * @param card
    */
    @Override
    public void setCardContent(CardContent.Card card, int position) {
         // A card without a video leaves the view unchanged.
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
        AvatarLoader.loadImage(card.video.imgUrl, thumbnailView);
        titleView.setText(card.video.title);
        
        countView.setText(ToastUtils.formatCount(card.video.watchCount) + "次播放");
        // Only the thumbnail is clickable, and each bind replaces its listener.
        thumbnailView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
    }

    private void playVideo() {
		// Any exception from the launch is logged instead of escaping the click handler.
		try {
			PlayActivity.launch(activity, card.video, position, getCardRefer(), referCid, query);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

}
