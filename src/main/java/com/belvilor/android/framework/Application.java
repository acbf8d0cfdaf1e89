package com.belvilor.android.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBuildConfig;
import unnamed.AppUrls;
import unnamed.DatabaseHelper;
import unnamed.LogUtils;

/**
 * Base application: the process-wide instance, version info, a main-thread handler and the list
 * of live activities in creation order.
 */
public class Application extends android.app.Application {

	private static Application instance;

	public Handler mHandler = new Handler(Looper.getMainLooper());

	private final List<Activity> activities = new ArrayList<Activity>();

	public Application() {
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static Context getAppContext() {
		return instance;
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (info.service != null && info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				synchronized (activities) {
					activities.add(activity);
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (activities) {
					activities.remove(activity);
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logError(e);
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		return info != null && info.versionName != null ? info.versionName : AppBuildConfig.VERSION_NAME;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : AppBuildConfig.VERSION_CODE;
	}

	/**
	 * The oldest live activity, or null when none is alive.
	 */
	public Activity getBottomActivity() {
		synchronized (activities) {
			return activities.isEmpty() ? null : activities.get(0);
		}
	}

	/**
	 * The uid of a signed-in user, or "" for none or a sid user.
	 */
	public String getUserUid() {
		UserInfo user = Session.getInstance().getCurUserInfo();
		return user != null && !user.isSidUser() ? user.uid : "";
	}

	public void addDatabaseListener(DatabaseHelper.Callback callback) {
		DatabaseHelper.addCallback(callback);
	}

	/**
	 * Drops pending messages and the cached session and urls, before the process ends or the
	 * data is wiped.
	 */
	public void release() {
		mHandler.removeCallbacksAndMessages(null);
		Session.getInstance().release();
		AppUrls.instance = null;
	}
}
