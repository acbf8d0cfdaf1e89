/*
 * Pairs the hosting play activity with a DefaultPlayStateFactory; getPlayState returns null, so
 * callers must handle a null state.
 */
package unnamed;

import com.belvilor.android.general_child.ui.PlayActivity;

public class PlayStateHolder {
	private PlayActivity activity;
	private PlayStateFactory stateFactory = new DefaultPlayStateFactory();

	public PlayStateHolder(PlayActivity host) {
		activity = host;
	}

	public PlayState getPlayState() {
		return null;
	}
}
