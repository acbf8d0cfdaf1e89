/*
 * Shortcut panel with five tiles: four open other screens with this card's refer, and the manager
 * tile is forwarded to a listener supplied by the caller. Each bind refreshes a badge with the
 * pending count from ProductMsgFetcher.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.DownloadActivity;
import com.belvilor.android.general_child.ui.FavoriteActivity;
import com.belvilor.android.general_child.ui.HistoryActivity;

import unnamed.ProductMsgFetcher;

public class CardKeptTopicView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    private TextView toyNumView;

    /**
     * Only the manager tile uses it; the AttributeSet constructor leaves it null, so that tile
     * then does nothing.
     */
    private View.OnClickListener clickListener;

    public CardKeptTopicView(Context context, String refer, View.OnClickListener listener) {
        super(context, refer);
        clickListener = listener;
        initViews();
    }

    public CardKeptTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.view_card_kept_topic, this);
        toyNumView = (TextView) findViewById(R.id.tv_toy_num);
        findViewById(R.id.layout_toy_store).setOnClickListener(this);
        findViewById(R.id.layout_download).setOnClickListener(this);
        findViewById(R.id.layout_favor).setOnClickListener(this);
        findViewById(R.id.layout_manager).setOnClickListener(this);
        findViewById(R.id.layout_history).setOnClickListener(this);

        // Width wraps the tiles and height fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        if (adapter != null) {
            setReferCid(adapter.getReferCid());
            setQuery(adapter.getQuery());
        }
        // The card and position are ignored; only the badge is refreshed.
        setToyNum(ProductMsgFetcher.getPendingCount());
    }

    /**
     * Zero or a negative count hides the badge; 1 to 98 show the number, and 99 or more show
     * "99+", e.g. 5 gives "5" and 99 gives "99+".
     */
    public void setToyNum(int num) {
        if (num <= 0) {
            toyNumView.setVisibility(GONE);
        } else {
            toyNumView.setText(num >= 99 ? "99+" : String.valueOf(num));
            toyNumView.setVisibility(VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // Clicks from views with other ids fall through the switch and are ignored.
        switch (v.getId()) {
            case R.id.layout_toy_store:
                UserMarketActivity.start(activity, getCardRefer());
                break;
            case R.id.layout_download:
                DownloadActivity.startFromSource(activity, getCardRefer());
                break;
            case R.id.layout_favor:
                FavoriteActivity.start(activity, getCardRefer());
                break;
            case R.id.layout_manager:
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
            case R.id.layout_history:
                HistoryActivity.start(activity, getCardRefer());
                break;
        }
    }
}
