package com.belvilor.android.general_child.widget.wqrecycler.holder;

import android.content.Context;
import android.view.View;

import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.AnalyticsAdapter;

/**
 * Holder whose item view is a card; binding hands the data to the card.
 */
public class CardViewHolder<T> extends AbsViewHolder {

    protected Context context;
    protected String pageTag;
    protected AnalyticsAdapter adapter;

    public CardViewHolder(Context context, String pageTag, View itemView, AnalyticsAdapter adapter) {
        super(itemView);
        this.context = context;
        this.pageTag = pageTag;
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public void bindData(T data, int position) {
        if (itemView instanceof AbstractCard) {
            ((AbstractCard<T>) itemView).setCardContent(data, position);
        }
    }
}
