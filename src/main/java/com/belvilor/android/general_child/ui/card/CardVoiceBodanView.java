/*
 * Search-result card for a playlist: it shows the playlist's thumbnail and opens the player on
 * tap. Binding ignores cards without a playlist, copies the refer cid and query from the adapter,
 * and logs a playlist event on each bind.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.AvatarLoader;
import unnamed.LogUtils;
import unnamed.ScreenUtils;

public class CardVoiceBodanView extends AbstractCard<CardContent.Card> {
    private ImageView thumbnailView;

    public CardVoiceBodanView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    // 首页卡片高度宽度
    private int getCardHeight() {
        // Height keeps a 290:163 ratio to the width; for a width of 829 px, it is 829 * 163 / 290
        // = 465 px.
        return  getCardWidth() * 163 / 290;
    }

    // 首页卡片高度宽度
    private int getCardWidth() {
        // Half of the longer side minus 87 dp: 1920 px at density 3 gives (1920 - 261) / 2 = 829
        // px.
        return  (ScreenUtils.getMaxSide(activity) - ScreenUtils.dpToPx(activity, 87f)) / 2;
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_search_voice_bodan, this);

        thumbnailView = (ImageView) findViewById(R.id.sdv_bodan_list_thumbnail);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the height is set; the width stays MATCH_PARENT.
        lp.height = getCardHeight();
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
            bindThumbnail();
            logPlaylistEvent(this.card.playlist, getCardRefer(), this.position);
        }
    }

    private void bindThumbnail() {
        AvatarLoader.load(card.playlist.image, thumbnailView);
        thumbnailView.setOnClickListener(v -> openPlayer());
    }

    private void openPlayer() {
        // An exception from the launch is logged, and the tap then does nothing.
        try {
            PlayActivity.launch(activity, card.playlist, position, getCardRefer(), referCid, query);
        } catch (Exception e) {
            LogUtils.log(e);
        }
    }

}
