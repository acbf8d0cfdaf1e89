/*
 * Card that shows a video's thumbnail and title and opens the player when tapped. setCardContent
 * copies referCid and query from the adapter, stores the card and position, and binds the views.
 * Clicks launch PlayActivity with getCardRefer() as the source.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.LogUtils;
import unnamed.AvatarLoader;

public class CardCommonVideoView extends AbstractCard<CardContent.Card> implements
        View.OnClickListener {

    /**
     * 封面容器
     */
    public CardView cardView;
    /**
     * 封面
     */
    public ImageView thumbnail;
    /**
     * 标签
     */
    public ImageView tagView;
    /**
     * 标题
     */
    public TextView titleView;


    public CardCommonVideoView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_home_bodan,
                this);
        cardView = (CardView) findViewById(R.id.cv_card_view);
        thumbnail = (ImageView) findViewById(R.id.sdv_video_list_thumbnail);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        tagView = (ImageView) findViewById(R.id.iv_playlist_tag);
    }

    @Override
    public void setCardContent(CardContent.Card data, int position) {
        // Cards without a video are ignored, and the view keeps its previous content.
        if (data == null || data.video == null) {
            return;
        }

        // Without an adapter, referCid and query keep their earlier values.
        if (adapter != null) {
            setReferCid(adapter.getReferCid());
            setQuery(adapter.getQuery());
        }

        this.card = data;
        this.position = position;
        bindData();
    }

    private void bindData() {
        AvatarLoader.load(card.video.imgUrl,thumbnail);
        titleView.setText(card.video.title);
        // The tag icon is always hidden on this card.
        tagView.setVisibility(View.GONE);
        setOnClickListener(CardCommonVideoView.this);
    }

    @Override
    public void onClick(View v) {
        // A launch failure is logged instead of propagating out of the click.
        try {
            PlayActivity.launch(activity, card.video, position,
                    getCardRefer());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
