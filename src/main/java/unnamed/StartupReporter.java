package unnamed;

import android.app.Activity;

import com.belvilor.android.framework.analytics.AnalyticsActivity;

/**
 * Reports a return launch: the launch count and the whole minutes the app was away, as noted by
 * StartupHelper.
 */
public class StartupReporter {

	public static void report(Activity activity) {
		long away = StartupHelper.getAwayMillis();
		String refer = activity instanceof AnalyticsActivity ? ((AnalyticsActivity) activity).getPageRefer() : null;
		Analytics.getInstance().onEvent("startup",
				"refer:" + refer,
				"count:" + PrefUtils.getInt("flag_app_launch_count", 1),
				"away:" + (away < 0 ? -1 : away / 60000));
	}
}
