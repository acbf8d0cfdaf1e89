/*
 * Picks the next video from the last fragment in the array and marks its tab and source; an empty
 * array throws.
 */
package com.belvilor.android.general_child.player.playnext;

import android.text.TextUtils;

import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;

public class LocalVideoNexter extends AbstractNexter {
	
	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[fragments.length - 1].getPlayNexter();
		if(mVideoContext.video != null) {
			// With an empty playlist, showTab is 1; otherwise it is 2. Both fields stay 0 when
			// there is no video.
			mVideoContext.showTab = TextUtils.isEmpty(mVideoContext.video.playlist) ? 1 : 2;
			mVideoContext.videoSource = 1;
		}
		return mVideoContext;
	}

}
