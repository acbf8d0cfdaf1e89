package com.belvilor.android.general_child.account.auth.thirdparty;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;
import com.belvilor.android.general_child.account.auth.IAuth;
import com.belvilor.android.general_child.account.auth.OnAuthListener;
import com.belvilor.android.general_child.config.WaquAPI;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.LogUtils;
import unnamed.StringUtils;
import unnamed.WeixinShareHelper;

/**微信授权登录: asks WeChat for a sign-in of the user-info scope. A request WeChat does not take
 * fails at once. WeChat answers through wxapi.WXEntryActivity with a code, which onResp turns into
 * the account's token and then its profile at WeChat's host.
 */
public class WeixinAuth implements IAuth {

	private static final String TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	private static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?";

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

	/**
	 * WeChat's answer, handed on by wxapi.WXEntryActivity.
	 */
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
			fail();
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		new WeixinRequest() {
			@Override
			protected String generalUrl() {
				return WaquAPI.host("url_weixin_api", TOKEN_URL) + "appid=" + URLEncoder.encode(WaquApplication.getInstance().getString(R.string.weixin_appid))
						+ "&code=" + URLEncoder.encode(code) + "&grant_type=authorization_code";
			}

			@Override
			protected void onAnswer(JSONObject json) {
				String token = json.optString("access_token");
				String openId = json.optString("openid");
				if (StringUtils.isEmpty(token) || StringUtils.isEmpty(openId)) {
					fail();
					return;
				}
				// expires_in is in seconds; the expiry is kept in epoch milliseconds.
				fetchUserInfo(token, openId, System.currentTimeMillis() + json.optLong("expires_in") * 1000);
			}
		}.start();
	}

	private void fetchUserInfo(final String token, final String openId, final long expires) {
		new WeixinRequest() {
			@Override
			protected String generalUrl() {
				return WaquAPI.host("url_weixin_api", USER_INFO_URL) + "access_token=" + URLEncoder.encode(token)
						+ "&openid=" + URLEncoder.encode(openId);
			}

			@Override
			protected void onAnswer(JSONObject json) {
				if (json.has("errcode")) {
					fail();
				} else if (mLoginListener != null) {
					mLoginListener.authSuccess(new AuthUserInfo("02", openId, json.optString("nickname"), json.optString("headimgurl"),
							token, "", json.optString("unionid"), expires));
				}
			}
		}.start();
	}

	/**
	 * A request to WeChat's host: its JSON answer goes to onAnswer; an answer that is no JSON, or a
	 * failed request, fails the sign-in.
	 */
	private abstract class WeixinRequest extends ApiRequest {

		protected abstract void onAnswer(JSONObject json);

		@Override
		protected void onSuccess(Object obj) {
			try {
				onAnswer(new JSONObject(String.valueOf(obj)));
			} catch (Exception e) {
				LogUtils.error(e);
				fail();
			}
		}

		@Override
		protected void onAuthFailure(int code) {
			fail();
		}

		@Override
		protected void onError(int code, ApiError error) {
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
