/*
 * Builds a card view for each item of the home recommendation list and of other lists that reuse
 * this adapter with a different pageTag. getItemViewType turns each card's ct string into one of
 * seven type codes, and inflateItemView turns that code, together with pageTag, into a concrete
 * card view, falling back to CardEmptyView when no branch matches. Every view is wrapped in a
 * BaseCardViewHolder, which onBindViewHolder then gives the card and its position. The constructor
 * used decides whether clickListener or fragment is set; whichever is not set stays null.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.CardContent.Card;
import com.belvilor.android.general_child.holder.AbsViewHolder;
import com.belvilor.android.general_child.holder.BaseCardViewHolder;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.ui.card.CardBannerView;
import com.belvilor.android.general_child.ui.card.CardEmptyView;
import com.belvilor.android.general_child.ui.card.CardHomeBodanView;
import com.belvilor.android.general_child.ui.card.CardHomeMixView;
import com.belvilor.android.general_child.ui.card.CardHomeVideoView;
import com.belvilor.android.general_child.ui.card.CardKeptTopicView;
import com.belvilor.android.general_child.ui.card.CardPlayDownView;
import com.belvilor.android.general_child.ui.card.CardPlayVideoView;
import com.belvilor.android.general_child.ui.card.CardSearchRecomBodanView;
import com.belvilor.android.general_child.ui.card.CardSearchRecomVideoView;
import com.belvilor.android.general_child.ui.card.CardSearchResultBodanView;
import com.belvilor.android.general_child.ui.card.CardSearchResultVideoView;
import com.belvilor.android.general_child.ui.card.CardTopicView;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;

import unnamed.ToastUtils;
import unnamed.StringUtils;

/**
 * Home页推荐的Adapter
 */
public class HomeRecyclerAdapter extends AbsRecyclerVideoAdapter<CardContent.Card> {
    /**
     * Returned for an unknown ct or an empty list; inflateItemView has no branch for it, so such
     * rows get CardEmptyView.
     */
    private static final int TYPE_UNKNOWN = 0;

    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_BODAN = 2;
    private static final int TYPE_MIX = 3;
    private static final int TYPE_KEPT = 4;

    private static final int TYPE_TOPIC = 5;
    private static final int TYPE_BANNER = 6;

    private OnCardClickListener clickListener;

    private HomeRecomFragment fragment;

    public HomeRecyclerAdapter(Context context, String listCatagory) {
        super(context, listCatagory);
    }

    public HomeRecyclerAdapter(Context context, String listCatagory, OnCardClickListener listener) {
        super(context, listCatagory);
        this.clickListener = listener;
    }

    public HomeRecyclerAdapter(Context context, String pageTag, HomeRecomFragment fragment) {
        super(context, pageTag);
        this.fragment = fragment;
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        AbstractCard<CardContent.Card> item = null;
        // Video rows depend on the page: any tag starting with "phome" gets the home card, the
        // three exact tags below get their own cards, and any other tag leaves item null.
        if (viewType == TYPE_VIDEO) {
            if (StringUtils.isNotEmpty(pageTag) && pageTag.startsWith("phome")) {
                item = new CardHomeVideoView(context, pageTag);
            } else if ("pplayb".equals(pageTag)) {
                // On "pplayb" the click listener, set only by the second constructor, chooses the
                // clickable play card; without it CardPlayDownView is used.
                if (clickListener != null) {
                    item = new CardPlayVideoView(context, pageTag, clickListener);
                } else {
                    item = new CardPlayDownView(context, pageTag);
                }
            } else if ("psearch_v".equals(pageTag)) {
                item = new CardSearchRecomVideoView(context, pageTag);
            } else if ("psresult_all".equals(pageTag)) {
                item = new CardSearchResultVideoView(context, pageTag);
            }
        } else if (viewType == TYPE_BODAN) {
            // Example: ct "q" gives TYPE_BODAN; with pageTag "phome_x" that yields
            // CardHomeBodanView, while with "pplayb" no branch matches and the row falls back to
            // CardEmptyView.
            if (StringUtils.isNotEmpty(pageTag) && pageTag.startsWith("phome")) {
                item = new CardHomeBodanView(context, pageTag);
            } else if ("psearch_v".equals(pageTag)) {
                item = new CardSearchRecomBodanView(context, pageTag);
            } else if ("psresult_all".equals(pageTag)) {
                item = new CardSearchResultBodanView(context, pageTag);
            }
        } else if (viewType == TYPE_MIX) {
            item = new CardHomeMixView(context, pageTag);
        } else if (viewType == TYPE_KEPT) {
            item = new CardKeptTopicView(context, pageTag);
        } else if (viewType == TYPE_TOPIC) {
            // fragment is set only by the third constructor, so topic and banner cards receive
            // null when the adapter was built another way.
            item = new CardTopicView(context, pageTag, fragment);
        }else if(viewType == TYPE_BANNER){
            item = new CardBannerView(context, pageTag, fragment);
        }
        return item == null ? new CardEmptyView(context, pageTag) : item;
    }


    @Override
    public AbsViewHolder newHolder(View itemView, int viewType) {
        // viewType is ignored because every row uses the same holder class and the view chosen in
        // inflateItemView carries the difference; the adapter passes itself to the holder.
        return new BaseCardViewHolder<Card>(context, pageTag, itemView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding when ToastUtils.isEmpty reports no items; the cast holds because newHolder
        // only ever creates BaseCardViewHolder.
        if (!ToastUtils.isEmpty(getItems())) {
            Card item = getItems().get(position);
            ((BaseCardViewHolder) holder).bindCard(item, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_UNKNOWN;
        if (ToastUtils.isEmpty(getItems())) {
            type = TYPE_UNKNOWN;
        } else {
            Card item = getItems().get(position);
            // The literal is the receiver of equals, so a null ct matches nothing and the row
            // stays TYPE_UNKNOWN.
            if ("v".equals(item.ct)) {
                type = TYPE_VIDEO;
            } else if ("bodan".equals(item.ct) || "q".equals(item.ct)) {
                type = TYPE_BODAN;
            } else if ("card_mix".equals(item.ct)) {
                type = TYPE_MIX;
            } else if ("kept".equals(item.ct)) {
                type = TYPE_KEPT;
            } else if ("topic".equals(item.ct)) {
                type = TYPE_TOPIC;
            }else if("op".equals(item.ct)){
                type = TYPE_BANNER;
            }
        }
        return type;
    }

    /**
     * Supplied through the second constructor; this class only hands it to CardPlayVideoView and
     * calls none of its methods itself.
     */
    public interface OnCardClickListener {
        void onCardClick(View view, int viewType, Card item);
    }

}
