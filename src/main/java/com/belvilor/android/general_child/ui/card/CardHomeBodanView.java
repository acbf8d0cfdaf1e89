/*
 * Home-screen playlist card that shows the playlist image and name, logs the playlist on bind and
 * launches PlayActivity for it on tap. Its width is set once in initViews from the screen size and
 * the tab bar height.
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
import unnamed.ScreenUtils;

public class CardHomeBodanView extends AbstractCard<CardContent.Card> {

    private ImageView thumbnailView;
    private TextView titleView;

    public CardHomeBodanView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    /**
     * Half of the shorter screen side after the tab bar height and a 21dp margin; for example
     * 1080px, a 150px tab bar and 21dp = 63px give (1080 - 150 - 63) / 2 = 433.
     */
    private int getCardHeight() {
        return (ScreenUtils.getMinSide(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.main_tab_height) -
                ScreenUtils.dp2px(activity, 21.0F)) / 2;
    }

    /**
     * Multiplying before dividing keeps integer precision: 433 * 360 / 260 = 599.
     */
    private int getCardWidth() {
        return getCardHeight() * 360 / 260;
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_home_bodan, this);
        thumbnailView = (ImageView) findViewById(R.id.sdv_video_list_thumbnail);
        titleView = (TextView) findViewById(R.id.tv_video_title);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = getCardWidth();
        setLayoutParams(lp);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // Cards without a playlist are ignored, keeping the previous binding.
        if (card != null && card.playlist != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = position;

            bindData();
            logPlaylistEvent(this.card.playlist, getCardRefer(), this.position);
        }
    }

    private void bindData() {
        AvatarLoader.loadImage(card.playlist.image, thumbnailView);
        titleView.setText(card.playlist.name);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPlaylist();
            }
        });
    }

    private void playPlaylist() {
        // Unlike the log call, the launch uses refer with a _bodan suffix and passes the adapter's
        // query.
        PlayActivity.launch(activity, card.playlist, position, refer + "_bodan", referCid, query);
    }
}
