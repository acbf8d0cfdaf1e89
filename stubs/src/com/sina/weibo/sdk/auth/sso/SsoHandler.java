// Stand-in for the Sina Weibo SDK's SsoHandler (com.sina.weibo.sdk, not served by a registry).
// There is no Weibo client to sign in with and no web sign-in page, so authorize() ends as a
// sign-in the user did not complete: the listener's onCancel, on the main thread. A result that
// does come back through authorizeCallBack is read as the SDK reads it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private static final int REQUEST_CODE_SSO_AUTH = 32973;

	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		this.listener = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCancel();
				}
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
