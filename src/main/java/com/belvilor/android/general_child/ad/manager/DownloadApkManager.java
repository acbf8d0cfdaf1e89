/*
 * Decides what a tap on a downloadable ad does, and tracks the APK downloads it starts.
 * startApkDownLoad asks SystemUtil for the app's status, then opens the installed app, installs a
 * finished file, shows a toast, or queues a new download. A new download goes into
 * mAdvertContents, older files for the same package are deleted, and an ApkDownloadNotice runs the
 * download with this object as its listener. Each callback goes on to the one listener registered
 * through setDownloadListenerr when its URL matches that listener's advert. finish and error also
 * drop the advert from the queue and send analytics.
 */
package com.belvilor.android.general_child.ad.manager;

import android.content.Intent;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ad.download.ApkDownloadNotice;
import com.belvilor.android.general_child.ad.listener.MDownloadListener;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.ad.service.ApkDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtils;
import unnamed.ApkInstaller;
import unnamed.ToastUtils;
import unnamed.NetworkUtils;
import unnamed.Analytics;
import unnamed.StringUtils;

public class DownloadApkManager implements MDownloadListener {

	/**
	 * Adverts whose downloads were started and have not yet finished or failed; getAdvertContent
	 * finds entries here by url.
	 */
	private List<WaquAdvertisement> mAdvertContents;
	
	/**
	 * Created on the first getInstance call and reused after that, so the queue and the listener
	 * are shared by all callers.
	 */
	private static DownloadApkManager mDownloadApkManager;
	
	/**
	 * Only one outside listener is kept: a new setDownloadListenerr call replaces both it and
	 * mAdvertContent, so progress is reported for one advert at a time.
	 */
	private MDownloadListener mDownloadListener;
	
	private WaquAdvertisement mAdvertContent;
	
	public static DownloadApkManager getInstance() {
		if(mDownloadApkManager == null) {
			mDownloadApkManager = new DownloadApkManager();
		}
		return mDownloadApkManager;
	}
	
	public void setDownloadListenerr(WaquAdvertisement advertContent, MDownloadListener downloadListener) {
		mDownloadListener = downloadListener;
		mAdvertContent = advertContent;
	}
	
	/**
	 * Starts the service only when a network is available and the service is not already running;
	 * a failure to start is logged and swallowed, so callers get no signal.
	 */
	public static void startApkDownLoadService() {
		if(NetworkUtils.isNetworkAvailable() && !Application.isServiceRunning(Application.getContext(), ApkDownloadService.class.getName())) {
			Intent intent = new Intent(Application.getContext(), ApkDownloadService.class);
			try {
				Application.getContext().startService(intent);
			} catch (Exception e) {
				LogUtils.log(e);
			}
		}
	}
	
	private void stopApkDownLoadService() {
		if(WaquApplication.isServiceRunning(WaquApplication.getInstance(),ApkDownloadService.class.getName())) {
			Intent intent = new Intent(Application.getContext(), ApkDownloadService.class);
			Application.getContext().stopService(intent);
		}
	}
	
	/**
	 * Example: STATUS_DOWNLOADED with a packageName installs the file at the download path plus
	 * the name generateApkName builds from packageName and versionCode. A status value not listed
	 * here falls to default and does nothing.
	 */
	public void startApkDownLoad(WaquAdvertisement content){
		int status = SystemUtil.getAppStatus(WaquApplication.getInstance(),content);
		switch (status) {
		case SystemUtil.STATUS_NONE:
			downloadApk(content);
			break;
		case SystemUtil.STATUS_INSTALLED:
			if(content != null && StringUtils.isNotEmpty(content.packageName)) {
				SystemUtil.runApp(WaquApplication.getInstance(),content.packageName);
			}
			break;
		case SystemUtil.STATUS_DOWNLOADED:
			if(content != null && StringUtils.isNotEmpty(content.packageName)) {
				String fileName = SystemUtil.generateApkName(content.packageName, content.versionCode);
				SystemUtil.installApk(WaquApplication.getInstance(), ApkInstaller.getDownloadPath() + fileName);
			}
			break;
		// A repeat tap during a download shows a short toast saying the download is in progress
		// and starts nothing new.
		case SystemUtil.STATUS_DOWNLOADING:
			ToastUtils.showToast(WaquApplication.getInstance(), "正在下载中...", Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}

	private void downloadApk(WaquAdvertisement advertContent) {
		// The list is created on first use, and it is also replaced whenever ToastUtils.isEmpty
		// reports it empty.
		if(ToastUtils.isEmpty(mAdvertContents)) {
			mAdvertContents = new ArrayList<WaquAdvertisement>();
		}
		// WaquAdvertisement defines no equals, so contains matches only this same object instance;
		// a separately parsed copy of the same ad is queued again.
		if(!mAdvertContents.contains(advertContent)) {
			mAdvertContents.add(advertContent);
			// Old files for this package are deleted before the new download begins, so the folder
			// holds no earlier APK for it.
			removeOldFile(advertContent);
			ApkDownloadNotice notice = new ApkDownloadNotice(WaquApplication.getInstance());
			notice.setAdvert(advertContent);
			// This manager listens itself, so it can forward progress and clear the queue on
			// finish or error.
			notice.setDownloadListener(this);
			notice.downloadApkAndNotice();
			Analytics.getInstance().track("dgs", new String[] {"gid:" + advertContent.adid, "title:" + advertContent.title, "seq:" + System.currentTimeMillis()});
		}
	}
	
	private void removeOldFile(WaquAdvertisement advertContent) {
		File file = new File(ApkInstaller.getDownloadPath());
		String[] fileNames = file.list();
		if(ToastUtils.isEmpty(fileNames)) {
			return;
		}
		for (String fileName : fileNames) {
			LogUtils.log("fileName = " + fileName);
			// Matching is by substring, so any file name that contains the package name is
			// deleted; a null packageName becomes the text "null" in this test.
			if(fileName.contains(advertContent.packageName + "")) {
				new File(ApkInstaller.getDownloadPath() + fileName).delete();
			}
		}
	}

	/**
	 * True while an advert whose url equals the argument is queued; the parameter holds a download
	 * URL, whatever its name says.
	 */
	public boolean isAppDownloading(String videoId) {
		WaquAdvertisement content = getAdvertContent(videoId);
		return content != null ? true : false;
	}
	
	@Override
	public void start(String videoId, String url, long fileSize) {
		// Unlike update, finish and error, start compares the advert url with its first argument
		// and passes that argument on unchanged instead of substituting adid.
		if(mDownloadListener != null  && mAdvertContent != null && mAdvertContent.url.equals(videoId)) {
			mDownloadListener.start(videoId, url, fileSize);
		}
	}

	@Override
	public void update(String videoId, String url, long finished, long length) {
		if(mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
			// The incoming videoId is replaced by the registered advert's adid before forwarding.
			mDownloadListener.update(mAdvertContent.adid, url, finished, length);
		}
	}

	@Override
	public void finish(String videoId, String url, String path) {
		if(mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
			mDownloadListener.finish(mAdvertContent.adid, url, path);
		}
		// Queue cleanup runs whether or not a listener matched. The service is stopped only when
		// the queue is already empty as the callback arrives; removing the last entry here leaves
		// the service running until a later callback.
		if(!ToastUtils.isEmpty(mAdvertContents)) {
			WaquAdvertisement content = getAdvertContent(url);
			if(content != null && mAdvertContents.contains(content)) {
				mAdvertContents.remove(content);
				// r:1 marks a finished download; error sends the same event with r:0.
				Analytics.getInstance().track("dge", new String[] {"gid:" + content.adid, "title:" + content.title, "seq:" + System.currentTimeMillis(), "r:1"});
			}
		}else{
			stopApkDownLoadService();
		}
	}

	@Override
	public void error(String videoId, String url) {
		if(mDownloadListener != null && mAdvertContent != null && mAdvertContent.url.equals(url)) {
			mDownloadListener.error(mAdvertContent.adid, url);
		}
		if(!ToastUtils.isEmpty(mAdvertContents)) {
			WaquAdvertisement content = getAdvertContent(url);
			if(content != null && mAdvertContents.contains(content)) {
				mAdvertContents.remove(content);
				Analytics.getInstance().track("dge", new String[] {"gid:" + content.adid, "title:" + content.title, "seq:" + System.currentTimeMillis(), "r:0"});
			}
		}else{
			stopApkDownLoadService();
		}
	}
	
	/**
	 * Linear search by url equality that returns the first match, or null when the queue is empty
	 * or holds no match.
	 */
	private WaquAdvertisement getAdvertContent(String videoId) {
		if(!ToastUtils.isEmpty(mAdvertContents)){
			for (WaquAdvertisement content : mAdvertContents) {
				if(content.url.equals(videoId)) {
					return content;
				}
			}
		}
		return null;
	}
}
