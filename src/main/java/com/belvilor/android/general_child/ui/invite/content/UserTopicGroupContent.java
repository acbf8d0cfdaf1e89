/*
 * Gson model pairing a topic group, under the key topiceCategory, with an isUsed flag.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

public class UserTopicGroupContent {
	@Expose
	public TopicGroupContent topiceCategory;
	@Expose
	public boolean isUsed;
}
