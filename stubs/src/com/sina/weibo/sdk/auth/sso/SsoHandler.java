// Stand-in for the Sina Weibo SDK's SsoHandler (com.sina.weibo.sdk, not served by a registry).
// With the Weibo app installed (provider.ProviderApp), authorize() answers onComplete with the uid,
// access token and expires_in (seconds) that Weibo's host (setting url_weibo_api) grants this
// device's Weibo account, or onWeiboException when the host refuses; without it (there is no web
// sign-in page either) it ends as a sign-in the user did not complete: onCancel. Answers come on
// the main thread. A result that does come back through authorizeCallBack is read as the SDK
// reads it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.util.Iterator;

import provider.ProviderApp;

public class SsoHandler {

	private static final int REQUEST_CODE_SSO_AUTH = 32973;

	private WeiboAuthListener listener;
	private final ProviderApp weibo;
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		weibo = new ProviderApp(activity, "com.sina.weibo");
		this.authInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		this.listener = listener;
		if (!weibo.installed()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onCancel();
					}
				}
			});
			return;
		}
		weibo.grant("url_weibo_api", "https://api.weibo.com/oauth2/access_token", "client_id=" + Uri.encode(authInfo.getAppKey()),
				new ProviderApp.Answer() {
					@Override
					public void on(JSONObject answer) {
						if (answer == null || !answer.has("access_token")) {
							listener.onWeiboException(new WeiboException(String.valueOf(answer)));
							return;
						}
						Bundle values = new Bundle();
						for (Iterator<String> keys = answer.keys(); keys.hasNext();) {
							String key = keys.next();
							values.putString(key, answer.optString(key));
						}
						listener.onComplete(values);
					}
				});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
			return;
		}
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
			listener.onCancel();
			return;
		}
		Bundle values = data.getExtras();
		String error = values.getString("error");
		if (error != null) {
			listener.onWeiboException(new WeiboException(error));
		} else {
			listener.onComplete(values);
		}
	}
}
