// Stand-in for the Sina Weibo SDK's AuthInfo (com.sina.weibo.sdk, not served by a registry): the
// app key, redirect page and scope of an authorisation, which the stand-in SsoHandler, having no
// sign-in to start, does not read.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
