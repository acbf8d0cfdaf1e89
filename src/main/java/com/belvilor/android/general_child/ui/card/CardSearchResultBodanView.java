/*
 * Shows a playlist search result as a card with an image, name and play count. Tapping the
 * thumbnail opens the player on the playlist, passing the search referCid and query along.
 * setCardContent skips cards without a playlist. Otherwise it copies refer data from the adapter,
 * binds the views and logs a playlist event.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.AvatarLoader;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class CardSearchResultBodanView extends AbstractCard<CardContent.Card> {
    private ImageView thumbnailView;
    private TextView titleView;
	private TextView countView;

	public CardSearchResultBodanView(Context context, String pageName) {
		super(context, pageName);
		initView();
	}

	private int getCardWidth() {
        // Takes half the long side after 60 dp of gaps. A 1920 px side with 180 px of gaps gives
        // (1920 - 180)/2 = 870 px.
        return (ScreenUtils.getMaxSide(activity) - ScreenUtils.dipToPx(activity,60.0F))/2;
    }

    private int getCardHeight() {
		// Height keeps a 156:585 ratio to the width. An 870 px width gives 870*156/585 = 232 px,
		// the only size set.
		return getCardWidth() * 156/ 585;
    }
    
    private void initView() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_search_result_bodan, this);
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
         if(card == null || card.playlist == null){
             return;
         }
  	    // Copied before launch, because playPlaylist passes referCid and query to the player.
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
        AvatarLoader.loadImage(getImageUrl(), thumbnailView);
        titleView.setText(card.playlist.name);
        
        countView.setText(ToastUtils.formatCount(card.playlist.watchCount) + "次播放");
  
        // Only the thumbnail reacts to taps; the title and count do not.
        thumbnailView.setOnClickListener(v -> playPlaylist());
    }

    /**
     * Uses the playlist image when it is non-empty. Otherwise it uses the first video's image when
     * the list is non-empty. Failing both, it returns an empty string.
     */
    private String getImageUrl() {
    	if (StringUtils.isNotEmpty(card.playlist.image)) {
    		return card.playlist.image;
		} else if (!ToastUtils.isEmpty(card.playlist.videos)) {
			return card.playlist.videos.get(0).imgUrl;
		}
    	return "";
	}

	/**
	 * Unlike the recommended cards, this launch also forwards the search referCid and query.
	 */
	private void playPlaylist() {
		PlayActivity.launch(activity, card.playlist, position, getCardRefer(), referCid, query);
	}
}
