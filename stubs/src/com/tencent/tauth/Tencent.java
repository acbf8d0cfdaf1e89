// Stand-in for the QQ open SDK's Tencent client (com.tencent.tauth, not served by a registry).
// With the QQ app installed (provider.ProviderApp), login answers onComplete with the openid,
// access token and expiry QQ's host (setting url_qq_api) grants this device's QQ account, and a
// share ends as completed; without it, each ends as one the user did not complete (onCancel).
// Answers come on the main thread. No QQ screen is ever started, so no activity result belongs to
// this client; a result intent handed in is read as the SDK reads it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import provider.ProviderApp;

public class Tencent {

	private static final int ERROR_JSON = -4;

	private final String appId;
	private final ProviderApp qq;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		qq = new ProviderApp(context, "com.tencent.mobileqq");
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** Whether the QQ app is installed to sign in through. */
	public boolean isSupportSSOLogin(Activity activity) {
		return qq.installed();
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		if (!qq.installed()) {
			end(listener, false);
			return 0;
		}
		qq.grant("url_qq_api", "https://graph.qq.com/oauth2.0/token", "client_id=" + Uri.encode(appId) + "&scope=" + Uri.encode(scope),
				new ProviderApp.Answer() {
					@Override
					public void on(JSONObject answer) {
						if (answer == null || !answer.has("access_token")) {
							listener.onError(new UiError(answer == null ? -1 : answer.optInt("ret", -1), "QQ refused the sign-in", String.valueOf(answer)));
						} else {
							listener.onComplete(answer);
						}
					}
				});
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		end(listener, qq.installed());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		end(listener, qq.installed());
	}

	/** On the main thread: completes as QQ does ({"ret":0}), or cancels. */
	private static void end(final IUiListener listener, final boolean completed) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && completed) {
					listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
				} else if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	/** False: this client starts no QQ screen, so no request of its own is waiting for a result. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	/** Reads the SDK's result extras: an error code, or a JSON response, else a cancel. */
	public static void handleResultData(Intent data, IUiListener listener) {
		if (listener == null) {
			return;
		}
		if (data == null) {
			listener.onCancel();
			return;
		}
		int errorCode = data.getIntExtra("key_error_code", 0);
		if (errorCode != 0) {
			listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
			return;
		}
		String response = data.getStringExtra("key_response");
		if (response == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(ERROR_JSON, "malformed response", response));
		}
	}
}
