/*
 * Runs QQ sign-in inside a web view and reports success to the caller only after the user's
 * nickname and avatar URL have been saved. The flow has three steps. First, the authorization page
 * is loaded and each page start is checked for the redirect that carries an access token in its
 * fragment. Next, the stored token is exchanged for an open id. Finally, token and open id are
 * used to fetch the user's profile. Token, expiry, open id and profile fields are all passed
 * between steps through PrefUtils rather than fields. Each failure shows a toast, logs an
 * analytics event and reloads the authorization page, so the user always starts over from the
 * first step.
 */
package com.belvilor.android.general_child.web.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * webview中QQ登录
 */
public class TencentLoginWebViewAtivity extends BaseWebviewActivity {

    /**
     * Sent as client_id in the authorization request and again as oauth_consumer_key in the
     * user-info request.
     */
    public static final String APP_ID = "YOUR_QQ_APP_ID";
	
    public static final String AUTH_URL = "https://graph.qq.com/oauth2.0/authorize?";

    /**
     * Sent as redirect_uri, and parseAuthRedirect treats any loaded URL that starts with this
     * value as the end of the authorization step.
     */
    private static final String REDIRECT_URI = "http://www.video-host.example/member/login/qq";

	private static final String ME_URL = "https://graph.qq.com/oauth2.0/me?";

	private static final String USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo?";
	
	private TextView emptyView;

	private ProgressDialog progressDialog;
	
	/**
	 * Rewritten on every page start by parseAuthRedirect and is true only right after a non-empty
	 * token was stored.
	 */
	boolean accessTokenReady;

	public static void launch(Activity activity) {
        Intent i = new Intent(activity, TencentLoginWebViewAtivity.class);
        // The caller's onActivityResult sees request code 143, with RESULT_OK set only when both
        // profile fields were non-empty.
        activity.startActivityForResult(i, 143);
    }
	
	public String getExtraTitle() {
		return "";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tencent_login_webview);
		titleBar.titleText.setText("QQ登录");
		titleBar.myVideoButton.setVisibility(View.GONE);
		titleBar.actionButton.setImageResource(R.drawable.web_refresh_sel);
		titleBar.actionButton.setVisibility(View.VISIBLE);
		forwardButton = (ImageView) this.findViewById(R.id.forward);
		backwardButton = (ImageView) this.findViewById(R.id.backward);
		refreshButton = (ImageView) this.findViewById(R.id.refresh);
		webView = (CommonWebView) this.findViewById(R.id.common_webview);
		progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
		emptyView = (TextView) this.findViewById(R.id.tv_empty_view);
		titleBar.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAuthPage();
			}
		});
		// The refresh button and every failure path call the same method, so a retry always starts
		// over at authorization.
		loadAuthPage();
	}
	
	private void loadAuthPage() {
		// Hides the empty view that showProgress makes visible while the profile is being fetched.
		emptyView.setVisibility(View.GONE);
		String url = buildAuthUrl();
        if (StringUtils.isNotEmpty(url)) {
			loadUrl(url);
		}
	}

	private String buildAuthUrl() {
		HashMap<String, String> params = new HashMap<>();
		params.put("client_id", APP_ID);
		// Asking for a token rather than a code makes the token come back directly in the redirect
		// URL's fragment.
		params.put("response_type", "token");
		params.put("redirect_uri", REDIRECT_URI);
		params.put("scope", "get_user_info");
		return WaquAPI.host("url_qq_api", AUTH_URL) + buildQuery(params);
	}

	private void resumeLoginIfReady() {
		if (accessTokenReady) {
			requestOpenId();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		// The dialog is created at most once per activity, because dismissProgress never resets
		// the field to null.
		if (progressDialog == null && !isFinishing()) {
			progressDialog = ProgressDialog.show(this, null, "正在获取用户信息...", false, false);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private void requestOpenId() {
		// Reads the token saved by parseAuthRedirect; if it is empty, the flow fails at once
		// without a network call.
		final String token =  PrefUtils.getString("save_tencent_login_access_token", "");
		// Logs only whether a token is present, never its value.
		LogUtils.debug("----token = " + (StringUtils.isEmpty(token) ? "" : "***"));
		if (StringUtils.isEmpty(token)) {
			showAuthFailure();
		} else {
			showProgress();
			new ApiRequest() {

				@Override
				protected String generalUrl() {
					HashMap<String, String> params = new HashMap<>();
					params.put("access_token", token);
					return WaquAPI.host("url_qq_api", ME_URL) + buildQuery(params);
				}

				@Override
				protected void onSuccess(Object obj) {
					handleOpenId((String) obj);
				}

				@Override
				protected void onAuthFailure(int rc) {
					dismissProgress();
					showAuthFailure();
				}

				@Override
				protected void onError(int rc, ApiError error) {
					dismissProgress();
					showAuthFailure();
				}

				protected void handleOpenId(String result) {
					LogUtils.debug("-----------open Id = " + result);
					if (StringUtils.isNotEmpty(result)) {
						try {
							// 截取大括号之间的JSON
							if (result.contains("{") && result.contains("}")) {
								// Keeps the text from the first '{' to the last '}', so a body
								// like callback( {"openid":"x"} ); becomes {"openid":"x"}.
								String obj = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
								JSONObject json = new JSONObject(obj);
								if (json.has("openid")) {
									PrefUtils.putString("save_tencent_login_open_id", json.optString("openid"));
									// The progress dialog stays open into fetchUserInfo; only the
									// failure branches here dismiss it.
									fetchUserInfo();
								} else {
									dismissProgress();
									showAuthFailure();
								}
							} else {
								dismissProgress();
								showAuthFailure();
							}
						} catch (Exception e) {
							LogUtils.error(e);
							dismissProgress();
							showAuthFailure();
						}
					} else {
						dismissProgress();
						showAuthFailure();
					}
				}
			}.start();
		}
	}

    public void fetchUserInfo() {
		// Both values come from preferences, so this depends on parseAuthRedirect and
		// requestOpenId having saved them first.
		final String accessToken = PrefUtils.getString("save_tencent_login_access_token", "");
		final String openId = PrefUtils.getString("save_tencent_login_open_id", "");
		if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(accessToken)) {
			dismissProgress();
			showUserInfoFailure();
		} else {
			new ApiRequest() {

				@Override
				protected String generalUrl() {
					HashMap<String, String> params = new HashMap<>();
					params.put("access_token", accessToken);
					params.put("oauth_consumer_key", APP_ID);
					params.put("openid", openId);
					return WaquAPI.host("url_qq_api", USER_INFO_URL) + buildQuery(params);
				}

				@Override
				protected void onSuccess(Object obj) {
					handleUserInfo((String) obj);
				}

				@Override
				protected void onAuthFailure(int rc) {
					dismissProgress();
					showUserInfoFailure();
				}

				@Override
				protected void onError(int rc, ApiError error) {
					dismissProgress();
					showUserInfoFailure();
				}

				protected void handleUserInfo(String result) {
					// Dismissed before parsing so that every outcome below leaves the dialog
					// closed.
					dismissProgress();
					if (StringUtils.isNotEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.has("nickname")) {
								// Each field is saved on its own even if the other is missing, but
								// the check below needs both to be non-empty.
								PrefUtils.putString("save_tencent_user_nickname", json.optString("nickname"));
							}
							if (json.has("figureurl_qq_2")) {
								PrefUtils.putString("save_tencent_user_logo", json.optString("figureurl_qq_2"));
							}
							//判断获取到用户名和头像,再返回
							if (StringUtils.isNotEmpty(json.optString("nickname")) && StringUtils.isNotEmpty(json.optString("figureurl_qq_2"))) {
								setResult(RESULT_OK);
								finish();
							} else {
								showUserInfoFailure();
							}
						} catch (Exception e) {
							LogUtils.error(e);
							showUserInfoFailure();
						}
					} else {
						showUserInfoFailure();
					}
				}
			}.start();
		}
	}

	private void showUserInfoFailure() {
		// Used for failures in the profile step; the analytics tag tells it apart from the open-id
		// failure reported by showAuthFailure.
		ToastUtils.show(this, "获取用户信息失败", Toast.LENGTH_SHORT);
		loadAuthPage();
		Analytics.getInstance().onEvent("lginr", new String[]{"lr:" + "0", "finfo:auth_fail_4_get_info_error"});
	}

	private void showAuthFailure() {
		ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
		loadAuthPage();
		Analytics.getInstance().onEvent("lginr", new String[]{"lr:" + "0", "finfo:auth_fail_4_get_open_id_error"});
	}
	
	@Override
	protected void onPageStart(String url) {
		// Every page start re-evaluates the flag, so loading any other page resets it to false.
		accessTokenReady = parseAuthRedirect(url);
		resumeLoginIfReady();
	}

	/**
	 * 处理跳转
	 */
	public boolean parseAuthRedirect(String url) {
		boolean ready = false;
		// Three cases: a redirect with a token, a redirect without one, and an unrelated URL
		// containing "error"; any other URL leaves ready false and stays silent.
		if (url.startsWith(REDIRECT_URI)) {
			if (url.contains("#access_token")) {
				// Turning "#" into a query separator lets Uri read the fragment's fields as query parameters.
				Uri u = Uri.parse(url.replace("#", url.contains("?") ? "&" : "?"));
				String accessToken = u.getQueryParameter("access_token");
				if (StringUtils.isNotEmpty(accessToken)) {
					PrefUtils.putString("save_tencent_login_access_token", accessToken);
					// expires_in is in seconds; LoginDialogView reads the expiry back in epoch ms.
					String expiresIn = u.getQueryParameter("expires_in");
					// For example, expires_in "7200" stores now + 7,200,000 ms. A missing value,
					// one that is not digits, or one longer than 12 digits stores just now. The
					// 12-digit cap keeps the multiplication by 1000 within the range of a long.
					PrefUtils.putLong("save_tencent_login_expires", System.currentTimeMillis() + (expiresIn != null && expiresIn.matches("\\d{1,12}") ? Long.parseLong(expiresIn) * 1000 : 0));
					ready = true;
				} else {
					ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
					Analytics.getInstance().onEvent("lginr", new String[]{"lr:" + "0", "finfo:auth_fail_4"});
				}
			} else {
				ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
				Analytics.getInstance().onEvent("lginr", new String[]{"lr:" + "0", "finfo:auth_fail_4"});
			}
		} else if (url.contains("error")) {
			ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
			Analytics.getInstance().onEvent("lginr", new String[]{"lr:" + "0", "finfo:auth_fail_4"});
		}

		return ready;
	}
	
	public String buildQuery(Map<String, String> params) {
        // Returns an empty query for null, so callers append nothing to the base URL.
        if (params == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        // HashMap iteration order is unspecified, so the order of parameters in the URL can vary.
        for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("&");
            }
            String key = it.next();
            // Values are form-encoded, for example "a b" becomes a+b, but keys are appended as
            // they are.
            sb.append(key + "=" + URLEncoder.encode(params.get(key)));
        }
        return sb.toString();
    }
	
}
