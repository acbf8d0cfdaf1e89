/*
 * Runs the app's start-up sequence and holds the individual steps that other code can also call on
 * their own. sysInit calls them in a fixed order: it resets local state, applies display and
 * download-resolution defaults, and pulls remote settings once a profile exists. It then trims
 * expired offline and sent event data, starts the video-site parser and schedules the repeating
 * alarms. Most steps read or write shared preference keys, so a default is written only when its
 * key is still empty. Calling a step again is harmless.
 */
package com.belvilor.android.general_child.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.StrictMode;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import unnamed.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoSiteParser;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import unnamed.DaoManager;
import unnamed.ToastUtils;
import unnamed.ApkInstaller;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;
import com.belvilor.android.general_child.auth.AuthHandler;
import com.belvilor.android.general_child.components.EventFlushService;
import com.belvilor.android.general_child.components.LocalVideoUtils;
import com.belvilor.android.general_child.components.SettingsSync;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.invite.InviteUnreadService;
import com.belvilor.android.general_child.ui.invite.handler.InviteCodeHandler;

/**
 * 设置系统参数
 */
public class Settings {

	/**
	 * initData goes first so the first-launch wipe finishes before anything reads cached files or
	 * preferences; the clean-up steps run before the alarms that would send events again.
	 */
	public static void sysInit(Context context) {
		// 内部数据的初始化
		initData();
		// 显示
		AppBootstrap.setDisplay(context);
		// 初始化下载分辨率
		initDownloadResolu();
		// 刷新一次服务器数据
		refreshData();
		// 初始化离线过期数据
		setDefaultOfflineExpireTime();
		// 清除过期的离线视频数据
		clearOfflineData();
		// 清除残留的上报数据
		clearBeforeScand();
		// 初始化视频源
		VideoSiteParser.getInstance().init();
		// 注册补发上报
		registFlushEvents(context);
		//注册消息轮询
		registMessagePolling(context);
		//广告应用安装统计
		analyticsAdApp();
	}
	
	/**
	 * Skipped until a profile is stored, so a fresh install makes no settings request before the
	 * user has chosen preferences.
	 */
	public static void refreshData() {
		//已设置过偏好信息时拉取服务器的配置信息
		if(!StringUtils.isNull(PrefUtils.getProfile())) {
			fetchRemoteSettings();
		}
	}

	/**
	 * 初始化内部数据
	 */
	private static void initData() {
		// The flag is saved before the deletes, so the wipe of the five directories happens once
		// per install even if a delete fails part-way.
		if(!PrefUtils.getBooleanPrefs("app_inited", false)) {
			PrefUtils.saveBooleanPrefs("app_inited", true);
			//清除原有文件
			ApkInstaller.deleteDir(ApkInstaller.getImagesDir());
			ApkInstaller.deleteDir(ApkInstaller.getOfflineDir());
			ApkInstaller.deleteDir(ApkInstaller.getPreviewDir());
			ApkInstaller.deleteDir(ApkInstaller.getDownloadingDir());
			ApkInstaller.deleteDir(ApkInstaller.getRealDownloadsDir());
		}
		// Cleared on every start, whatever value the last session left.
		PrefUtils.saveBooleanPrefs("flag_app_exit", false);
	}

	/**
	 * 初始化下载分辨率
	 */
	private static void initDownloadResolu() {
		// Written only when unset, so a user's choice is never overwritten; 320 dpi and above
		// (xhdpi or denser) defaults to SUPER, lower densities to NORMAL.
		String resolu = PrefUtils.getStringPrefs("flag_download_resolu", "");
		if(StringUtils.isNull(resolu)) {
			if(AppBootstrap.DENSITY_DPI >= 320) {
				PrefUtils.saveStringPrefs("flag_download_resolu", VideoResolu.Resolu.SUPER.toString());
			}else {
				PrefUtils.saveStringPrefs("flag_download_resolu", VideoResolu.Resolu.NORMAL.toString());
			}
		}
	}

	/**
	 * 设置应用调试模式
	 */
	@TargetApi(11)
	public static void enableStrictMode() {
		// Gingerbread is the minimum for StrictMode. Honeycomb and later add a screen flash on
		// thread violations and report a leak when more than one MainActivity or PlayActivity
		// instance exists.
		if (ToastUtils.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();

			if (ToastUtils.hasHoneycomb()) {
				threadPolicyBuilder.penaltyFlashScreen();
				vmPolicyBuilder
						.setClassInstanceLimit(MainActivity.class, 1)
						.setClassInstanceLimit(PlayActivity.class, 1);
			}
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}
	
	/**
	 * 注册事件上报
	 */
	public static void registFlushEvents(Context context) {
		// The first run comes 180000 ms (3 minutes) after now, then it repeats every 3 minutes.
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, 
				System.currentTimeMillis() + 180000L, 180000L);
	}
	
	/**
	 * 注册信息未读
	 */
	public static void registUnreadInfoPolling(Context context) {
		// Fires about 1 second after registration, then every 300000 ms (5 minutes).
		AlarmSigner.getInstance(context).setAlarmTimeForService(InviteUnreadService.class, 
				System.currentTimeMillis() + 1000L, 300000L);
	}
	
	/**
	 * 注册消息轮询
	 */
	public static void registMessagePolling(Context context) {
		// The same interval is used for the first delay and the repeat period.
		AlarmSigner.getInstance(context).setAlarmTimeForBroadcast("waqu_ra_action", System.currentTimeMillis() + Config.POLLING_INTERVAL, Config.POLLING_INTERVAL);
	}
	
	/**
	 * 刷新邀请码
	 */
	public static void refreshInviteCode(){
		if(AuthHandler.isLogin()) {
			InviteCodeHandler.refreshCode();
		}
	}
	
	/**
	 * 设置离线过期设置
	 */
	public static void setDefaultOfflineExpireTime() {
		long time = PrefUtils.getLongPrefs("flag_offline_expire", 0L);
		// A stored 0 counts as unset, so the expiry can never stay at 0; the default 259200000 ms
		// is 3 days.
		if(time == 0L) {
			PrefUtils.saveLongPrefs("flag_offline_expire", 259200000L);
		}
	}
	
	/**
	 * 清除过期的离线视频数据
	 */
	public static void clearOfflineData() {
		LocalVideoUtils.clearOfflineData();
	}

	/**
	 * 清除残留的上报数据
	 */
	public static void clearBeforeScand() {
		DaoManager.getDao(LdwEventDao.class).cleanBySend();
		DaoManager.getDao(LpwEventDao.class).cleanBySend();
	}

	public static void fetchRemoteSettings() {
		SettingsSync.fetchSettingsFromRemote();
	}
	
	/**
	 * 广告应用安装分析
	 */
	public static void analyticsAdApp() {
		// The stored value is a package-name suffix joined onto a fixed prefix. An uninstalled
		// package makes getPackageInfo throw, which is caught and logged. The key then stays, so
		// the check repeats on every start until the app appears. After that the event is sent
		// once and the key is deleted.
		String pkg = PrefUtils.getStringPrefs("flag_ad_install_app", "");
		if (!StringUtils.isNull(pkg)) {
			try {
				PackageInfo info = Application.getInstance().getPackageManager().
						getPackageInfo("com.belvilor.android." + pkg, 0);
				if (info != null) {
					Analytics.getInstance().event("aip", "tp:" + pkg);
					PrefUtils.delete("flag_ad_install_app");
				}
			} catch (Exception e) {
				LogUtils.e(e);
			}
		}
	}
}
