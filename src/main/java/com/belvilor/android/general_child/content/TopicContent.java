/*
 * Gson topic response plus static helpers. The fixed cids "1" to "6" name built-in pseudo topics.
 * getTopicByType turns such a cid into a Topic with the matching display name, and isInValidTopic
 * screens out topics that lack a cid or a name.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;
import java.util.Map;

import unnamed.BaseContent;
import unnamed.StringUtils;

public class TopicContent extends BaseContent{

	public static final String ACTION_SAVE_TOPIC = "action_save_topic";
	public static final String ACTION_DELETE_TOPIC = "action_delete_topic";
	public static final String ACTION_CHANGE_TOPIC = "action_change_topic";
	public static final String ALL_TOPIC_CID = "1";
	public static final String ALL_TOPIC_NAME = "全部";
	public static final String LIKE_TOPIC_CID = "2";
	public static final String LIKE_TOPIC_NAME = "喜欢";
	public static final String RECOMM_TOPIC_CID = "3";
	public static final String RECOMM_TOPIC_NAME = "推荐";
	public static final String ADD_TOPIC_CID = "4";
	public static final String ADD_TOPIC_NAME = "添加";
	public static final String MYSELF_TOPIC_CID = "5";
	public static final String MYSELF_TOPIC_NAME = "我的";
	public static final String SUB_TOPIC_CID = "6";
	public static final String SUB_TOPIC_NAME = "精选";
	public static final String BEAUTY="5350fdaae8912573de7d5177";
	@Expose
	public String title;
	@Expose
	public int last_pos;
	@Expose
	public List<Topic> topics;
	
	@Expose
	public List<Topic> userCateList;
	@Expose
	public List<Topic> childrenTopics;
	
	/**
	 * The JSON key is transQudan; each map value is a list of PlayList.
	 */
	@Expose
	@SerializedName("transQudan")
	public Map<String, List<PlayList>> tranPlaylists;
	
	/**
	 * Any cid outside "2" to "6", including "1" and unknown values, gets the name 全部. For example,
	 * "3" gives a Topic named 推荐 with cid "3". A null type throws NullPointerException.
	 */
	public static Topic getTopicByType(String type) {
		String name = ALL_TOPIC_NAME;
		if (type.equals(LIKE_TOPIC_CID)) {
			name = LIKE_TOPIC_NAME;
		} else if (type.equals(RECOMM_TOPIC_CID)) {
			name = RECOMM_TOPIC_NAME;
		} else if (type.equals(ADD_TOPIC_CID)) {
			name = ADD_TOPIC_NAME;
		} else if (type.equals(MYSELF_TOPIC_CID)) {
			name = MYSELF_TOPIC_NAME;
		} else if (type.equals(SUB_TOPIC_CID)) {
			name = SUB_TOPIC_NAME;
		}
		Topic topic = new Topic();
		topic.name = name;
		topic.cid = type;
		
		return topic;
	}
	/**
	 * True for a null topic or for an empty cid or name, so its negation marks a usable topic.
	 */
	public static boolean isInValidTopic(Topic topic){
		if(topic==null||StringUtils.isEmpty(topic.cid)||StringUtils.isEmpty(topic.name)){
			return true;
		}
		return false;
	}
}
