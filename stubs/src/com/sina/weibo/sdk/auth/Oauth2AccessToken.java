// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk, not served by a
// registry): the token read from an authorisation result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String token = "";
	private String uid = "";
	private long expiresTime;

	/** Reads access_token, uid and expires_in (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.token = values.getString("access_token", "");
			t.uid = values.getString("uid", "");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					long seconds = Long.parseLong(expiresIn);
					t.expiresTime = seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
				} catch (NumberFormatException e) {
					t.expiresTime = 0;
				}
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}
}
