/*
 * Takes the next video from the fragment at index 1, so the array needs at least two entries, and
 * sets showTab by playlist presence.
 */
package com.belvilor.android.general_child.player.playnext;

import android.text.TextUtils;

import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;

public class PlaylistNexter extends AbstractNexter {

	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[1].getPlayNexter();
		if(mVideoContext.video != null) {
			mVideoContext.showTab = TextUtils.isEmpty(mVideoContext.video.playlist) ? 0 : 1;
		}
		return mVideoContext;
	}

}
