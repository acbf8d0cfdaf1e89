package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import java.util.List;

import unnamed.AppBuildConfig;
import unnamed.AppUrls;
import unnamed.DatabaseHelper;
import unnamed.LogUtils;

/**
 * Base application: the process-wide instance, version info, and a main-thread handler.
 */
public class Application extends android.app.Application {

	private static Application instance;

	public Handler mHandler = new Handler(Looper.getMainLooper());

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
