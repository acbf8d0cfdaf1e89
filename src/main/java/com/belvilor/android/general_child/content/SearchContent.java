/*
 * Gson search result with a card list, paging position and total, matched terms and topics, plus a
 * helper that resolves the topic tab cids against the local topic store.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseContent;
import unnamed.DaoManager;
import unnamed.ToastUtils;

public class SearchContent extends BaseContent {

	@Expose
	public int last_pos;
	@Expose
	public int total;
	@Expose
	public List<CardContent.Card> sr;
	@Expose
	public ArrayList<String> corrects;//匹配词组
	@Expose
	public ArrayList<Topic> topics;//话题
	@Expose
	public ArrayList<String> topictabs;//话题cid集

	/**
	 * With no topictabs, it returns the raw topics list, which may be null. Otherwise it looks up
	 * each cid through TopicDao, keeps only the topics found and preserves tab order.
	 */
	public List<Topic> getFilterTopicList() {
		if(ToastUtils.isEmpty(topictabs)){
			return topics;
		}
		List<Topic> results=new ArrayList<Topic>();
		int size=topictabs.size();
		for(int i=0;i<size;i++){
			Topic topic = DaoManager.getDao(TopicDao.class).findFirstByField(Topic.class, "cid", topictabs.get(i));
			if (topic != null) {
				results.add(topic);
			}
		}
		return results;
	}
}
