package com.belvilor.android.general_child.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.belvilor.android.general_child.account.auth.thirdparty.WeixinAuth;

import unnamed.WeixinShareHelper;

/**
 * WeChat's way back into the app: WeChat starts this screen with its answer to a request, which
 * goes on to WeixinAuth.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeixinShareHelper.createApi().handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WeixinAuth.getInstance().onResp(resp);
	}
}
