package com.belvilor.android.general_child.account.auth.thirdparty;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.belvilor.android.general_child.account.auth.IAuth;
import com.belvilor.android.general_child.account.auth.OnAuthListener;

import unnamed.WeixinShareHelper;

/**微信授权登录: asks WeChat for a sign-in of the user-info scope. A request WeChat does not take
 * fails at once.
 */
public class WeixinAuth implements IAuth {

	private static WeixinAuth instance;

	private OnAuthListener mLoginListener;

	private WeixinAuth() {
	}

	public static synchronized WeixinAuth getInstance() {
		if (null == instance) {
			instance = new WeixinAuth();
		}
		return instance;
	}

	@Override
	public void auth(Activity activity, OnAuthListener listener) {
		mLoginListener = listener;
		if (!WeixinShareHelper.isWeixinReady()) {
			fail();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "waqu_auth";
		req.transaction = String.valueOf(System.currentTimeMillis());
		if (!WeixinShareHelper.createApi().sendReq(req)) {
			fail();
		}
	}

	private void fail() {
		if (mLoginListener != null) {
			mLoginListener.authFail(DATA_ERROR);
		}
	}

	@Override
	public void unAuth() {
		mLoginListener = null;
	}
}
