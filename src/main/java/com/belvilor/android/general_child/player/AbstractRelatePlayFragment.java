package com.belvilor.android.general_child.player;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;

/**
 * A page beside the player that says which of its videos plays after the current one.
 */
public abstract class AbstractRelatePlayFragment extends BaseFragment {

	/**
	 * The next video to play, or null when the page has none.
	 */
	public abstract Video getPlayNexter();
}
