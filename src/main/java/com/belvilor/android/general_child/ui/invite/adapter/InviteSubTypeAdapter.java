/*
 * Shows topics in the shared invite grid row and lets the user toggle each one by tapping its
 * icon. A toggle only updates the position-keyed selection cache and the mark, then notifies the
 * change listener. No like or unlike is sent.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.config.WaquAPI;

public class InviteSubTypeAdapter extends InviteBaseTypeAdapter<Topic> {
	

	public InviteSubTypeAdapter(Context context) {
		super(context);
	}
	

	@Override
	public void setInfo(final int index, View view, ViewHolder holder, final Topic obj) {
		
		holder.topicName.setText(obj.name);
		// Recomputed on every bind so that a reused row reflects only the selection of its current
		// position.
		holder.selectedImg.setVisibility(mSelectedCache.get(index) == null ? View.GONE : View.VISIBLE);
		AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.media.example/topics/icon/%s.jpg"), obj.cid), holder.topicImg);
		
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedCache.get(index) == null) {
					// The cid is stored as the value, so the cache's values give the ids of the
					// selected topics.
					mSelectedCache.put(index, obj.cid);
					
					holder.selectedImg.setVisibility(View.VISIBLE);
				} else {
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
				}
				
				if(mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}
