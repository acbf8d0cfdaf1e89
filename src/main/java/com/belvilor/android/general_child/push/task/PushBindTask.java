/*
 * Reports the stored Getui client id to the server until a request succeeds. start sends only when
 * the bound flag is false and a non-empty cid is stored. A success sets the flag, so later starts
 * do nothing. Errors leave the flag unset, so the next start tries again.
 */
package com.belvilor.android.general_child.push.task;

import android.text.TextUtils;

import unnamed.ApiRequest;
import unnamed.PrefUtils;
import unnamed.RequestParams;
import unnamed.AppUrls;
import unnamed.ApiError;

/**
 * 个推 identifier 绑定 task.
 */
public class PushBindTask extends ApiRequest {

	private String mGetuiCid;

	@Override
	public void start() {
		boolean binded = PrefUtils.getBoolean("push_identifier_binded", false);
		if (!binded) {
			// Must be set here before the request runs, because generalUrl reads this field.
			mGetuiCid = PrefUtils.getString("push_bind_cid_value", null);
			if(!TextUtils.isEmpty(mGetuiCid)) {
				super.start(1);
			}
		}
	}

	@Override
	protected String generalUrl() {

		RequestParams params = new RequestParams();
		// The cid is the only request parameter, added to the upload URL by buildRequestUrl.
		params.addParam("clientId", mGetuiCid);
		
		StringBuilder sb = new StringBuilder();
		sb.append(AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().uploadPushInfoUrl));
		return sb.toString();
	}

	@Override
	protected void onSuccess(String result) {
		// Marks the cid as bound so later starts skip the request.
		PrefUtils.putBoolean("push_identifier_binded", true);
	}

	@Override
	protected void onError(int errorCode, ApiError apiError) {
	}

	@Override
	protected void onAuthFailure(int flag) {
	}

}
