/*
 * Shows topic groups in the shared invite grid row, with the group name and an image built from
 * the group's category. No click listener is set here, so mSelectedCache and the change listener
 * stay untouched.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import unnamed.AvatarLoader;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.invite.content.TopicGroupContent;

public class InviteTypeAdapter extends InviteBaseTypeAdapter<TopicGroupContent> {
	

	public InviteTypeAdapter(Context context) {
		super(context);
	}
	@Override
	public void setInfo(int index, View view, ViewHolder holder, TopicGroupContent obj) {
		System.out.println("img = " + String.format(WaquAPI.host("url_old_vss_api", "http://vss.media.example/topics/agg/%s.png"), obj.category));
		// The template is looked up by key with the shown pattern as its fallback, and category
		// fills its %s slot; the line above prints the same URL to stdout.
		AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_vss_api", "http://vss.media.example/topics/agg/%s.png"), obj.category), holder.topicImg);
		holder.topicName.setText(obj.name);
		
	}
}
