/*
 * Request that binds a channel profile string to the account. doAction starts the request, the
 * base class takes the URL and POST fields from the overrides, and the outcome goes to the
 * optional listener.
 */
package com.belvilor.android.general_child.account.action;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.general_child.account.IAccountAction;

import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.AppUrls;
import unnamed.CommonParams;

/**
 * 绑定渠道用户
 */
public class BindProfileAction extends ApiRequest implements IAccountAction {
	private String mProfile;
	private OnBindProfileListener mListener;

	public BindProfileAction(String profile, OnBindProfileListener listener) {
		this.mProfile = profile;
		this.mListener=listener;
	}

	@Override
	public void doAction() {
		start(1);
	}

	@Override
	protected String generalUrl() {
		return AppUrls.getInstance().updateProfileUrl;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		// Common parameters go in first and the profile last, so any "profile" key from the common
		// set is replaced by mProfile.
		ArrayMap<String,String> params=new ArrayMap<>();
		CommonParams.fillCommonParams(params);
		params.put("profile", mProfile);
		return params;
	}

	@Override
	protected void onAuthFailure(int t) {

	}

	@Override
	protected void onError(int errCode, ApiError error) {
		// With a null listener the result is dropped without notice.
		if(mListener!=null)
			mListener.onBindProfileFail();
	}

	@Override
	protected void onSuccess(String entity) {
		if(mListener!=null)
			mListener.onBindProfileSuccess();
	}

	public interface OnBindProfileListener {
		void onBindProfileSuccess();
		void onBindProfileFail();
	}

}
