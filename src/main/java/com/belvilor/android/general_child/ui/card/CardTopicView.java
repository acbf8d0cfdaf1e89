/*
 * Card holding a vertical RecyclerView of topic items that switches the HomeRecomFragment's
 * current topic. setCardContent copies the outer adapter's refer cid and query, then clears and
 * refills the inner TopicAdapter from the card's topics. Each TopicItemView sends its click to
 * itemClickListener, which sets the fragment's cid and then redraws every item so each can
 * re-check whether it is the selected one.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HFRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.holder.AbsViewHolder;
import com.belvilor.android.general_child.widget.wqrecycler.holder.CardViewHolder;

import unnamed.ToastUtils;

public class CardTopicView extends AbstractCard<CardContent.Card> {
    private HomeRecomFragment fragment;
    private RecyclerView topicListView;
    private TopicAdapter topicAdapter;

    /**
     * Clicks are ignored while the fragment is loading; with no fragment, the items are still
     * redrawn but no cid is set.
     */
    TopicClickListener itemClickListener = new TopicClickListener() {
        @Override
        public void onTopicClick(View v, String cid) {
            if (CardTopicView.this.fragment != null) {
                if (CardTopicView.this.fragment.loading) {
                    return;
                }
                CardTopicView.this.fragment.setCid(cid);
            }
            if (CardTopicView.this.topicAdapter != null) {
                CardTopicView.this.topicAdapter.notifyAllChanged();
            }
        }
    };

    public CardTopicView(Context context, String refer, HomeRecomFragment fragment) {
        super(context, refer);
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.view_card_topic, this);

        topicListView = (RecyclerView) findViewById(R.id.topic_list_view);
        topicListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        topicAdapter = new TopicAdapter(activity, refer, itemClickListener);
        topicListView.setAdapter(topicAdapter);

        // The width wraps the list and the height fills the parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setCardContent(CardContent.Card c, int position) {
        // A null card leaves the previous topics in place.
        if (c != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = c;
            // Cleared before binding so a reused card does not keep the previous card's topics.
            topicAdapter.clearItems();
            bindTopics();
        }
    }

    private void bindTopics() {
        // Topics are added when the card type is "topic" or when ToastUtils.isEmpty reports the
        // list as not empty.
        if ("topic".equals(card.ct) || !ToastUtils.isEmpty(card.topics)) {
            topicAdapter.addItems(card.topics);
        }
    }

    class TopicAdapter extends HFRecAdapter<Topic> {
        TopicClickListener listener;

        public TopicAdapter(Context context, String pageTag, TopicClickListener listener) {
            super(context, pageTag);
            this.listener = listener;
        }

        @Override
        public int getDataItemViewType(int position) {
            // Every data row uses the same view type, 1.
            return 1;
        }

        @Override
        public View createDataView(ViewGroup parent, int type) {
            // Each row gets the shared fragment and click listener, so it can compare its cid with
            // the fragment's current one and report clicks.
            return new TopicItemView(context, fragment, pageTag, listener);
        }

        @Override
        public AbsViewHolder createDataHolder(View view, int type) {
            return new CardViewHolder<Topic>(context, pageTag, view, this);
        }

        @Override
        public void bindDataHolder(AbsViewHolder holder, Topic model, int position) {
            // Holders that are not a CardViewHolder are left unbound.
            if (holder instanceof CardViewHolder) {
                ((CardViewHolder) holder).bindData(model, position);
            }
        }
    }

    public static interface TopicClickListener {
        void onTopicClick(View v, String cid);
    }
}
