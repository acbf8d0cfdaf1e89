/*
 * Starts a third-party authorization. A type code picks the singleton handler, and its result is
 * relayed to the caller's listener, which may be null.
 */
package com.belvilor.android.general_child.account.auth;

import android.app.Activity;
import android.util.Log;

import com.belvilor.android.general_child.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_child.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_child.account.auth.thirdparty.WeixinAuth;

public class AuthHandler {

	/**根据类型创建授权类型
	 *
	 * @param type
	 * @return IAuth
	 */
	private IAuth createAuth(Activity activity, String type) {
		IAuth auth;
		// The codes match AuthUserInfo.type: "01", "03", "02". Any other value, null included,
		// throws IllegalArgumentException before any authorization starts.
		if("01".equals(type)){
			auth = TencentAuth.getInstance();
		}else if("03".equals(type)){
			auth = SinaAuth.getInstance();
		}else if("02".equals(type)){
			auth = WeixinAuth.getInstance();
		}else{
			throw new IllegalArgumentException("auth type error!!!");
		}
		return auth;
	}

	/**授权登录
	 *
	 * @param activity
	 * @param type
	 * @param listener
	 */
	public void auth(Activity activity, String type, final OnAuthListener listener) {
		final IAuth auth = createAuth(activity, type);
		auth.auth(activity, new OnAuthListener() {
			
			@Override
			public void authSuccess(AuthUserInfo user) {
				if (null != listener) {
					listener.authSuccess(user);
				}
			}
			
			@Override
			public void authFail(int errorCode) {
				// Failure codes are logged only when a listener exists.
				if (null != listener) {
					Log.d("auth_debug","====="+errorCode);
					listener.authFail(errorCode);
				}
			}
		});
	}
	
}
