/*
 * Home-screen card that stacks two sub-cards taken from the first two entries of card.cards, each
 * drawn as a playlist when its ct is "bodan" or as a video when it is "v". Each half binds its
 * image, title, click listener and log event on its own. Taps launch PlayActivity with refer
 * suffixed by the sub-card type. Only the top half can show the playlist tag, and the width is
 * derived once at construction from the screen size.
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

import unnamed.AvatarLoader;
import unnamed.ToastUtils;
import unnamed.ScreenUtils;
import unnamed.StringUtils;

public class CardHomeMixView extends AbstractCard<CardContent.Card> {

    private CardView topCardView;
    private ImageView topThumbnail;
    private TextView topTitleView;
    private ImageView topTagView;

    private CardView bottomCardView;
    private ImageView bottomThumbnail;
    private TextView bottomTitleView;
    private ImageView bottomTagView;

    public CardHomeMixView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    /**
     * Full usable height: shorter screen side less the tab bar and 21dp, e.g. 1080 - 150 - 63 =
     * 867px.
     */
    private int getCardHeight() {
        return ScreenUtils.getMinSide(activity) -
                activity.getResources().getDimensionPixelSize(R.dimen.main_tab_height) -
                ScreenUtils.dp2px(activity, 21.0F);
    }

    /**
     * Width keeps a 360:525 shape, e.g. 867 * 360 / 525 = 594 after integer division.
     */
    private int getCardWidth() {
        return getCardHeight() * 360 / 525;
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_card_mixvb, this);

        topCardView = (CardView) findViewById(R.id.cv_card_view_top);
        topThumbnail = (ImageView) findViewById(R.id.sdv_video_list_thumbnail_top);
        topTitleView = (TextView) findViewById(R.id.tv_video_title_top);
        topTagView = (ImageView) findViewById(R.id.iv_playlist_tag_top);

        bottomCardView = (CardView) findViewById(R.id.cv_card_view_bottom);
        bottomThumbnail = (ImageView) findViewById(R.id.sdv_video_list_thumbnail_bottom);
        bottomTitleView = (TextView) findViewById(R.id.tv_video_title_bottom);
        bottomTagView = (ImageView) findViewById(R.id.iv_playlist_tag_bottom);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.width = getCardWidth();
        setLayoutParams(lp);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // A null card or an empty card list skips binding entirely, leaving the previous sub-cards
        // in place.
        if (card != null && !ToastUtils.isEmpty(card.cards)) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = position;

            bindCards();
        }
    }

    private void bindCards() {
        // Both tags are hidden first; only a top playlist turns its tag back on, so the bottom tag
        // stays hidden after every bind.
        topTagView.setVisibility(GONE);
        bottomTagView.setVisibility(GONE);

        // A null entry, an empty or unknown ct, or a missing playlist or video leaves that half
        // with its earlier image, title and listener.
        final CardContent.Card topCard = card.cards.get(0);
        if (topCard != null && StringUtils.isNotEmpty(topCard.ct)) {
            if ("bodan".equals(topCard.ct)) {
                if (topCard.playlist != null) {
                    AvatarLoader.loadImage(topCard.playlist.image, topThumbnail);
                    topTitleView.setText(topCard.playlist.name);
                    topTagView.setVisibility(VISIBLE);
                    topCardView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playPlaylist(topCard);
                        }
                    });
                    // Sub-cards log with refer plus the type suffix rather than getCardRefer, and
                    // both use the outer card's position.
                    logPlaylistEvent(topCard.playlist, refer + "_bodan", position);
                }
            } else if ("v".equals(topCard.ct)) {
                if (topCard.video != null) {
                    AvatarLoader.loadImage(topCard.video.imgUrl, topThumbnail);
                    topTitleView.setText(topCard.video.title);
                    topCardView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(topCard);
                        }
                    });
                    // The topic cid defaults to empty when the video has no topic.
                    logVideoEvent(topCard.video, topCard.video.getTopic() == null ? "" : topCard.video.getTopic().cid, refer + "_v", position);
                }
            }
        }

        // The bottom half is bound only when a second entry exists; with one entry it keeps
        // whatever it showed before.
        if (card.cards.size() > 1) {
            final CardContent.Card bottomCard = card.cards.get(1);
            if (bottomCard != null && StringUtils.isNotEmpty(bottomCard.ct)) {
                if ("bodan".equals(bottomCard.ct)) {
                    if (bottomCard.playlist != null) {
                        AvatarLoader.loadImage(bottomCard.playlist.image, bottomThumbnail);
                        bottomTitleView.setText(bottomCard.playlist.name);
                        bottomCardView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playPlaylist(bottomCard);
                            }
                        });
                        logPlaylistEvent(bottomCard.playlist, refer + "_bodan", position);
                    }
                } else if ("v".equals(bottomCard.ct)) {
                    if (bottomCard.video != null) {
                        AvatarLoader.loadImage(bottomCard.video.imgUrl, bottomThumbnail);
                        bottomTitleView.setText(bottomCard.video.title);
                        bottomCardView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playVideo(bottomCard);
                            }
                        });
                        logVideoEvent(bottomCard.video, bottomCard.video.getTopic() == null ? "" : bottomCard.video.getTopic().cid, refer + "_v", position);
                    }
                }
            }
        }
    }

    /**
     * Video taps pass refer with _v and the referCid, with no query argument.
     */
    private void playVideo(CardContent.Card card) {
        PlayActivity.launch(activity, card.video, position, refer + "_v", referCid);
    }

    /**
     * Playlist taps pass an empty query, unlike CardHomeBodanView, which passes the adapter's
     * query.
     */
    private void playPlaylist(CardContent.Card card) {
        PlayActivity.launch(activity, card.playlist, position, refer + "_bodan", referCid, "");
    }
}
