// Stand-in for the Tencent IM SDK's TIMManager (com.tencent.imsdk, not served by a registry): the
// app's client of the in-process IM service (ImServer). Login needs init with an app id the
// service serves and a user signature it made for the identifier; new messages reach the listeners
// on the main thread, those that came while the user was offline right after login.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {

	static final int ERR_SDK_NOT_INITIALIZED = 6013;
	static final int ERR_NOT_LOGGED_IN = 6014;

	private static final TIMManager INSTANCE = new TIMManager();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
	private volatile boolean initialized;
	private volatile String loginUser;

	private TIMManager() {
	}

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	public boolean init(Context context, TIMSdkConfig config) {
		initialized = context != null && config != null && ImServer.getInstance().acceptsApp(config.getSdkAppId());
		return initialized;
	}

	/** This service never forces a user offline nor expires a signature: the listener stays silent. */
	public void setUserConfig(TIMUserConfig config) {
	}

	public void login(final String identifier, String userSig, final TIMCallBack callback) {
		final int code;
		final String desc;
		if (!initialized) {
			code = ERR_SDK_NOT_INITIALIZED;
			desc = "sdk not initialized";
		} else {
			code = TextUtils.isEmpty(identifier) ? ImServer.ERR_SIG_INVALID : ImServer.getInstance().checkUserSig(identifier, userSig);
			desc = code == 0 ? null : code == ImServer.ERR_SIG_EXPIRED ? "user sig expired" : "user sig invalid";
		}
		if (code == 0) {
			String previous = loginUser;
			if (previous != null && !previous.equals(identifier)) {
				ImServer.getInstance().disconnect(previous, this);
			}
			loginUser = identifier;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (code != 0) {
					if (callback != null) {
						callback.onError(code, desc);
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
				ImServer.getInstance().connect(identifier, TIMManager.this);
			}
		});
	}

	/** The logged-in identifier, or null. */
	public String getLoginUser() {
		return loginUser;
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(type, peer);
	}

	public void addMessageListener(TIMMessageListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(TIMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Runs on the main thread. */
	void dispatch(List<TIMMessage> msgs) {
		for (TIMMessageListener l : listeners) {
			if (l.onNewMessages(msgs)) {
				break;
			}
		}
	}
}
