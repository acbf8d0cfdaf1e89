package com.belvilor.android.general_child.account.auth.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;
import com.belvilor.android.general_child.account.auth.IAuth;
import com.belvilor.android.general_child.account.auth.OnAuthListener;
import com.belvilor.android.general_child.config.WaquAPI;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;

/**QQ授权登录: sign-in through the QQ client, then the user's nickname and avatar from the QQ
 * user info API. The result is kept in the same prefs as the web sign-in.
 */
public class TencentAuth implements IAuth {

	private static final String USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo?";
	private static final String SCOPE = "get_user_info";

	private static TencentAuth instance;

	private Tencent tencent;
	private String appId;
	private OnAuthListener mLoginListener;
	private LoginListener mUiListener;

	private TencentAuth() {
	}

	public static synchronized TencentAuth getInstance() {
		if (null == instance) {
			instance = new TencentAuth();
		}
		return instance;
	}

	private Tencent getTencent(Context context) {
		if (tencent == null) {
			appId = context.getString(R.string.tencent_hl_appid);
			tencent = Tencent.createInstance(appId, context.getApplicationContext());
		}
		return tencent;
	}

	/**
	 * Whether a QQ client can sign the user in; otherwise the web sign-in is used.
	 */
	public boolean isSupportSSOLogin(Activity activity) {
		return getTencent(activity).isSupportSSOLogin(activity);
	}

	@Override
	public void auth(Activity activity, OnAuthListener listener) {
		mLoginListener = listener;
		mUiListener = new LoginListener();
		getTencent(activity).login(activity, SCOPE, mUiListener);
	}

	/**
	 * The hosting activity forwards its results here so the QQ client's answer reaches the login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mUiListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
		}
	}

	@Override
	public void unAuth() {
		PrefUtils.remove("save_tencent_login_access_token");
		PrefUtils.remove("save_tencent_login_open_id");
		PrefUtils.remove("save_tencent_login_expires");
		PrefUtils.remove("save_tencent_user_nickname");
		PrefUtils.remove("save_tencent_user_logo");
	}

	private void fail(int code) {
		if (mLoginListener != null) {
			mLoginListener.authFail(code);
		}
	}

	private void fetchUserInfo(final String token, final String openId, final long expires) {
		new ApiRequest() {
			@Override
			protected String generalUrl() {
				return WaquAPI.host("url_qq_api", USER_INFO_URL) + "access_token=" + URLEncoder.encode(token)
						+ "&oauth_consumer_key=" + URLEncoder.encode(appId == null ? "" : appId)
						+ "&openid=" + URLEncoder.encode(openId);
			}

			@Override
			protected void onSuccess(Object obj) {
				try {
					JSONObject json = new JSONObject(String.valueOf(obj));
					if (json.optInt("ret", -1) != 0) {
						fail(DATA_USER_INFO_ERROR);
						return;
					}
					String nickname = json.optString("nickname");
					String logo = json.optString("figureurl_qq_2");
					PrefUtils.putString("save_tencent_user_nickname", nickname);
					PrefUtils.putString("save_tencent_user_logo", logo);
					if (mLoginListener != null) {
						mLoginListener.authSuccess(new AuthUserInfo("01", openId, nickname, logo, token, "", "", expires));
					}
				} catch (Exception e) {
					LogUtils.error(e);
					fail(DATA_USER_INFO_ERROR);
				}
			}

			@Override
			protected void onAuthFailure(int code) {
				fail(DATA_USER_INFO_ERROR);
			}

			@Override
			protected void onError(int code, ApiError error) {
				fail(DATA_USER_INFO_ERROR);
			}
		}.start();
	}

	private class LoginListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			if (!(response instanceof JSONObject)) {
				fail(DATA_ERROR);
				return;
			}
			JSONObject json = (JSONObject) response;
			String openId = json.optString("openid");
			String token = json.optString("access_token");
			if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(token)) {
				fail(DATA_ID_EMPTY);
				return;
			}
			// expires_in is in seconds; the expiry is kept in epoch milliseconds.
			long expires = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
			PrefUtils.putString("save_tencent_login_access_token", token);
			PrefUtils.putString("save_tencent_login_open_id", openId);
			PrefUtils.putLong("save_tencent_login_expires", expires);
			fetchUserInfo(token, openId, expires);
		}

		@Override
		public void onError(UiError error) {
			LogUtils.log("-----qq auth error: " + (error == null ? "" : error.errorCode + " " + error.errorMessage));
			fail(DATA_ERROR);
		}

		@Override
		public void onCancel() {
			fail(DATA_ERROR);
		}
	}
}
