/*
 * Defines the common step for picking the next video from an array of related-play fragments,
 * storing the result in a shared field.
 */
package com.belvilor.android.general_child.player.playnext;

import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;

public abstract class AbstractNexter {
	
	protected VideoContext mVideoContext;
	
	public abstract VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments);
}
