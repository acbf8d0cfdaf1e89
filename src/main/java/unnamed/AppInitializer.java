/*
 * Runs the app's startup work, plus separate debug and image setup helpers. initApp calls
 * AppBootstrap.init first, then empties the local event tables and schedules a repeating event
 * flush. It then starts the service-config fetch, updates the sensitive-word filter from the
 * network, requests ad configuration without forcing it, and fetches product messages. prepare and
 * attachHandler have empty bodies.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.StrictMode;

import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdpEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.EventFlushService;
import com.belvilor.android.general_child.content.ServiceConfigContent;
import com.belvilor.android.general_child.ui.MainActivity;

public class AppInitializer {

	public static void prepare() {
	}

	public static void initApp(Context context) {
		// 软件初始化
		AppBootstrap.init(context);

		// Every initApp call deletes all stored event rows, so events left unsent by a previous
		// run are discarded rather than picked up by the scheduled flush.
		clearLocalEvents();
		// 定时同步本地事件
		scheduleEventFlush(context);
		// 获取服务端配置
		new ServiceConfigTask().start(ServiceConfigContent.class);
		// The word lists the nickname check reads.
		SensitiveWordFilter.getInstance().updateWordsFromNetwork();
		flushEvents(false);

		new ProductMsgFetcher(null).fetchProductMsg();
	}

	/**
	 * Passes force straight to the ad-config fetch. When AppConfig.adEnabled is false, the call
	 * does nothing.
	 */
	public static void flushEvents(boolean force) {
		//获取广告策略配置
		if (AppConfig.adEnabled) {
			AdConfigManager.getInstance().fetchAdConfig(force);
		}
	}

	@TargetApi(11)
	public static void enableStrictMode() {
		// Both policies detect everything and only log. Dev builds also make thread violations
		// flash the screen, and report a VM violation once more than one MainActivity instance is
		// alive.
		if (ToastUtils.isDebug()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
					new StrictMode.ThreadPolicy.Builder()
							.detectAll()
							.penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder =
					new StrictMode.VmPolicy.Builder()
							.detectAll()
							.penaltyLog();

			if (ToastUtils.isDevBuild()) {
				threadPolicyBuilder.penaltyFlashScreen();
				vmPolicyBuilder.setClassInstanceLimit(MainActivity.class, 1);

			}
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}

	public static void scheduleEventFlush(Context context) {
		TaskScheduler scheduler = TaskScheduler.getInstance(context);
		// 1000 * 60 * 5 is 300000 ms, i.e. five minutes, which fits in an int before widening to
		// long. The first run is one interval from now, not immediate.
		long interval = 1000 * 60 * 5;
		scheduler.scheduleRepeating(EventFlushService.class, System.currentTimeMillis() + interval, interval);
	}

	/**
	 * Deletes all rows from eight event DAOs without uploading them first.
	 */
	public static void clearLocalEvents() {
		DaoManager.getDao(LdwEventDao.class).deleteAll();
		DaoManager.getDao(LpwEventDao.class).deleteAll();
		DaoManager.getDao(LcwEventDao.class).deleteAll();

		DaoManager.getDao(LPlwEventDao.class).deleteAll();

		DaoManager.getDao(LadEventDao.class).deleteAll();
		DaoManager.getDao(LBanEventDao.class).deleteAll();
		DaoManager.getDao(LddEventDao.class).deleteAll();
		DaoManager.getDao(LdpEventDao.class).deleteAll();
	}

	public static void attachHandler(Handler mHandler) {
	}

	public static void initDefaultImages() {
		ApkInstaller.init();

		AvatarLoader.setDefaultImage(R.drawable.bg_card_video_default);
	}
}
