package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

/**
 * Block of topics, four to a row. Tapping a topic reports it; in the recommended block each
 * topic also has a "+" that reports a like.
 */
public class TopicBlockView extends LinearLayout {

    private static final int COLUMNS = 4;

    public interface OnTopicItemClickListener {
        void topicItemClick(View parentView, View convertView, Topic tp);

        void topicLikedAction(View parentView, Topic tp, int position);
    }

    private OnTopicItemClickListener itemClickListener;
    private boolean recomTopics;
    private String refer;

    public TopicBlockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TopicBlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Marks this as the recommended block, whose topics can be liked.
     */
    public void setRecomTopics() {
        recomTopics = true;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setOnTopicItemClickListener(OnTopicItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTopics(List<Topic> topics) {
        removeAllViews();
        if (topics == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        LinearLayout row = null;
        for (int i = 0; i < topics.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createTile(topics.get(i), i, padding), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Pads the last row so its tiles keep the column width.
        for (int i = topics.size(); row != null && i % COLUMNS != 0; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, 0, 1));
        }
    }

    private View createTile(final Topic topic, final int position, int padding) {
        final LinearLayout tile = new LinearLayout(getContext());
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(getContext());
        name.setText(topic.name);
        name.setSingleLine(true);
        name.setTextColor(0xFF333333);
        tile.addView(name);
        tile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.topicItemClick(TopicBlockView.this, tile, topic);
                }
            }
        });
        if (recomTopics) {
            TextView like = new TextView(getContext());
            like.setText(" +");
            like.setTextColor(0xFF7ECF4E);
            like.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.topicLikedAction(TopicBlockView.this, topic, position);
                    }
                }
            });
            tile.addView(like);
        }
        return tile;
    }
}
