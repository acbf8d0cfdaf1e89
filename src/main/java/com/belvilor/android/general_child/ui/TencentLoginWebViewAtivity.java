/*
 * Runs a QQ OAuth implicit-grant login inside a web view. onCreate loads the authorize page, and
 * every page load hands its URL to parseRedirectUrl, which pulls the access token out of the
 * redirect and saves it to preferences. onTokenReceived then shows a progress dialog and starts
 * TokenFetchTask with that stored token. The public loadUserInfo reads both the token and the open
 * id from preferences before starting UserInfoFetchTask. Each failure path shows a toast, logs an
 * analytics event and reloads the authorize page to restart the flow.
 */
package com.belvilor.android.general_child.ui;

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
import com.belvilor.android.general_child.ui.extendviews.CommonWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import unnamed.RefreshClickListener;
import unnamed.TokenFetchTask;
import unnamed.UserInfoFetchTask;
import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;

public class TencentLoginWebViewAtivity extends BaseWebviewActivity {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_AUTHORIZE_URL = "https://graph.qq.com/oauth2.0/authorize?";
    private static final String OPEN_ID_URL = "https://graph.qq.com/oauth2.0/me?";
    private static final String USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo?";
    /**
     * Must equal the redirect_uri sent by buildAuthorizeUrl, because parseRedirectUrl recognises
     * the callback only by a prefix match on this string.
     */
    private static final String REDIRECT_URI = "http://www.app-host.example/member/login/qq";
    private ProgressDialog progressDialog;
    private TextView emptyView;

    @Override
    public String getPageName() {
        return "";
    }

    public static void launch(Activity activity) {
        Intent it = new Intent(activity, TencentLoginWebViewAtivity.class);
        activity.startActivityForResult(it, 143);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_tencent_login_webview);
        titleBar.titleView.setText("QQ登录");
        titleBar.optionView.setVisibility(View.GONE);
        titleBar.actionIcon.setImageResource(R.drawable.web_refresh_sel);
        titleBar.actionIcon.setVisibility(View.VISIBLE);
        forwardButton = (ImageView) findViewById(R.id.forward);
        backButton = (ImageView) findViewById(R.id.backward);
        refreshButton = (ImageView) findViewById(R.id.refresh);
        webView = (CommonWebView) findViewById(R.id.common_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // loadAuthorizePage must run after this assignment, because it calls setVisibility on
        // emptyView.
        emptyView = (TextView) findViewById(R.id.tv_empty_view);

        titleBar.actionIcon.setOnClickListener(new RefreshClickListener(this));

        loadAuthorizePage();
    }

    /**
     * Only puts a non-empty URL into the title text; it loads nothing itself.
     */
    @Override
    public void openUrl(String url) {
        if (StringUtils.isNotEmpty(url) && titleBar != null && titleBar.titleView != null) {
            titleBar.titleView.setText(url);
        }
    }

    /**
     * Serves both the first load and every failure restart, so it first hides the emptyView that
     * showProgress may have revealed.
     */
    private void loadAuthorizePage() {
        emptyView.setVisibility(View.GONE);
        String url = buildAuthorizeUrl();
        if (StringUtils.isNotEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * response_type "token" makes the token come back in the redirect URL's fragment, which is the
     * part parseRedirectUrl reads. HashMap gives no fixed key order, so the order of the four
     * pairs in the query can vary.
     */
    private String buildAuthorizeUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", QQ_APP_ID);
        params.put("response_type", "token");
        params.put("redirect_uri", REDIRECT_URI);
        params.put("scope", "get_user_info");
        return QQ_AUTHORIZE_URL + buildQuery(params);
    }

    /**
     * Overwritten on every page load, so it reflects only the most recent URL.
     */
    boolean tokenReceived;

    private void onTokenReceived() {
        // 成功获取token之后，获取用户的openId
        if (tokenReceived) {
            requestOpenId();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && !this.isFinishing() && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The last two false arguments make the dialog indeterminate-off and not cancelable by back or
     * an outside touch.
     */
    private void showProgress() {
        if (progressDialog == null && !this.isFinishing()) {
            progressDialog = ProgressDialog.show(this, null, "正在获取用户信息...", false, false);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void requestOpenId() {
        // The token is read back from preferences rather than passed in; parseRedirectUrl stored
        // it just before. The empty default sends a missing token to onAuthFailure.
        String token = PrefUtils.getString("save_tencent_login_access_token", "");
        // Logs only whether a token exists, never its value.
        LogUtils.log("----token present = " + StringUtils.isNotEmpty(token));
        if (StringUtils.isEmpty(token)) {
            onAuthFailure();
        } else {
            showProgress();
            new TokenFetchTask(this, token).start();
        }
    }

    /**
     * Needs both stored values; if either one is empty, the dialog is dismissed and the login
     * restarts through onUserInfoFailure.
     */
    public void loadUserInfo() {
        String accessToken = PrefUtils.getString("save_tencent_login_access_token", "");
        String openId = PrefUtils.getString("save_tencent_login_open_id", "");
        if (StringUtils.isEmpty(openId) || StringUtils.isEmpty(accessToken)) {
            dismissProgress();
            onUserInfoFailure();
        } else {
            new UserInfoFetchTask(this, accessToken, openId).start();
        }
    }

    private void onUserInfoFailure() {
        ToastUtils.show(this, "获取用户信息失败", Toast.LENGTH_SHORT);
        loadAuthorizePage();
        Analytics.getInstance().onEvent("lginr",
                new String[]{"lr:0", "finfo:auth_fail_4_get_info_error"});
    }

    /**
     * Differs from onUserInfoFailure only in its toast text and analytics tag; both restart at the
     * authorize page.
     */
    private void onAuthFailure() {
        ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
        loadAuthorizePage();
        Analytics.getInstance().onEvent("lginr",
                new String[]{"lr:0", "finfo:auth_fail_4_get_open_id_error"});
    }

    @Override
    protected void onPageLoading(String url) {
        // Any non-redirect page sets the flag back to false, so only the callback URL triggers
        // requestOpenId.
        tokenReceived = parseRedirectUrl(url);
        onTokenReceived();
    }

    public boolean parseRedirectUrl(String url) {
        // A redirect returns true only when it carries a non-empty token, which is saved first.
        // Everything else returns false.
        if (url.startsWith(REDIRECT_URI)) {
            // The check looks anywhere in the URL, not just right after the redirect prefix.
            if (!url.contains("#access_token")) {
                ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
                Analytics.getInstance().onEvent("lginr",
                        new String[]{"lr:0", "finfo:auth_fail_4"});
                return false;
            } else {
                // Every '#' is removed so the fragment pairs become readable query parameters when
                // a '?' comes before them. For example, "...qq?#access_token=abc" becomes
                // "...qq?access_token=abc", which yields "abc".
                Uri tmpUri = Uri.parse(url.replace("#", ""));
                String token = tmpUri.getQueryParameter("access_token");
                if (StringUtils.isNotEmpty(token)) {
                    PrefUtils.putString("save_tencent_login_access_token", token);
                    return true;
                } else {
                    ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
                    Analytics.getInstance().onEvent("lginr",
                            new String[]{"lr:0", "finfo:auth_fail_4"});
                }
            }
        } else if (url.contains("error")) {
            ToastUtils.show(this, "认证失败，请重新登录", Toast.LENGTH_SHORT);
            Analytics.getInstance().onEvent("lginr",
                    new String[]{"lr:0", "finfo:auth_fail_4"});
        }

        return false;
    }

    public String buildQuery(Map<String, String> params) {
        if (params == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(key + "=" + URLEncoder.encode(params.get(key)));
        }

        return sb.toString();
    }
}
