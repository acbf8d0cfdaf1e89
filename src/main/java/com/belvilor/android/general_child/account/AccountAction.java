/*
 * Single entry point for account operations. Each call builds a new login, logout or
 * profile-binding request and starts it at once, and the caller's listener receives the result.
 * The instance lives in a holder class, so it is created on the first getInstance call, and JVM
 * class initialization makes that happen once.
 */
package com.belvilor.android.general_child.account;

import com.belvilor.android.general_child.account.action.BindProfileAction;
import com.belvilor.android.general_child.account.action.LoginAction;
import com.belvilor.android.general_child.account.action.LogoutAction;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;

import unnamed.LogUtils;

/**
 * 登录／退出／绑定渠道用户等
 */
public class AccountAction {

	private AccountAction() {
		LogUtils.log("--------create AccountAction--------");
	}

	public static AccountAction getInstance() {
		return AccountActionHolder.instance;
	}

	/**
	 * 登录
	 *
	 * @param userInfo 用户信息
	 */
	public void didLogin(AuthUserInfo userInfo, LoginAction.OnLoginListener listener) {
		new LoginAction(userInfo, listener).doAction();
	}

	/**
	 * 退出
	 */
	public void didLogout(LogoutAction.OnLogoutListener listener) {
		new LogoutAction(listener).doAction();
	}

	/**
	 * 绑定渠道用户
	 * profile 渠道标识
	 */
	public void didProfile(String profile, BindProfileAction.OnBindProfileListener listener){
		new BindProfileAction(profile, listener).doAction();
	}

	static class AccountActionHolder {
		private static AccountAction instance = new AccountAction();

		private AccountActionHolder() {}
	}

}
