// Stand-in for the Sina Weibo SDK's AuthInfo (com.sina.weibo.sdk, not served by a registry): the
// app key, redirect page and scope of an authorisation; the stand-in SsoHandler asks for a token
// for the app key.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private final String appKey;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
