package com.belvilor.android.general_child.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belvilor.android.general_child.ad.manager.DownloadApkManager;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;

import java.io.File;

import unnamed.ApkInstaller;
import unnamed.LogUtils;
import unnamed.UpdateManager;

/**
 * Installed-app checks, launching and installing of the apps that ads promote.
 */
public class SystemUtil {

	public static final int STATUS_NONE = 0;
	public static final int STATUS_INSTALLED = 1;
	public static final int STATUS_DOWNLOADED = 2;
	public static final int STATUS_DOWNLOADING = 3;

	/**
	 * 0 not installed nor downloaded, 1 installed, 2 the APK is in the download folder, 3 being
	 * downloaded.
	 */
	public static int getAppStatus(Context context, WaquAdvertisement advert) {
		if (advert == null) {
			return STATUS_NONE;
		}
		if (checkApkExist(context, advert.packageName)) {
			return STATUS_INSTALLED;
		}
		if (isAppDownloading(advert.url)) {
			return STATUS_DOWNLOADING;
		}
		if (!TextUtils.isEmpty(advert.packageName)
				&& new File(ApkInstaller.getDownloadPath() + generateApkName(advert.packageName, advert.versionCode)).isFile()) {
			return STATUS_DOWNLOADED;
		}
		return STATUS_NONE;
	}

	public static boolean isAppDownloading(String url) {
		return !TextUtils.isEmpty(url) && DownloadApkManager.getInstance().isAppDownloading(url);
	}

	public static boolean checkApkExist(Context context, String packageName) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void runApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	public static String generateApkName(String packageName, String versionCode) {
		return packageName + "_" + versionCode + ".apk";
	}

	/**
	 * Asks the system installer to install the APK.
	 */
	public static void installApk(Context context, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return;
		}
		try {
			context.startActivity(UpdateManager.getInstance().createInstallIntent(path));
		} catch (Exception e) {
			LogUtils.logError(e);
		}
	}

	/**
	 * The APK with the highest version among the finished downloads of the app folder, named
	 * "date_version_.apk"; null when there is none.
	 */
	public static File availableApkFile() {
		File[] files = new File(ApkInstaller.getAppDir()).listFiles();
		if (files == null) {
			return null;
		}
		File best = null;
		int bestVersion = -1;
		for (File f : files) {
			String name = f.getName();
			int index = name.indexOf("_");
			int lastIndex = name.lastIndexOf("_");
			if (!f.isFile() || !name.endsWith(".apk") || index == lastIndex) {
				continue;
			}
			try {
				int version = Integer.parseInt(name.substring(index + 1, lastIndex));
				if (version > bestVersion) {
					bestVersion = version;
					best = f;
				}
			} catch (NumberFormatException e) {
				LogUtils.logError(e);
			}
		}
		return best;
	}
}
