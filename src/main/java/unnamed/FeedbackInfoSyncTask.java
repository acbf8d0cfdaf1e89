package unnamed;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Sends the feedback kept on the device after a failed send, one at a time with its screenshot,
 * and removes each one the server takes. The first failure stops the run and keeps the rest.
 * Once none is left the day is stored in fb_info_synch_time.
 */
public class FeedbackInfoSyncTask {

	private List<Feedback> pending;

	public void start() {
		pending = DaoManager.getDao(FeedbackDao.class).loadAll();
		sendNext();
	}

	private void sendNext() {
		if (ToastUtils.isEmpty(pending)) {
			PrefUtils.putString("fb_info_synch_time", DateUtils.getToday());
			return;
		}
		final Feedback feedback = pending.remove(0);
		final File image = BitmapUtils.getFeedbackImage(feedback.id);
		new BaseApiTask<String>() {

			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().sendUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> map = new ArrayMap<>();
				map.put("info", feedback.info);
				map.put("contact", feedback.contact);
				map.put("pageSource", "pfb");
				if (StringUtils.isNotEmpty(feedback.videoWid)) {
					map.put("wid", feedback.videoWid);
					map.put("videoTitle", feedback.videoTitle);
					map.put("videoUrl", feedback.videoUrl);
				}
				map.put("platform", AppConfig.platform);
				map.put("appName", AppConfig.appName);
				map.put("version", Application.getInstance().getVersionName());
				map.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
				map.put("sysInfo", Build.VERSION.RELEASE);
				map.put("net", NetworkUtils.getNetworkType());
				map.put("sid", DeviceHelper.getSid());
				UserInfo user = Session.getInstance().getCurUserInfo();
				if (user != null && !user.isSidUser()) {
					map.put("uid", user.uid);
				}
				return map;
			}

			@Override
			public Map<String, File> getFileUploads() {
				Map<String, File> files = new ArrayMap<>();
				if (image.isFile()) {
					files.put("screen", image);
				}
				return files;
			}

			@Override
			protected void onSuccess(String result) {
				DaoManager.getDao(FeedbackDao.class).delete(feedback);
				ApkInstaller.deleteFile(image.getAbsolutePath());
				sendNext();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}

			@Override
			protected void onError(int statusCode, ApiError error) {
				LogUtils.logError(error);
			}
		}.start(BaseApiTask.POST);
	}
}
