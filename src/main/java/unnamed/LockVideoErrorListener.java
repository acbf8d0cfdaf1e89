package unnamed;

import android.media.MediaPlayer;

import com.belvilor.android.general_child.ui.LockScreenActivity;

/**
 * A video that can't play is replaced by the last image; the error counts as handled.
 */
public class LockVideoErrorListener implements MediaPlayer.OnErrorListener {

	private final LockScreenActivity activity;

	public LockVideoErrorListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LockScreenActivity.showLastImageOf(activity);
		return true;
	}
}
