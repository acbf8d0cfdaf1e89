package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.general_child.ui.LockScreenActivity;

import java.lang.ref.WeakReference;

/**
 * Message 0 ends the lock screen: sent when the rest time is over or the password was right.
 */
public class LockScreenHandler extends Handler {

	private final WeakReference<LockScreenActivity> activityRef;

	public LockScreenHandler(LockScreenActivity activity) {
		super(Looper.getMainLooper());
		activityRef = new WeakReference<LockScreenActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		LockScreenActivity activity = activityRef.get();
		if (msg.what == 0 && activity != null && !activity.isFinishing()) {
			LockScreenActivity.finishFrom(activity);
		}
	}
}
