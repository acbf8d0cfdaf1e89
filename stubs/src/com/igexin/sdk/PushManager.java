// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served by a registry). The push
// server is not here. initialize gives the device its client id (made once, kept in the SDK's own
// preferences), handed once per process to the registered GTIntentService; transmit is the way in
// for a message the server sends to that id, which the service gets as a GTTransmitMessage; the
// receipts the app sends back are kept. Services are called on the main thread, after the call.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	private Context context;
	private GTIntentService service;
	private String clientId;
	private boolean clientIdGiven;
	private final Set<String> delivered = new HashSet<>();
	private final List<String> receipts = new ArrayList<>();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, Class<?> serviceClass) {
		attach(context);
		if (clientId == null) {
			SharedPreferences prefs = this.context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
			clientId = prefs.getString("clientId", null);
			if (clientId == null) {
				clientId = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString("clientId", clientId).apply();
			}
			main.post(this::giveClientId);
		}
	}

	public void registerPushIntentService(Context context, Class<?> serviceClass) {
		attach(context);
		if (service == null || service.getClass() != serviceClass) {
			try {
				service = (GTIntentService) serviceClass.newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		main.post(this::giveClientId);
	}

	/**
	 * The push server sends payload to the device whose client id is clientId, as task taskId: the
	 * registered service gets it with a new message id, which is returned; null when clientId is not
	 * this device's or no service is registered.
	 */
	public String transmit(String clientId, String taskId, byte[] payload) {
		if (service == null || !clientId.equals(this.clientId)) {
			return null;
		}
		GTTransmitMessage msg = new GTTransmitMessage(taskId, UUID.randomUUID().toString(), payload);
		delivered.add(msg.getMessageId());
		GTIntentService to = service;
		Context from = context;
		main.post(() -> to.onReceiveMessageData(from, msg));
		return msg.getMessageId();
	}

	/** Kept as "taskId/messageId/actionId" when messageId is a message this device got. */
	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		if (!delivered.contains(messageId)) {
			return false;
		}
		receipts.add(taskId + "/" + messageId + "/" + actionId);
		return true;
	}

	/** The receipts sent so far, oldest first. */
	public List<String> receipts() {
		return new ArrayList<>(receipts);
	}

	/** A new application context is a new process of the app: nothing is registered or delivered yet. */
	private void attach(Context context) {
		Context app = context.getApplicationContext();
		if (app != this.context) {
			this.context = app;
			service = null;
			clientId = null;
			clientIdGiven = false;
			delivered.clear();
			receipts.clear();
		}
	}

	private void giveClientId() {
		if (service != null && clientId != null && !clientIdGiven) {
			clientIdGiven = true;
			service.onReceiveClientId(context, clientId);
		}
	}
}
