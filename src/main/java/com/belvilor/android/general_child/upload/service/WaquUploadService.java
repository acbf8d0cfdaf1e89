package com.belvilor.android.general_child.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.UploadManager;

/**
 * Runs while UploadManager has child uploads (voice, voice messages, avatars) queued: starting it
 * starts the first upload, and the manager goes on until the queue is empty, then stops it.
 */
public class WaquUploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadManager.getInstance().uploadNext();
		return START_NOT_STICKY;
	}
}
