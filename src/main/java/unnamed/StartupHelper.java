package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Notes a return launch: how long the app was away since the previous return launch, or since
 * it was installed for the first return, and stores this launch's time for the next one.
 */
public class StartupHelper {

	private static long awayMillis = -1;

	public static void init(Activity activity) {
		long now = System.currentTimeMillis();
		long previous = PrefUtils.getLong("flag_last_launch_time", 0);
		if (previous <= 0) {
			try {
				previous = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.logError(e);
			}
		}
		awayMillis = previous > 0 && previous <= now ? now - previous : -1;
		PrefUtils.putLong("flag_last_launch_time", now);
	}

	/**
	 * Time away measured by the last init, in ms; -1 when unknown.
	 */
	public static long getAwayMillis() {
		return awayMillis;
	}
}
