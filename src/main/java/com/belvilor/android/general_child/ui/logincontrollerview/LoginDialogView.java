/*
 * Hosts the login dialog inside LoginControllerActivity. A tap on a third-party button records the
 * chosen type, starts AuthHandler.auth with a provider code and logs an "lgin" event. When
 * authorization succeeds, a progress dialog is shown and the credentials go to
 * AccountAction.didLogin. Its callbacks hide the dialog, start the session, finish the activity
 * and start follow-up sync work. loginType is shared state: each tap sets it, and the failure and
 * result reports read it later. init() must be called after construction to apply the visibility
 * that depends on preferences and the activity.
 */
package com.belvilor.android.general_child.ui.logincontrollerview;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.account.AccountAction;
import com.belvilor.android.general_child.account.action.LoginAction;
import com.belvilor.android.general_child.account.auth.AuthHandler;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;
import com.belvilor.android.general_child.account.auth.OnAuthListener;
import com.belvilor.android.general_child.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_child.push.WqPushService;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.web.ui.TencentLoginWebViewAtivity;

import unnamed.Analytics;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.ProductMsgFetcher;
import unnamed.HistorySyncManager;

public class LoginDialogView extends AbsControllerView implements View.OnClickListener, LoginAction.OnLoginListener
        , OnAuthListener {

    /**
     * Values of loginType. They appear as the "target" of click events and inside result strings,
     * so changing them changes the reported data. No type uses 1.
     */
    public static int TYPE_WEIXIN = 0;
    public static int TYPE_QQ = 2;
    public static int TYPE_WEIBO = 3;
    public static int TYPE_QQ_WEBVIEW = 4;

    private TextView qqLoginView;
    private TextView weixinLoginView;
    private TextView weiboLoginView;
    private TextView cancelView;
    private TextView tipContentView;

    private LinearLayout shareLayout;
    private CheckBox shareCheckBox;

    /**
     * Defaults to 0, which is TYPE_WEIXIN, until the first tap. After that it holds the most
     * recently tapped type.
     */
    private int loginType;

    private AuthHandler authHandler;
    private ProgressDialog loadingDialog;

    public LoginDialogView(Context context) {
        super(context);
    }

    public LoginDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        activity = (LoginControllerActivity) getContext();
        authHandler = new AuthHandler();
        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // layout and must come after it.
        LayoutInflater.from(getContext()).inflate(R.layout.layer_login_dialog_view, this);
        qqLoginView = (TextView) findViewById(R.id.tv_login_QQ);
        weixinLoginView = (TextView) findViewById(R.id.tv_login_weixin);
        weiboLoginView = (TextView) findViewById(R.id.tv_login_weibo);
        cancelView = (TextView) findViewById(R.id.tv_login_cancle);
        tipContentView = (TextView) findViewById(R.id.tv_login_tip_content);
        shareLayout = (LinearLayout) findViewById(R.id.ll_login_share);
        shareCheckBox = (CheckBox) findViewById(R.id.cb_share);
        bindListeners();
    }

    @Override
    public boolean canDismiss() {
        return true;
    }

    private void bindListeners() {
        // Registering on the root view lets a tap on the dialog background, outside the buttons,
        // reach onClick and close the activity.
        setOnClickListener(this);
        qqLoginView.setOnClickListener(this);
        weixinLoginView.setOnClickListener(this);
        weiboLoginView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        shareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Persists the checked state on every toggle.
                if (isChecked) {
                    PrefUtils.saveBoolean("flag_first_login_share", true);
                } else {
                    PrefUtils.saveBoolean("flag_first_login_share", false);
                }
            }
        });
    }

    /**
     * Public and separate from the superclass's private init. The share row shows when
     * "flag_first_login" is unset or true. The cancel button shows only for show type 1. An empty
     * loginTip falls back to the common tip string.
     */
    public void init() {
        if (PrefUtils.getBoolean("flag_first_login", true)) {
            shareLayout.setVisibility(VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        boolean hasCancel = activity.getShowType() == 1 ? true : false;
        cancelView.setVisibility(hasCancel ? View.VISIBLE : View.GONE);
        tipContentView.setText(StringUtils.isNotEmpty(activity.loginTip) ? activity.loginTip : activity.getString(R.string.login_tip_commmon));
    }

    @Override
    public void onClick(View v) {
        // QQ uses app-based SSO when available (type 2, code "01"). Otherwise it opens the web
        // login page and records type 4, and no auth callback reaches this view.
        if (v == qqLoginView) {
            if (TencentAuth.getInstance().isSupportSSOLogin(activity)) {
                loginType = TYPE_QQ;
                authHandler.auth(activity, "01", this);
            } else {
                loginType = TYPE_QQ_WEBVIEW;
                TencentLoginWebViewAtivity.launch(activity);
            }
            Analytics.getInstance().onEvent("lgin", new String[]{"refer:lgtip"
                    , "source:" + activity.refer
                    , "target:" + loginType
                    , "spos:" + activity.getSpos()});
        } else if (v == weixinLoginView) {
            loginType = TYPE_WEIXIN;
            authHandler.auth(activity, "02", this);
            Analytics.getInstance().onEvent("lgin", new String[]{"refer:lgtip"
                    , "source:" + activity.refer
                    , "target:" + loginType
                    , "spos:" + activity.getSpos()});
        } else if (v == weiboLoginView) {
            loginType = TYPE_WEIBO;
            authHandler.auth(activity, "03", this);
            Analytics.getInstance().onEvent("lgin", new String[]{"refer:lgtip"
                    , "source:" + activity.refer
                    , "target:" + loginType
                    , "spos:" + activity.getSpos()});
        } else if (v == cancelView || v == LoginDialogView.this) {
            activity.finish();
        }
    }

    /**
     * A null userInfo does nothing here, but onLoginSuccess still runs its sync and push steps
     * afterwards.
     */
    public void handleLoginSuccess(UserInfo userInfo) {
        if (userInfo != null) {
            reportLoginResult(1, "success_" + loginType);
            Session.getInstance().login(userInfo);
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Dismisses and clears only a dialog that exists and is showing while the activity is not
     * finishing. Otherwise the field keeps its value.
     */
    private void hideLoading() {
        if (loadingDialog == null || activity.isFinishing() || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    private void showLoading() {
        // Shows at most one dialog at a time; later calls return while the field is set.
        if (loadingDialog != null || activity.isFinishing()) {
            return;
        }
        loadingDialog = ProgressDialog.show(activity, null, "正在登录...", false, false);
    }


    /**
     * Logs in with Tencent credentials saved in preferences, using provider code "01". Missing
     * keys become empty strings and an expiry of 0. It does not change loginType, so result
     * reports carry the last tapped type.
     */
    public void loginWithSavedTencent() {
        showLoading();
        AuthUserInfo info = new AuthUserInfo(
                "01",
                PrefUtils.getString("save_tencent_login_open_id", ""),
                PrefUtils.getString("save_tencent_user_nickname", ""),
                PrefUtils.getString("save_tencent_user_logo", ""),
                PrefUtils.getString("save_tencent_login_access_token", ""),
                "",
                "",
                PrefUtils.getLong("save_tencent_login_expires", 0L)
        );
        AccountAction.getInstance().didLogin(info, LoginDialogView.this);
    }


    /**
     * Auth has completed. The progress dialog covers the server login, which reports back through
     * the LoginAction callbacks below.
     */
    @Override
    public void authSuccess(AuthUserInfo authUserInfo) {
        showLoading();
        AccountAction.getInstance().didLogin(authUserInfo, LoginDialogView.this);
    }

    @Override
    public void authFail(int type) {
        // A failed QQ SSO auth falls back to the web login instead of reporting. Other types toast
        // and report; for example, Weibo with failure type 7 reports "auth_fail_3_7".
        if (loginType != TYPE_QQ) {
            Toast.makeText(activity, "认证失败，请重新登录", Toast.LENGTH_SHORT).show();
            reportLoginResult(0, "auth_fail_" + loginType+"_"+type);
        } else {
            TencentLoginWebViewAtivity.launch(activity);
        }
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        hideLoading();
        handleLoginSuccess(userInfo);
        HistorySyncManager.getInstance().startSync(null);
        PrefUtils.remove("push_identifier_binded");
        PushManager.getInstance().initialize(WaquApplication.getInstance(), WqPushService.class);
        new ProductMsgFetcher(null).fetchProductMsg();
    }

    /**
     * A failure with code 5 after a Weibo tap reports "login_fail_3_5" here. onLoginAuthFailure
     * would report "login_fail_auth_3_5".
     */
    @Override
    public void onLoginFail(int code) {
        hideLoading();
        Toast.makeText(activity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
        reportLoginResult(0, "login_fail_" + loginType+"_"+ code);
    }

    @Override
    public void onLoginAuthFailure(int code) {
        hideLoading();
        Toast.makeText(activity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
        reportLoginResult(0, "login_fail_auth_" + loginType + "_"+code);
    }

    /**
     * Sends an "lginr" event. ret is 1 for success and 0 for any failure, and fInfo names the step
     * and the login type.
     */
    private void reportLoginResult(int ret, String fInfo) {
        Analytics.getInstance().onEvent("lginr", new String[]{
                "lr:" + ret,
                "finfo:" + fInfo,
                "spos:" + activity.getSpos()
        });
    }
}
