/*
 * Handles Weibo login and text sharing through one singleton. For login, auth starts SSO with
 * UserAuthListener; on a valid token it saves uid, token and expiry to preferences and fetches the
 * profile. RequestInfoListener then builds an AuthUserInfo from those preferences for
 * mLoginListener. For sharing, doSend posts at once when the stored token has at least a second
 * left; otherwise ShareAuthListener authorizes first. Both flows share the stored token, mActivity
 * and isShareAuth, which decides how RequestInfoListener reads a response; share outcomes go out
 * as action_share_success or action_share_fail broadcasts.
 */
package com.belvilor.android.general_child.account.auth.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;
import com.belvilor.android.general_child.account.auth.IAuth;
import com.belvilor.android.general_child.account.auth.OnAuthListener;
import com.belvilor.android.general_child.account.auth.SimpleHttpClient;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BlutoothShareActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**新浪微博授权
 */
public class SinaAuth implements IAuth {
	/**
	 * Created lazily by getInstance, whose synchronized lock keeps two threads from making two
	 * copies.
	 */
	private static SinaAuth instance;

	/**授权回调页
	 */
	private final static String REDIRECT_URI = "http://www.video-app.example";
	private final static String SCOPE = "all";

	private Activity mActivity;
	private OnAuthListener mLoginListener;//跟客户端交互
	/**
	 * Static, and replaced by every auth call and by every share that must authorize first;
	 * onActivityResult forwards to whichever handler is current.
	 */
	private static SsoHandler mSsoHandler;
	private UserAuthListener mAuthListener;//微博授权回调
	private RequestInfoListener mRequestListener;//登录用户信息回调
	/**
	 * auth sets this false and sendMsgToSinaWeibo sets it true. Since there is one instance, the
	 * latest call decides how any later response is read.
	 */
	private boolean isShareAuth;//是否是分享授权

	/**
	 * Preference keys. Uid, token and expiry are written on authorization, nickname and logo after
	 * the profile fetch, and unAuth removes all five.
	 */
	private final static String SAVE_SINA_USER_NICKNAME = "save_sina_user_nickname";
	private final static String SAVE_SINA_USER_LOGO = "save_sina_user_logo";
	private final static String SAVE_SINA_LOGIN_ACCESS_TOKEN = "save_sina_login_access_token";
	private final static String SAVE_SINA_LOGIN_USER_ID = "save_sina_login_user_id";
	private final static String SAVE_SINA_LOGIN_EXPIRES = "save_sina_login_expires";
	private final static String SHARE_LOCAL_IMAGE_URL = "https://api.weibo.com/2/statuses/upload.json";
	private final static String SHARE_TEXT_URL = "https://api.weibo.com/2/statuses/share.json";
	private final static String USER_INFO_URL = "https://api.weibo.com/2/users/show.json";

	/**判断授权是否过期
	 */
	private boolean isTokenValid() {
		// Expiry is stored in absolute ms, and the whole seconds left must be positive. For
		// example, expiry 1500 ms ahead gives 1 (valid) and 800 ms ahead gives 0 (invalid); the
		// default 0 always gives a past time.
		long expires = PrefUtils.getLong(SAVE_SINA_LOGIN_EXPIRES, 0);
		long remain = (expires - System.currentTimeMillis()) / 1000;
		return remain > 0;
	}

	private SinaAuth() {
	}

	public static synchronized SinaAuth getInstance() {
		if (null == instance) {
			instance = new SinaAuth();
		}
		return instance;
	}

	/**
	 * Forwards an activity result to the current SSO handler. Before any auth or share has created
	 * one, it does nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != mSsoHandler) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**微博授权登录
	 */
	@Override
	public void auth(Activity activity, OnAuthListener listener) {
		try {
			isShareAuth = false;
			this.mActivity = activity;
			// New listeners are made on each call, so callbacks reach the listener passed last.
			this.mAuthListener= new UserAuthListener();
			this.mRequestListener = new RequestInfoListener();
			this.mLoginListener = listener;
			AuthInfo authInfo = new AuthInfo(mActivity, mActivity.getString(R.string.sina_wb_appkey), REDIRECT_URI, SCOPE);
			mSsoHandler = new SsoHandler(mActivity, authInfo);
			// Both branches authorize again. A still-valid token only has its stored data cleared
			// first, so login always goes through a fresh authorization.
			boolean isValid =  isTokenValid();
			if (!isValid) {
				mSsoHandler.authorize(mAuthListener);
			} else {
				unAuth();
				mSsoHandler.authorize(mAuthListener);
			}
		} catch (Exception e) {
			ToastUtils.show(mActivity, "新浪微博出错了", Toast.LENGTH_SHORT);
			LogUtils.log(e);
		}
	}

	/**取消授权
	 */
	@Override
	public void unAuth() {
		// Clears only the five preference entries; nothing is sent over the network.
		PrefUtils.remove(SAVE_SINA_USER_NICKNAME);
		PrefUtils.remove(SAVE_SINA_USER_LOGO);
		PrefUtils.remove(SAVE_SINA_LOGIN_USER_ID);
		PrefUtils.remove(SAVE_SINA_LOGIN_ACCESS_TOKEN);
		PrefUtils.remove(SAVE_SINA_LOGIN_EXPIRES);
	}

	//获取用户信息
	private void getUserInfo(String token, String openId, final RequestInfoListener requestListener) {
		final DefaultHttpClient client = new SimpleHttpClient().prepare();
		// A GET with the token and uid in the query. The base address is taken from WaquAPI.host
		// for the url_weibo_api key, with USER_INFO_URL passed as well.
		HttpGet get = new HttpGet(WaquAPI.host("url_weibo_api", USER_INFO_URL) + "?access_token=" + token + "&uid=" + openId);

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
			ProgressDialog pd = null;

			@Override
			protected void onPreExecute() {
				// The dialog is always built but is shown only while the activity is alive, and
				// onPostExecute dismisses it under the same check.
				pd = new ProgressDialog(mActivity);
				pd.setMessage("正在获取用户信息");
				if (!mActivity.isFinishing()) {
					pd.show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpResponse resp = client.execute(get);
					String content = EntityUtils.toString(resp.getEntity());
					return content;
				} catch (IOException e) {
					LogUtils.log(e);
				} finally {
					// Runs on success and failure alike; each client serves one request.
					client.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (pd != null && !mActivity.isFinishing()) {
					pd.dismiss();
					pd = null;
				}
				// An IOException leaves the result null, which the listener receives as a
				// WeiboException instead of a response.
				if (null != result) {
					requestListener.onComplete(result);
				}else {
					requestListener.onWeiboException(new WeiboException());
				}
			}

		};
		task.execute();

	}

	/**分享文字
	 *
	 * @param activity
	 * @param content 分享文字
	 */
	public void sendMsgToSinaWeibo(Activity activity, String content) {
		try {
			// With a stored token that has at least a second left, the status is posted and the
			// share view closed at once, without waiting for the post's result. Otherwise
			// authorization runs first, and ShareAuthListener carries the text.
			isShareAuth = true;
			mActivity = activity;
			boolean isValid =  isTokenValid();
			if (!isValid) {
				AuthInfo authInfo = new AuthInfo(activity, activity.getString(R.string.sina_wb_appkey), REDIRECT_URI, SCOPE);
				mSsoHandler = new SsoHandler(activity, authInfo);
				mSsoHandler.authorize(new ShareAuthListener(content));
			} else {
				doSend(content);
				closeShareView();
			}
		} catch (Exception e) {
			ToastUtils.show(mActivity, "新浪微博分享出错了", Toast.LENGTH_SHORT);
			// An exception here is broadcast like any other share failure, and the share view is
			// closed.
			WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			closeShareView();
			LogUtils.log(e);
		}

	}

	public void closeShareView() {
		// Only a live share activity is closed; other activity types are left open.
		if (mActivity != null && !mActivity.isFinishing() && mActivity instanceof BlutoothShareActivity) {
			((BlutoothShareActivity) mActivity).exitWithAnimation(true);
		}
	}

	private void doSend(String content) {
		final HttpClient client = new SimpleHttpClient().prepare();
		final HttpPost post = new HttpPost(WaquAPI.host("url_weibo_api", SHARE_TEXT_URL));
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The token is read now, and an empty string is sent if none is stored.
		nameValuePairs.add(new BasicNameValuePair("access_token", PrefUtils.getString(SAVE_SINA_LOGIN_ACCESS_TOKEN, "")));
		nameValuePairs.add(new BasicNameValuePair("status", content));
		// The result goes to a new RequestInfoListener. It reads the result as a share outcome
		// because the share path sets isShareAuth to true before reaching here.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse resp = client.execute(post);
					
					String content = EntityUtils.toString(resp.getEntity());
					return content;
				} catch (Exception e) {
					LogUtils.log(e);
				} finally {
					client.getConnectionManager().shutdown();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				RequestInfoListener requestInfoListener = new RequestInfoListener();
				requestInfoListener.onComplete(result);
			}
			
		};
		task.execute();
		
	}

	/**微博授权回调
	 */
	class UserAuthListener implements WeiboAuthListener {

		private UserAuthListener() {
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			// Failure and cancel both report code 100 to mLoginListener and also broadcast a share
			// failure.
			if (mLoginListener != null) {
				mLoginListener.authFail(TencentAuth.DATA_ERROR);
			}
			WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
		}

		@Override
		public void onCancel() {
			if (mLoginListener != null) {
				mLoginListener.authFail(TencentAuth.DATA_ERROR);
			}
			WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
		}

		@Override
		public void onComplete(Bundle values) {
				// A valid session starts the profile fetch and stores uid, token and expiry.
				// RequestInfoListener later builds the user from those stored values, not from
				// this bundle.
				Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (mAccessToken.isSessionValid()) {
		            String token = values.getString("access_token");
		            String openid = values.getString("uid");
					getUserInfo(token, openid, mRequestListener);
					saveInfo(values);
				}else {
					WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
					if (mLoginListener != null) {
						mLoginListener.authFail(TencentAuth.DATA_ERROR);
					}
				}
		}

		private void saveInfo(Bundle values) {
			PrefUtils.putString(SAVE_SINA_LOGIN_USER_ID, values.getString("uid"));
			PrefUtils.putString(SAVE_SINA_LOGIN_ACCESS_TOKEN, values.getString("access_token"));
			// expires_in is in seconds: "7200" gives now + 7,200,000 ms. A missing or non-numeric
			// value makes parseLong throw.
			PrefUtils.putLong(SAVE_SINA_LOGIN_EXPIRES, System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
		}

	}

	
	/**分享授权监听
	 *
	 */
	class ShareAuthListener implements WeiboAuthListener {
		
		/**
		 * Used only for share authorization. It keeps the text to post, stores token and expiry
		 * but not uid or profile data, and closes the share view in every callback.
		 */
		private String mContent;

		public ShareAuthListener(String content) {
			mContent = content;
		}
		
		public void send() {
			doSend(mContent);
		}

		@Override
		public void onCancel() {
			WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			closeShareView();
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				PrefUtils.putString(SAVE_SINA_LOGIN_ACCESS_TOKEN, values.getString("access_token"));
				PrefUtils.putLong(SAVE_SINA_LOGIN_EXPIRES, System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000);
				// send only starts the post; its outcome arrives later through doSend's
				// RequestInfoListener.
				send();
			}else {
				WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
				ToastUtils.show(WaquApplication.getInstance(), "授权失败", Toast.LENGTH_SHORT);
			}
			closeShareView();
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
			closeShareView();
		}
		
	}

	/**用户信息属性
	 */
	public class User {
		/**
		 * Only these two fields of the profile JSON are used, and each is stored as empty text
		 * when missing.
		 */
		@Expose
		public String profile_image_url;//用户头像
		@Expose
		public String screen_name;//昵称
	}

	//获取新浪微博用户信息回调
	class RequestInfoListener implements RequestListener {

		private RequestInfoListener() {
		}

		@Override
		public void onComplete(String response) {
			// One listener class serves both the posted-status result and the profile result;
			// isShareAuth picks which reading applies.
			if (isShareAuth) {
				// A response containing created_at counts as a posted status. Any other response,
				// including null, is a failed share.
				if (response != null && response.indexOf("created_at") >= 0) {
					WaquApplication.getInstance().sendBroadcast(new Intent("action_share_success"));
					ToastUtils.show(WaquApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT);
				} else {
					onWeiboException(new WeiboException());
				}
			}else {
				// Empty text or any error_code in the body fails login with 102. A parse that
				// returns null fails the same way.
				if (StringUtils.isEmpty(response) || response.contains("error_code")) {
					if (mLoginListener != null) {
						mLoginListener.authFail(TencentAuth.DATA_USER_INFO_ERROR);
					}
				} else {
					User user = JsonUtils.fromJson(response, User.class);
					if (user == null) {
						if (mLoginListener != null) {
							mLoginListener.authFail(TencentAuth.DATA_USER_INFO_ERROR);
						}
					}else {
						PrefUtils.putString(SAVE_SINA_USER_NICKNAME, StringUtils.isEmpty(user.screen_name) ? "" : user.screen_name);
						PrefUtils.putString(SAVE_SINA_USER_LOGO, StringUtils.isEmpty(user.profile_image_url) ? "" : user.profile_image_url);
						
						LogUtils.log("----------------userinfoStr = " + response);
						if (mLoginListener != null) {
							//判断userInfo是否有数据
							if (!StringUtils.isEmpty(PrefUtils.getString(SAVE_SINA_LOGIN_USER_ID, ""))) {
								// The AuthUserInfo is built from preferences, not from the
								// response. It gets type "03", the saved uid, nickname, logo,
								// token and expiry, and empty secret and unionid.
								AuthUserInfo userInfo = new AuthUserInfo("03", PrefUtils.getString(SAVE_SINA_LOGIN_USER_ID, ""), 
										PrefUtils.getString(SAVE_SINA_USER_NICKNAME, ""), PrefUtils.getString(SAVE_SINA_USER_LOGO, ""), 
										PrefUtils.getString(SAVE_SINA_LOGIN_ACCESS_TOKEN, ""), "", "", PrefUtils.getLong(SAVE_SINA_LOGIN_EXPIRES, 0));
								mLoginListener.authSuccess(userInfo);
							}else {
								//没有userinfo的话传的是error值
								mLoginListener.authFail(TencentAuth.DATA_ID_EMPTY);
							}
						}
					}
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException arg0) {
			// In share mode this broadcasts a failure and shows a toast; in login mode it reports
			// 102.
			if (isShareAuth) {
				WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
				ToastUtils.show(WaquApplication.getInstance(), "分享失败", Toast.LENGTH_SHORT);
			}else {
				if (null != mLoginListener) {
					mLoginListener.authFail(TencentAuth.DATA_USER_INFO_ERROR);
				}
			}
		}

	}
	
}
