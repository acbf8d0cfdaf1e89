/*
 * Playlist card for a BaseKeptActivity list that has an edit mode for multi-select. Binding draws
 * the image and name and sets the selected look from the activity's editMode and selectedCards. A
 * tap plays the playlist outside edit mode and otherwise toggles this card in selectedCards,
 * redraws its look and updates the activity's select-all button.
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

public class CardKeptBodanView extends AbstractCard<CardContent.Card> {

    public CardView cardView;
    public RoundedImageView thumbnailView;
    public TextView titleView;
    public TextView sizeView;
    public ImageView selectStatusView;

    /**
     * The activity cast to BaseKeptActivity in the constructor, so any other host throws
     * ClassCastException; it owns editMode and selectedCards.
     */
    BaseKeptActivity activity2;

    public CardKeptBodanView(Context context, String refer) {
        super(context, refer);
        activity2 = (BaseKeptActivity) activity;
        initViews();
    }

    /**
     * Half of the shorter screen side after 58dp, e.g. (1080 - 174) / 2 = 453 with 58dp = 174px.
     */
    private int getCardHeight() {
        return (ScreenUtils.getMinSide(activity) -
                ScreenUtils.dp2px(activity, 58.0F)) / 2;
    }

    /**
     * 453 * 410 / 250 = 742 after integer division.
     */
    private int getCardWidth() {
        return getCardHeight() * 410 / 250;
    }

    private void initViews() {
        LayoutInflater.from(activity2).inflate(R.layout.list_item_kept_bodan, this);
        cardView = (CardView) findViewById(R.id.cv_card_view);
        selectStatusView = (ImageView) findViewById(R.id.view_select_status);
        thumbnailView = (RoundedImageView) findViewById(R.id.sdv_video_list_thumbnail);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        sizeView = (TextView) findViewById(R.id.tv_video_size);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = getCardWidth();
        setLayoutParams(lp);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        if (card != null && card.playlist != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = position;

            setViewInfo();
            logPlaylistEvent(this.card.playlist, getCardRefer(), this.position);
        }
    }

    public void setViewInfo() {
        // The size text is always hidden for playlists.
        sizeView.setVisibility(GONE);
        selectStatusView.setVisibility(GONE);

        AvatarLoader.loadImage(card.playlist.image, thumbnailView);
        titleView.setText(card.playlist.name);

        // A card still in selectedCards is drawn unselected when edit mode is off.
        setSelectViewBg(activity2.editMode && activity2.selectedCards.contains(card));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is read at tap time, so switching modes needs no rebind to change what
                // a tap does.
                if (!activity2.editMode) {
                    playPlaylist();
                } else {
                    toggleSelect();
                }
            }
        });
    }

    /**
     * The check mark shows and the background turns deep green only while the card is selected.
     */
    protected void setSelectViewBg(boolean select) {
        if (select) {
            selectStatusView.setVisibility(VISIBLE);
            cardView.setCardBackgroundColor(activity2.getResources().getColor(R.color.deep_green));
        } else {
            selectStatusView.setVisibility(GONE);
            cardView.setCardBackgroundColor(activity2.getResources().getColor(R.color.card_main_bg));
        }
    }

    protected void toggleSelect() {
        if (activity2.selectedCards.contains(card)) {
            activity2.selectedCards.remove(card);
        } else {
            activity2.selectedCards.add(card);
        }
        // The look is recomputed from the collection rather than flipped, so it matches
        // selectedCards after the change.
        setSelectViewBg(activity2.selectedCards.contains(card));
        // Lets the activity refresh its select-all control after each change.
        activity2.updateSelectAllButton();
    }

    protected void playPlaylist() {
        PlayActivity.launch(activity, card.playlist, position, getCardRefer());
    }
}
