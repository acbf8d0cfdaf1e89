// Stand-in for the Getui push SDK's PushService (com.igexin.sdk, not served by a registry): the
// service that holds the push connection. There is no push server here, so it holds nothing and
// stops itself when started.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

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
