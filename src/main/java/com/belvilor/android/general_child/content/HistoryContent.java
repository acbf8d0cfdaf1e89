/*
 * History response: HisVideo entries, their topics, root topics, and a last_pos value.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

import unnamed.BaseContent;

public class HistoryContent extends BaseContent {
	@Expose
	public List<HisVideo> videos;
	@Expose
	public List<Topic> topics;
	@Expose
	public int last_pos;
	@Expose
	public List<Topic> rootTopics;
}
