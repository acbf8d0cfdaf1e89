/*
 * Shows topics in the shared invite grid row with a name, an icon and a selected mark taken from
 * the position-keyed selection cache. Tapping the icon flips that position in or out of the cache
 * and sends a like or an unlike for the topic. It then tells the change listener.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;

public class InviteAcceptSelectAdapter extends InviteBaseTypeAdapter<Topic> {

	public InviteAcceptSelectAdapter(Context context) {
		super(context);
	}

	@Override
	public void setInfo(final int index, View view, ViewHolder holder, final Topic obj) {
		
		holder.topicName.setText(obj.name);
		// A missing cache entry means the position is unselected. The mark is set on every bind so
		// that a reused row never shows another position's state.
		holder.selectedImg.setVisibility(mSelectedCache.get(index) == null ? View.GONE : View.VISIBLE);
		AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.media.example/topics/icon/%s.jpg"), obj.cid), holder.topicImg);
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedCache.get(index) == null) {
					mSelectedCache.put(index, obj.cid);
					holder.selectedImg.setVisibility(View.VISIBLE);
					// The cast needs the adapter to have been built with a BaseActivity context,
					// and getRefer's value travels with the like.
					TopicLike.doLike(obj, false, ((BaseActivity) context).getRefer());
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
					TopicLike.doUnlike(obj, false, ((BaseActivity) context).getRefer());
				}
				
				if(mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}
