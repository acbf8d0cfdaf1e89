/*
 * Home-screen card for one video that binds the thumbnail and title, logs the video on bind, and
 * launches PlayActivity when the inner CardView is tapped. Its width is fixed once in initViews at
 * 360:525 of the usable screen height.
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
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.LogUtils;
import unnamed.AvatarLoader;
import unnamed.ScreenUtils;

public class CardHomeVideoView extends AbstractCard<CardContent.Card> {

    private CardView cardView;
    private ImageView thumbnailView;
    private TextView titleView;

    public CardHomeVideoView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    /**
     * Shorter screen side minus the tab bar height and 21dp, e.g. 1080 - 150 - 63 = 867px; this is
     * the same formula as CardHomeMixView, so both get the same width.
     */
    private int getCardHeight() {
        return ScreenUtils.getMinSide(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.main_tab_height) -
                ScreenUtils.dp2px(activity, 21.0F);
    }

    private int getCardWidth() {
        return getCardHeight() * 360 / 525;
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_home_video, this);
        cardView = (CardView) findViewById(R.id.cv_card_view);
        thumbnailView = (ImageView) findViewById(R.id.sdv_video_list_thumbnail);
        titleView = (TextView) findViewById(R.id.tv_video_title);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = getCardWidth();
        setLayoutParams(lp);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // Cards without a video are ignored and keep their earlier binding.
        if (card != null && card.video != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = position;

            bindData();
            logVideoEvent(this.card.video, this.card.video.getTopic() == null ? "" : this.card.video.getTopic().cid, getCardRefer(), this.position);
        }
    }

    private void bindData() {
        AvatarLoader.loadImage(card.video.imgUrl, thumbnailView);
        titleView.setText(card.video.title);

        // The listener sits on the inner CardView, not on this view, so only taps on the CardView
        // start playback.
        cardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playVideo();
            }
        });
    }

    private void playVideo() {
        // Any exception from the launch is logged and swallowed, so a failed tap leaves the user
        // on this screen.
        try {
            PlayActivity.launch(activity, card.video, this.position, refer + "_v", referCid);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }
}
