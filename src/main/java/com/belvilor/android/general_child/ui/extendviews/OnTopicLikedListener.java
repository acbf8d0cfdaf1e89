/*
 * A callback for when a topic is liked, receiving that topic with the liked list, or when a like
 * is cancelled.
 */
package com.belvilor.android.general_child.ui.extendviews;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface OnTopicLikedListener {

	/**
	 * 当用户收藏一个topic
	 */
	public void onTopicLiked(Topic topic, List<Topic> likedTopics);
	
	public void onCancelLikeTopic();
	
}
