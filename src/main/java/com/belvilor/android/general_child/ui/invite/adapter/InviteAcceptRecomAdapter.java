/*
 * Shows one topic per grid cell in an invite flow, with its name, its icon and a selected mark.
 * The mark is driven by the position-keyed selection cache of the base adapter. Tapping the icon
 * flips that position in or out of the cache and sends a like or an unlike for the topic. It then
 * notifies the change listener.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.store.model.Topic;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;

public class InviteAcceptRecomAdapter extends InviteBaseTypeAdapter<Topic> {
	

	public InviteAcceptRecomAdapter(Context context) {
		super(context);
	}
	

	@Override
	public void setInfo(final int index, View view, ViewHolder holder, final Topic obj) {
		
		holder.topicName.setText(obj.name);
		// The host template is looked up by key, with the shown pattern as its default, and the
		// topic's cid fills the %s slot.
		AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.media.example/topics/icon/%s.jpg"), obj.cid), holder.topicImg);
		
		// The visibility is set on every bind because the base getView reuses row views, which
		// would otherwise keep another position's mark.
		if(mSelectedCache.get(index) == null) {
			holder.selectedImg.setVisibility(View.GONE);
		} else {
			holder.selectedImg.setVisibility(View.VISIBLE);
		}
		
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mSelectedCache.get(index) == null) {
					// The cache is keyed by list position, not by topic, and the value stored is
					// the topic's cid.
					mSelectedCache.put(index, obj.cid);
					
					holder.selectedImg.setVisibility(View.VISIBLE);
					// Selecting also sends a like and deselecting sends an unlike; context must
					// be a BaseActivity or this cast fails at click time.
					TopicLike.doLike(obj, false, ((BaseActivity) context).getRefer());
				} else {
					// delete removes the key, so the next get returns null and a further tap
					// selects the topic again.
					mSelectedCache.delete(index);
					holder.selectedImg.setVisibility(View.GONE);
					TopicLike.doUnlike(obj, false, ((BaseActivity) context).getRefer());
				}
				
				// The listener fires only after the cache has changed, so it sees the new
				// selection.
				if(mChangeListener != null) {
					mChangeListener.selectChange();
				}
			}
		});
	}
}
