/*
 * Gson-mapped result holding a boolean outcome and a list of Topic entries.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicLikeContent {
	@Expose
	public boolean result;
	@Expose
	public List<Topic> topics;
}
