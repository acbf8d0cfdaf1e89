/*
 * Chooses which nexter supplies the next video from the network type and whether the current video
 * has a playlist. setAbsFragments must run before getNextVideo, because the nexters index into
 * mFragments.
 */
package com.belvilor.android.general_child.player.playnext;

import android.text.TextUtils;

import unnamed.NetworkUtils;
import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;
import com.belvilor.android.general_child.ui.PlayActivity;

public class NextController {

	private PlayActivity mContext;
	private AbstractNexter relateVideoNexter;
	private AbstractNexter localNexter;

	private AbstractRelatePlayFragment[] mFragments;

	public NextController(PlayActivity context) {
		this.mContext = context;
		localNexter = new LocalVideoNexter();
		relateVideoNexter = new RelateVideoNexter();
	}

	public void setAbsFragments(AbstractRelatePlayFragment[] fragments) {
		this.mFragments = fragments;
	}

	public VideoContext getNextVideo() {
		VideoContext vc = null;
		switch (NetworkUtils.getNetType()) {
		// For type 0, a video without a playlist uses the local nexter; one with a playlist uses
		// the related nexter and asks for confirmation.
		case 0:
			if(TextUtils.isEmpty(mContext.getCurrentVideo().playlist)) {
				vc = localNexter.analyticsNexter(mFragments);
			} else {
				vc = relateVideoNexter.analyticsNexter(mFragments);
				vc.showConfirm = true;
			}
			break;
		case 1:
			vc = relateVideoNexter.analyticsNexter(mFragments);
			break;
		// Any type other than 0 or 1 falls back to the local nexter.
		default:
			vc = localNexter.analyticsNexter(mFragments);
			break;
		}

		return vc;
	}
}
