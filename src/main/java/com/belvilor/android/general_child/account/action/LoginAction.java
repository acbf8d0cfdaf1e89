/*
 * Login request sent after a third-party authorization. It posts the AuthUserInfo fields plus
 * common parameters and has the response parsed as UserInfo. It then tags the user with the
 * general_child profile and reports success, an error code or an auth failure to the listener.
 */
package com.belvilor.android.general_child.account.action;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.account.IAccountAction;
import com.belvilor.android.general_child.account.auth.AuthUserInfo;

import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.CommonParams;

/**
 * 登录动作
 *  获取登录用户
 */
public class LoginAction extends BaseApiTask<UserInfo> implements IAccountAction {
	private AuthUserInfo mUserInfo;
	private OnLoginListener mListener;

	public LoginAction(AuthUserInfo userInfo, OnLoginListener listener) {
		this.mUserInfo = userInfo;
		this.mListener=listener;
	}

	@Override
	public void doAction() {
		// UserInfo.class is passed to the base task as the response type, matching the type that
		// onSuccess receives.
		start(1,UserInfo.class);
	}

	@Override
	protected String generalUrl() {
		return AppUrls.getInstance().loginUrl;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String,String> params=new ArrayMap<>();
		// mUserInfo must be non-null; each of its fields is put as it is, null included.
		params.put("thirdPartyId", mUserInfo.snsId);
		params.put("source", mUserInfo.type);
		params.put("picAddress", mUserInfo.profileUrl);
		params.put("nickname", mUserInfo.nickname);
		// Only source "02" carries a union id; other sources leave the key out.
		if ("02".equals(mUserInfo.type)) {
			params.put("unionId", mUserInfo.unionid);
		}
		CommonParams.fillCommonParams(params);
		return params;
	}

	@Override
	protected void onAuthFailure(int t) {
		if(mListener!=null)
			mListener.onLoginAuthFailure(t);
	}

	@Override
	protected void onError(int errCode, ApiError error) {
		if(mListener!=null)
			mListener.onLoginFail(errCode);
	}

	@Override
	protected void onSuccess(UserInfo userInfo) {
		// A null result is still passed to the listener, just without the tag.
		if(userInfo!=null){
			userInfo.profile = "general_child";
		}

		if(mListener!=null)
			mListener.onLoginSuccess(userInfo);
	}

	public interface OnLoginListener {
		void onLoginSuccess(UserInfo userInfo);
		void onLoginFail(int errCode);
		void onLoginAuthFailure(int errCode);
	}

}
