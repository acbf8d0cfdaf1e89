package unnamed;

import com.belvilor.android.general_child.ui.LockScreenActivity;
import com.belvilor.android.general_child.ui.extendviews.SwitchLockView;

/**
 * A right password hides the password view and ends the lock screen; a wrong one keeps both.
 */
public class LockCheckPwdListener implements SwitchLockView.CheckPwdListener {

	private final LockScreenActivity activity;

	public LockCheckPwdListener(LockScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCorrect() {
		LockScreenActivity.dismissSwitchLockOf(activity);
		LockScreenActivity.getHandler(activity).sendEmptyMessage(0);
	}

	@Override
	public void onWrong() {
	}
}
