/*
 * Gson model for a named topic group: InviteTypeAdapter shows its name and builds its image URL
 * from category, and topics holds the group's topics.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TopicGroupContent implements Serializable {
	@Expose
	public String name;
	@Expose
	public String category;
	@Expose
	public List<Topic> topics;
}
