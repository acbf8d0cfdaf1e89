// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served by a registry). There
// is no push server here: nothing is registered, no client id is ever issued and no message is
// delivered, so no receipt can be sent either.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<?> serviceClass) {
	}

	public void registerPushIntentService(Context context, Class<?> serviceClass) {
	}

	/** False: no connection to a push server, so the receipt is not sent. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}
}
