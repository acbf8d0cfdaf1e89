/*
 * Shows CardContent.Card items as card views inside the header and footer adapter.
 * getDataItemViewType maps each card's ct string to a positive type code. createDataView builds a
 * card class chosen by that code and, for some codes, also by pageTag. Every data row gets a
 * CardViewHolder, whose bindData receives the card and its data position. Which optional
 * collaborators a card receives depends on the constructor used and on whether the listener
 * setters ran before that card was created.
 */
package com.belvilor.android.general_child.widget.wqrecycler.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.view.CardConversationView;
import com.belvilor.android.general_child.im.view.CardFindFriendView;
import com.belvilor.android.general_child.im.view.CardImChatView;
import com.belvilor.android.general_child.market.card.CardMarketProductView;
import com.belvilor.android.general_child.market.card.CardProductGradeView;
import com.belvilor.android.general_child.market.card.CardProductOrderView;
import com.belvilor.android.general_child.market.card.CardProductView;
import com.belvilor.android.general_child.travel.card.CardTravelPhotoView;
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
import com.belvilor.android.general_child.ui.card.CardSpineView;
import com.belvilor.android.general_child.ui.card.CardTopicView;
import com.belvilor.android.general_child.ui.card.CardVoiceBodanView;
import com.belvilor.android.general_child.ui.card.CardVoiceVideoView;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.widget.wqrecycler.holder.AbsViewHolder;
import com.belvilor.android.general_child.widget.wqrecycler.holder.CardViewHolder;

import unnamed.ToastUtils;
import unnamed.StringUtils;
import unnamed.CardItemListener;
import unnamed.ProductActionListener;

public class HomeRecAdapter extends HFRecAdapter<CardContent.Card> {

    /**
     * All codes are positive, as HFRecAdapter requires of data types. TYPE_DEFAULT has no case in
     * createDataView, so it ends up as a CardEmptyView.
     */
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_BODAN = 3;
    private static final int TYPE_MIX = 4;
    private static final int TYPE_KEPT = 5;
    private static final int TYPE_TOPIC = 6;
    private static final int TYPE_OP = 7;//运营位
    private static final int TYPE_PRODUCT = 8;//商品
    private static final int TYPE_ORDER = 9;//订单
    private static final int TYPE_SPINE = 10;
    private static final int TYPE_TRAVEL_PHOTO = 11;
    private static final int TYPE_IM_VOICE = 12;
    private static final int TYPE_MSG_RECORD = 13;//消息记录列表
    private static final int TYPE_MSG_CONVERSATION = 14;//会话列表
    /**
     * The most recently created kept-topic and spine cards, or null until one has been created.
     */
    private CardKeptTopicView keptTopicView;
    private CardSpineView spineView;
    /**
     * Read only when a kept card is created, so a later setClickListener reaches only cards
     * created after that call.
     */
    private View.OnClickListener clickListener;
    protected ProductActionListener marketListener;
    protected CardItemListener downloadListener;
    private HomeRecomFragment homeFragment;

    /**
     * Leaves homeFragment and downloadListener null; each of the other two constructors sets one
     * of them.
     */
    public HomeRecAdapter(Context context, String pageTag) {
        super(context, pageTag);
    }
    public HomeRecAdapter(Context context, String pageTag, HomeRecomFragment homeFragment) {
        super(context, pageTag);
        this.homeFragment = homeFragment;
    }

    public HomeRecAdapter(Context context, String pageTag, CardItemListener l) {
        super(context, pageTag);
        this.downloadListener = l;
    }

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setMarketListener(ProductActionListener l) {
        this.marketListener = l;
    }

    public CardKeptTopicView getKeptTopicView() {
        return keptTopicView;
    }

    public CardSpineView getSpineView() {
        return spineView;
    }

    @Override
    public int getDataItemViewType(int position) {
        // When ToastUtils.isEmpty reports the list as empty, TYPE_DEFAULT is returned without
        // indexing into the list.
        if (ToastUtils.isEmpty(getItems())) {
            return TYPE_DEFAULT;
        }
        // position is a data index, already shifted past the headers by HFRecAdapter.
        CardContent.Card card = getItems().get(position);
        // Comparing from the literal keeps a null ct from throwing; a null or unknown ct falls
        // through to TYPE_DEFAULT.
        if ("v".equals(card.ct)) {
            return TYPE_VIDEO;
        } else if ("bodan".equals(card.ct) || "q".equals(card.ct)) {
            return TYPE_BODAN;
        } else if ("card_mix".equals(card.ct)) {
            return TYPE_MIX;
        } else if ("kept".equals(card.ct)) {
            return TYPE_KEPT;
        } else if ("topic".equals(card.ct)) {
            return TYPE_TOPIC;
        } else if ("op".equals(card.ct)) {
            return TYPE_OP;
        } else if ("product".equals(card.ct)) {
            return TYPE_PRODUCT;
        } else if ("order".equals(card.ct)) {
            return TYPE_ORDER;
        } else if ("spine".equals(card.ct)) {
            return TYPE_SPINE;
        } else if ("xw_card".equals(card.ct)) {
            return TYPE_TRAVEL_PHOTO;
        } else if ("im_voice".equals(card.ct)) {
            return TYPE_IM_VOICE;
        } else if ("msg_record".equals(card.ct)) {
            return TYPE_MSG_RECORD;
        } else if ("msg_conversation".equals(card.ct)) {
            return TYPE_MSG_CONVERSATION;
        } else {
            return TYPE_DEFAULT;
        }
    }

    @Override
    public View createDataView(ViewGroup parent, int viewType) {
        AbstractCard card;
        switch (viewType) {
            case TYPE_VIDEO:
                // Any tag beginning with phome gets the home video card. Tags with no matching
                // branch leave card null, and it falls back to the empty card below.
                if (StringUtils.isNotEmpty(pageTag) && pageTag.startsWith("phome")) {
                    card = new CardHomeVideoView(context, pageTag);
                } else if ("pplayb".equals(pageTag)) {
                    // On the pplayb page the card depends on the constructor used: with a
                    // CardItemListener it is CardPlayVideoView, otherwise CardPlayDownView.
                    if (downloadListener != null) {
                        card = new CardPlayVideoView(context, pageTag, downloadListener);
                    } else {
                        card = new CardPlayDownView(context, pageTag);
                    }
                } else if ("psearch_v".equals(pageTag)) {
                    card = new CardSearchRecomVideoView(context, pageTag);
                } else if ("psresult_all".equals(pageTag)) {
                    card = new CardSearchResultVideoView(context, pageTag);
                } else if ("voice_result".equals(pageTag)) {
                    card = new CardVoiceVideoView(context, pageTag);
                } else {
                    card = null;
                }
                break;
            case TYPE_BODAN:
                if (StringUtils.isNotEmpty(pageTag) && pageTag.startsWith("phome")) {
                    card = new CardHomeBodanView(context, pageTag);
                } else if ("psearch_v".equals(pageTag)) {
                    card = new CardSearchRecomBodanView(context, pageTag);
                } else if ("psresult_all".equals(pageTag)) {
                    card = new CardSearchResultBodanView(context, pageTag);
                } else if ("voice_result".equals(pageTag)) {
                    card = new CardVoiceBodanView(context, pageTag);
                } else {
                    card = null;
                }
                break;
            case TYPE_MIX:
                card = new CardHomeMixView(context, pageTag);
                break;
            case TYPE_KEPT:
                // The new card is also stored in keptTopicView, replacing any earlier one, so
                // getKeptTopicView returns the last kept card created.
                card = keptTopicView = new CardKeptTopicView(context, pageTag, clickListener);
                break;
            case TYPE_TOPIC:
                // homeFragment is null unless the constructor taking a HomeRecomFragment was used.
                card = new CardTopicView(context, pageTag, homeFragment);
                break;
            case TYPE_OP:
                card = new CardBannerView(context, pageTag, homeFragment);
                break;
            case TYPE_PRODUCT:
                // Product cards vary by page. The evaluation page gets the grade card, while cart
                // and every other page get a card wired to marketListener, which is null if
                // setMarketListener has not run.
                if ("evaluation".equals(pageTag)) {//选择要评价的商品卡片
                    card = new CardProductGradeView(context, pageTag);
                } else if ("cart".equals(pageTag)) {
                    card = new CardProductView(context, pageTag,marketListener);
                } else {
                    card = new CardMarketProductView(context, pageTag,marketListener);
                }
                break;
            case TYPE_ORDER:
                card = new CardProductOrderView(context, pageTag);
                break;
            case TYPE_SPINE:
                // As with the kept card, spineView tracks the latest spine card created.
                card = spineView = new CardSpineView(context, pageTag);
                break;
            case TYPE_TRAVEL_PHOTO:
                card = new CardTravelPhotoView(context, pageTag);
                break;
            case TYPE_IM_VOICE://发现页面
                card = new CardFindFriendView(context, pageTag);
                break;
            case TYPE_MSG_RECORD://消息列表页面
                card = new CardConversationView(context, pageTag);
                break;
            case TYPE_MSG_CONVERSATION://动态消息列表页面
                card = new CardImChatView(context, pageTag);
                break;
            default:
                card = null;
                break;
        }
        // Unknown types, and pages with no matching card, get CardEmptyView, so a non-null view is
        // returned. Trace: a card with ct "abc" gets TYPE_DEFAULT, hits the default case with card
        // null, and is replaced here.
        if (card == null) {
            card = new CardEmptyView(context, pageTag);
        }
        // Every card gets a reference back to this adapter.
        card.adapter = this;
        return card;
    }

    @Override
    public AbsViewHolder createDataHolder(View v, int viewType) {
        // Every data view type shares CardViewHolder; the card class alone determines the layout.
        return new CardViewHolder<>(context, pageTag, v, this);
    }

    @Override
    public void bindDataHolder(AbsViewHolder holder, CardContent.Card card, int position) {
        // Only CardViewHolder rows are bound; any other holder is left as created.
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardHolder = (CardViewHolder) holder;
            cardHolder.bindData(card, position);
        }
    }

}
