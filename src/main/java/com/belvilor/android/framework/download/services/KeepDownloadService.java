package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DownloadManager;

/**
 * Runs DownloadManager's queue on its own thread while there is something to download, then stops
 * itself. While it runs, downloads are in progress.
 */
public class KeepDownloadService extends Service {

	private Thread worker;
	private boolean startAgain;
	private volatile boolean stopped;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (this) {
			if (worker != null) {
				// The running worker looks at the queue once more before it ends.
				startAgain = true;
				return START_NOT_STICKY;
			}
			stopped = false;
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						DownloadManager.getInstance().runQueue(KeepDownloadService.this);
						synchronized (KeepDownloadService.this) {
							if (startAgain && !stopped) {
								startAgain = false;
								continue;
							}
							worker = null;
							if (!stopped) {
								stopSelf();
							}
							return;
						}
					}
				}
			}, "keep-download");
			worker.start();
		}
		return START_NOT_STICKY;
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		super.onDestroy();
	}
}
