/*
 * Title bar for the manage screen with back, feedback and login/logout actions. The hosting
 * Context must be a ManageActivity. Clicks are dispatched by comparing the tapped view with the
 * three stored views. Logging out goes through a confirmation dialog, then resets the session to a
 * default user, clears local history and the push binding flag, refreshes product messages and
 * finally notifies OnLogoutListener.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.account.AccountAction;
import com.belvilor.android.general_child.push.WqPushService;
import com.belvilor.android.general_child.ui.FeedbackActivity;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.ui.ManageActivity;

import unnamed.Analytics;
import unnamed.ConfirmDialog;
import unnamed.DaoManager;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.ProductMsgFetcher;
import unnamed.ToastUtils;
import unnamed.UserInfoUtils;

public class ManageTitleView extends RelativeLayout implements View.OnClickListener {

    public interface OnLogoutListener {
        public void onLogout();
    }

    ManageActivity activity;
    ImageView backButton;
    TextView feedbackView;
    TextView loginView;

    public ManageTitleView(Context context) {
        this(context, null);
    }

    public ManageTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManageTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The cast throws ClassCastException if the view is inflated under any other Context type.
        this.activity = (ManageActivity) this.getContext();
        LayoutInflater.from(this.activity).inflate(R.layout.layer_manage_title, this);
        backButton = (ImageView) findViewById(R.id.iv_title_back);
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        loginView = (TextView) findViewById(R.id.tv_login);
        backButton.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        loginView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackClicked();
        } else if (view == feedbackView) {
            onFeedbackClicked();
        } else if (view == loginView) {
            onLoginClicked();
        }
    }

    private void onLoginClicked() {
        // Logged-out users go to the login screen, but only with a network connection; otherwise a
        // toast shows the error and nothing opens. Logged-in users get the logout confirmation
        // instead.
        if (!Session.getInstance().isLogined()) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                LoginControllerActivity.start(activity, 0, activity.getPageName(), activity
                        .getString(R.string.login_tip_child), "lgin");
            } else {
                ToastUtils.show(activity, activity.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
            }
        } else {
            showLogoutDialog();
        }
    }

    private void onFeedbackClicked() {
        FeedbackActivity.startForResult(activity, activity.getPageName());
    }

    private void onBackClicked() {
        activity.finish();
    }

    /**
     * Only changes the label and does not read Session, so the caller has to keep it in step with
     * the login state.
     */
    public void setLoginStatus(boolean isLogin) {
        if (isLogin) {
            loginView.setText(R.string.logout);
        } else {
            loginView.setText(R.string.login);
        }
    }

    OnLogoutListener logoutListener;

    public void setOnLogoutListener(OnLogoutListener listener) {
        logoutListener = listener;
    }


    private void showLogoutDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setTitle("注销登录");
        builder.setMessage("注销之后将无法同步收藏，历史等数据");
        builder.setCancelable(true);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Logout runs before the analytics event is sent.
                logout();
                Analytics.getInstance().onEvent("lgout");
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.app_cancel), null);
        builder.create().show();
    }

    private void logout() {
        // The server is told about the logout only when online; the local reset below runs either
        // way.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            AccountAction.getInstance().didLogout(null);
        }
        // The session is logged into a freshly created default user rather than left without one.
        UserInfo userInfo = UserInfoUtils.createDefaultUser();
        Session.getInstance().login(userInfo);
        // Clears every row of the local history table.
        DaoManager.getDao(HisVideoDao.class).deleteAll();
        // Removes the stored push binding flag, then re-initializes the push SDK with the app's
        // push service class.
        PrefUtils.remove("push_identifier_binded");
        PushManager.getInstance().initialize(WaquApplication.getInstance(), WqPushService.class);
        ToastUtils.show(activity, "退出成功", Toast.LENGTH_SHORT);
        // Product message flags are cleared first, then a fresh fetch starts with no callback.
        ProductMsgFetcher.clearFlags();
        new ProductMsgFetcher(null).fetchProductMsg();
        // The listener is called last, after all local state has been reset.
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }
}
