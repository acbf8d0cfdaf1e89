package unnamed;

import android.media.MediaPlayer;

import com.belvilor.android.general_child.ui.LockScreenActivity;

/**
 * When the lock video ends its last image stays on screen.
 */
public class LockVideoCompletionListener implements MediaPlayer.OnCompletionListener {

	private final LockScreenActivity activity;

	public LockVideoCompletionListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LockScreenActivity.showLastImageOf(activity);
	}
}
