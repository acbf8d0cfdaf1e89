package com.belvilor.android.general_child.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.Ad;
import unnamed.ToastUtils;
import unnamed.ApkInstaller;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import java.util.HashMap;
import java.util.Map;

public class ApkDownloadNotice {

	private NotificationManager mNoticeManager;
	private Notification mNotification;
	private Context mContext;
	private Ad mAd;
	private ApkDownload mApkDownload;
	private MDownloadListener mDownloadListener;
	private int mNoticeId;
	private static Map<Integer, String> mDownloadingMap = new HashMap<Integer, String>();
	
	public ApkDownloadNotice(Context context, Ad ad){
		this.mContext = context;
		this.mAd = ad;
		if(mAd != null){
			mNoticeId = Math.abs(mAd.app.hashCode());	
		}
		
	}
	
	public void downloadApkAndNotice(){
		
		if(!mDownloadingMap.containsKey(mNoticeId) && mAd != null){
			mApkDownload = new ApkDownload();
			mDownloadListener = new MDownloadListener();
			
			mNoticeManager = (NotificationManager) Application.getInstance().getSystemService(
					Context.NOTIFICATION_SERVICE);
			mNotification = getNotification();
			mNoticeManager.notify(mNoticeId, mNotification);
			
			String saveName = mAd.app + "_prom.apk";
			//下载
			mApkDownload.download(mAd.apkUrl, ApkInstaller.getAppDir(), saveName, mDownloadListener);
			
			mDownloadingMap.put(mNoticeId, mAd.app);
			ToastUtils.showToast(mContext, mAd.appName + "已开始下载", Toast.LENGTH_SHORT);
		}
		
		
	}
	
	private Notification getNotification() {
		Notification notification = null;
			notification = new Notification(R.drawable.app_icon, mContext.getResources().getString(R.string.app_download_notice), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView = generalContentView();
			Intent intent = new Intent();
			PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notification.contentIntent = pi;
		return notification;
	}
	
	private RemoteViews generalContentView() {
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.include_notification_download);
		contentView.setTextViewText(R.id.notification_text, mAd == null ? "" : mAd.appName);
		
		return contentView;
	}
	
	private class MDownloadListener implements ApkDownload.DownloadListener{

		@Override
		public void start(String downloadUrl, String saveLocalName,
				int downloadTotalSize) {
			mNotification.contentView.setProgressBar(R.id.notification_pro, 100, 0, false);
		}

		@Override
		public void update(int downloadTotalSize, int downloadSize) {
			int update = (int) ((downloadSize * 100L) / (downloadTotalSize == 0 ? 1 : downloadTotalSize));
			mNotification.contentView.setProgressBar(R.id.notification_pro, 100, update, downloadTotalSize <= 0);
			mNoticeManager.notify(mNoticeId, mNotification);
		}

		@Override
		public void finish(String saveLocalName) {
			mNotification.contentView.setProgressBar(R.id.notification_pro, 100, 100, false);
			mNoticeManager.notify(mNoticeId, mNotification);
			SystemUtil.installApk(WaquApplication.getInstance(),saveLocalName); //安装
			mNoticeManager.cancel(mNoticeId);
			mDownloadingMap.remove(mNoticeId);
			//保存安装的软件编码
			PrefUtils.saveStringPrefs("flag_ad_install_app",mAd.app);
			
		}

		@Override
		public void error() {
			mNoticeManager.cancel(mNoticeId);
			mDownloadingMap.remove(mNoticeId);
		}
		
	}
	
}
