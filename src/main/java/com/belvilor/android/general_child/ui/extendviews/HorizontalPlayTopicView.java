/*
 * A clickable row that shows a topic's circular icon, name and like count from a bound Topic and
 * opens that topic's video list on tap. setTopic fills the child views, and the click listener
 * reads mTopic only when tapped, so the row can be built before any topic is bound.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

public class HorizontalPlayTopicView extends LinearLayout {

	public CircleImageView mTopicImg;

	public TextView mTopicName;

	public TextView mTopicLikeCount;

	public Topic mTopic;

	public HorizontalPlayTopicView(Context context) {
		super(context);
		init();
	}

	public HorizontalPlayTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The layout is inflated into this view itself, so the id lookups below must find its
	 * children.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.include_horizontal_play_topic_view, this);
		mTopicImg = (CircleImageView)findViewById(R.id.iv_topic_img);
		mTopicName = (TextView) findViewById(R.id.tv_topic_name);
		mTopicLikeCount = (TextView) findViewById(R.id.tv_topic_like);

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be an Activity; until setTopic is called, mTopic is null and
				// that null is what gets passed on.
				TopicVideosActivity.invoke(
						(Activity) HorizontalPlayTopicView.this.getContext(),
						mTopic, "pplayb");
			}
		});
	}

	public void setTopicName(String name) {
		mTopicName.setText(name);
	}

	public void setTopicLikeCount(int likeCount) {
		// The count is formatted by getTopicLikeCount and then followed by a fixed Chinese suffix
		// meaning "people like this".
		mTopicLikeCount.setText(ToastUtils.getTopicLikeCount(likeCount) + "人喜欢");
	}

	public void setTopicLike(boolean isLiked) {
	}

	public void setTopic(Topic topic) {
		mTopic = topic;
		// A null topic clears mTopic but leaves the old name, count and image on screen.
		if (mTopic != null) {
			setTopicName(topic.name);
			setTopicLike(DaoManager.getDao(TopicDao.class).liked(mTopic.cid));
			setTopicLikeCount(topic.likeCount);
			// The URL pattern comes from WaquAPI.host with a fallback pattern, and its %s is
			// filled with the topic cid.
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.videoapp.example/topics/icon/%s.jpg"),
					topic.cid), mTopicImg);
		}
	}
}
