/*
 * Placeholder card that inflates an empty layout and binds no data; setCardContent only copies the
 * adapter's refer cid and query and ignores the card and position passed in.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;

public class CardEmptyView extends AbstractCard<CardContent.Card> {

    public CardEmptyView(Context context, String refer) {
        super(context, refer);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_card_empty, this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        if (adapter != null) {
            setReferCid(adapter.getReferCid());
            setQuery(adapter.getQuery());
        }
    }
}
