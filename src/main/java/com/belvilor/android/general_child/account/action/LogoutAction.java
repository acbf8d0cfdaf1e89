/*
 * Logout request with no body. doAction starts a request whose URL is the logout address with the
 * common request parameters built in, and the listener is told once the call ends.
 */
package com.belvilor.android.general_child.account.action;

import com.belvilor.android.general_child.account.IAccountAction;

import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.AppUrls;
import unnamed.RequestParams;

/**
 * 登出动作
 */
public class LogoutAction extends ApiRequest implements IAccountAction {
	private OnLogoutListener mListener;

	public LogoutAction(OnLogoutListener listener) {
		this.mListener=listener;
	}

	@Override
	public void doAction() {
		start(0);
	}

	@Override
	protected String generalUrl() {
		// A fresh RequestParams on each call supplies the parameters that buildRequestUrl adds to
		// the logout address.
		RequestParams requestParams = new RequestParams();
		return AppUrls.getInstance().buildRequestUrl(requestParams.getParams(), AppUrls.getInstance().logoutUrl);
	}

	@Override
	protected void onError(int errCode, ApiError error) {
		if(mListener!=null)
			mListener.onLogoutSuccess();
	}

	@Override
	protected void onAuthFailure(int t) {
	}

	@Override
	protected void onSuccess(String entity) {
		if(mListener!=null)
			mListener.onLogoutSuccess();
	}

	public interface OnLogoutListener {
		void onLogoutSuccess();
	}

}
