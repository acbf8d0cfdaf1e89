package com.belvilor.android.general_child.ad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while DownloadApkManager has ad APKs downloading, so the process is kept as a service
 * process until they end. The downloads themselves run in ApkDownloadNotice.
 */
public class ApkDownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
