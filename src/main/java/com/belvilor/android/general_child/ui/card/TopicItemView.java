/*
 * One row in the topic list: it shows a topic's name and icon and marks whether that topic is the
 * fragment's current one. setCardContent stores the topic and position and calls setViewInfo,
 * which the parent list runs again after each selection through notifyAllChanged. Clicks pass the
 * topic cid to the listener supplied by CardTopicView.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import unnamed.AvatarLoader;
import unnamed.AppUrls;

public class TopicItemView extends AbstractCard<Topic> implements View.OnClickListener {
    Topic topic;
    public int topicPosition;
    RelativeLayout picContainer;
    CircleImageView picView, transView;
    TextView nameView;
    HomeRecomFragment fragment;
    private CardTopicView.TopicClickListener clickListener;

    public TopicItemView(Context context, HomeRecomFragment fragment, String refer, CardTopicView.TopicClickListener listener) {
        super(context, refer);
        this.fragment = fragment;
        this.clickListener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_topic, this);

        nameView = (TextView) findViewById(R.id.tv_topic_name);
        picContainer = (RelativeLayout) findViewById(R.id.rlayout_topic_pic);
        picView = (CircleImageView) findViewById(R.id.cir_topic_pic);
        transView = (CircleImageView) findViewById(R.id.civ_trans_view);
    }

    @Override
    public void setCardContent(Topic c, int position) {
        if (c != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.topic = c;
            this.topicPosition = position;
            setViewInfo();
        }
    }

    public void setViewInfo() {
        // The row starts from the unselected look, and the selection check below then sets the
        // final color and overlay.
        transView.setVisibility(View.GONE);
        nameView.setText(topic.name);
        nameView.setVisibility(View.VISIBLE);
        nameView.setTextColor(activity.getResources().getColor(R.color.topic_tab_text_color));

        // Selected row: main text color and no overlay; every other row gets the tab text color
        // with the trans overlay shown.
        if (topic.cid.equals(fragment.getCurrentCid())) {
            nameView.setTextColor(getContext().getResources().getColor(R.color.text_color_main));
            transView.setVisibility(View.GONE);
        } else {
            nameView.setTextColor(getContext().getResources().getColor(R.color.topic_tab_text_color));
            transView.setVisibility(View.VISIBLE);
        }
        // The fragment's category topic uses the bundled ic_topic_all icon; others load the URL
        // made by formatting topicIconUrl with the cid, with topic_default as the fallback image.
        if (fragment.category != null && fragment.category.cid.equals(topic.cid)) {
            AvatarLoader.load(R.drawable.ic_topic_all, picView);
        } else {
            AvatarLoader.load(String.format(AppUrls.getInstance().topicIconUrl, topic.cid), picView, R.drawable.topic_default);
        }
        // Set again on each bind; onClick reads the topic field, so it reports the topic bound at
        // click time.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onTopicClick(v, topic.cid);
        }
    }

}
