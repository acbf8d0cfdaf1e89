package com.belvilor.android.general_child.ad.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ad.ApkDownload;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ad.listener.MDownloadListener;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;

import java.io.File;

import unnamed.ApkInstaller;
import unnamed.ToastUtils;

/**
 * Downloads the APK of one ad into the download folder with a progress notification, reports to
 * the listener (keyed by the ad url) and asks to install the APK when done.
 */
public class ApkDownloadNotice {

	private final Context mContext;
	private WaquAdvertisement mAdvert;
	private MDownloadListener mDownloadListener;
	private NotificationManager mNoticeManager;
	private Notification mNotification;
	private int mNoticeId;

	public ApkDownloadNotice(Context context) {
		this.mContext = context;
	}

	public void setAdvert(WaquAdvertisement advert) {
		this.mAdvert = advert;
		if (advert != null && advert.url != null) {
			mNoticeId = Math.abs(advert.url.hashCode());
		}
	}

	public void setDownloadListener(MDownloadListener listener) {
		this.mDownloadListener = listener;
	}

	/**
	 * Does nothing without an ad or its url.
	 */
	public void downloadApkAndNotice() {
		if (mAdvert == null || TextUtils.isEmpty(mAdvert.url)) {
			return;
		}
		mNoticeManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = buildNotification();
		mNoticeManager.notify(mNoticeId, mNotification);

		String dir = ApkInstaller.getDownloadPath();
		String saveName = SystemUtil.generateApkName(mAdvert.packageName, mAdvert.versionCode);
		new ApkDownload().download(mAdvert.url, new File(dir).getAbsolutePath(), saveName, new NoticeListener());
		ToastUtils.showToast(mContext, getAppName() + "已开始下载", Toast.LENGTH_SHORT);
	}

	private String getAppName() {
		if (!TextUtils.isEmpty(mAdvert.appName)) {
			return mAdvert.appName;
		}
		return mAdvert.title == null ? "" : mAdvert.title;
	}

	private Notification buildNotification() {
		Notification notification = new Notification(R.drawable.app_icon,
				mContext.getResources().getString(R.string.app_download_notice), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.include_notification_download);
		contentView.setTextViewText(R.id.notification_text, getAppName());
		contentView.setProgressBar(R.id.notification_pro, 100, 0, false);
		notification.contentView = contentView;
		notification.contentIntent = PendingIntent.getActivity(mContext, mNoticeId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		return notification;
	}

	private class NoticeListener implements ApkDownload.DownloadListener {

		@Override
		public void start(String downloadUrl, String saveLocalName, int downloadTotalSize) {
			if (mDownloadListener != null) {
				mDownloadListener.start(mAdvert.url, saveLocalName, downloadTotalSize);
			}
		}

		@Override
		public void update(int downloadTotalSize, int downloadSize) {
			int progress = (int) ((downloadSize * 100L) / (downloadTotalSize <= 0 ? 1 : downloadTotalSize));
			mNotification.contentView.setProgressBar(R.id.notification_pro, 100, progress, downloadTotalSize <= 0);
			mNoticeManager.notify(mNoticeId, mNotification);
			if (mDownloadListener != null) {
				mDownloadListener.update(mAdvert.adid, mAdvert.url, downloadSize, downloadTotalSize);
			}
		}

		@Override
		public void finish(String saveLocalName) {
			mNoticeManager.cancel(mNoticeId);
			if (mDownloadListener != null) {
				mDownloadListener.finish(mAdvert.adid, mAdvert.url, saveLocalName);
			}
			SystemUtil.installApk(mContext, saveLocalName);
		}

		@Override
		public void error() {
			mNoticeManager.cancel(mNoticeId);
			if (mDownloadListener != null) {
				mDownloadListener.error(mAdvert.adid, mAdvert.url);
			}
			ToastUtils.showToast(mContext, getAppName() + "下载失败", Toast.LENGTH_SHORT);
		}
	}
}
