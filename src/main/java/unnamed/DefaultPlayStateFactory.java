/*
 * Builds a new PlayState on each call, taking the video and play mode 1 from the fragment when one
 * is given; with a null fragment the fields keep their defaults.
 */
package unnamed;

import com.belvilor.android.general_child.ui.fragments.BasePlayFragment;

public class DefaultPlayStateFactory extends PlayStateFactory {

	@Override
	public PlayState createPlayState(BasePlayFragment currentFragment) {
		// The result is also kept in the inherited playState field, replaced on every call.
		playState = new PlayState();
		if (currentFragment != null) {
			playState.video = currentFragment.getCurrentVideo();
			playState.playMode = 1;
		}
		return playState;
	}
}
