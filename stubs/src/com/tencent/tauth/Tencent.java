// Stand-in for the QQ open SDK's Tencent client (com.tencent.tauth, not served by a registry).
// There is no QQ client or QQ web page to share through, so a share ends as one the user did not
// complete: the listener's onCancel, on the main thread. No QQ screen is ever started, so no
// activity result belongs to this client; a result intent handed in is read as the SDK reads it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private static final int ERROR_JSON = -4;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** False: there is no QQ client to sign in through. */
	public boolean isSupportSSOLogin(Activity activity) {
		return false;
	}

	/** No QQ client: the sign-in ends as one the user did not complete. */
	public int login(Activity activity, String scope, IUiListener listener) {
		cancel(listener);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		cancel(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		cancel(listener);
	}

	private static void cancel(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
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
