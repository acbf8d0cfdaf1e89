package com.belvilor.android.general_child.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The general upload service, started again once the child uploads are done. No general upload
 * is queued by this version of the app, so it finds nothing to do and stops.
 */
public class UploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
