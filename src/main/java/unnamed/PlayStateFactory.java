/*
 * Base for builders that turn the current play fragment into a PlayState, with playState where a
 * subclass keeps its latest result.
 */
package unnamed;

import com.belvilor.android.general_child.ui.fragments.BasePlayFragment;

public abstract class PlayStateFactory {
	protected PlayState playState;

	public abstract PlayState createPlayState(BasePlayFragment currentFragment);
}
