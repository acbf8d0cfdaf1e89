/*
 * Takes the next video from the first fragment only, leaving showTab, videoSource and showConfirm
 * at their defaults.
 */
package com.belvilor.android.general_child.player.playnext;

import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;

public class RelateVideoNexter extends AbstractNexter {
	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[0].getPlayNexter();
		return mVideoContext;
	}
}
