/*
 * Gson-mapped holder that pairs a name with a list of Topic entries from a response.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class GroupTopicContent {
	@Expose
	public String name;
	@Expose
	public List<Topic> topics;
}
