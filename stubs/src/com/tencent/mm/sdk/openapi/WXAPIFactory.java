// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk, not served by a registry).
// It tells truly whether the WeChat app is installed (provider.ProviderApp); only then does it take
// a request (sendReq answers true). A sign-in (SendAuth.Req) is answered as WeChat answers it: a
// code that WeChat's host (setting url_weixin_api) grants this device's WeChat account for the app
// id, handed to the app's entry activity <package>.wxapi.WXEntryActivity, whose handleIntent gives
// it to the app as a SendAuth.Resp. A share is taken and nothing comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;

import provider.ProviderApp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	private static final class Api implements IWXAPI {

		private final Context context;
		private final String appId;
		private final ProviderApp wechat;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
			wechat = new ProviderApp(context, "com.tencent.mm");
		}

		@Override
		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			return wechat.installed();
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			if (req instanceof SendAuth.Req) {
				wechat.grant("url_weixin_api", "https://api.weixin.qq.com/connect/oauth2/authorize",
						"appid=" + Uri.encode(appId) + "&scope=" + Uri.encode(((SendAuth.Req) req).scope), new ProviderApp.Answer() {
							@Override
							public void on(JSONObject answer) {
								String code = answer == null ? "" : answer.optString("code");
								context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
										.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
										.putExtra("_wxapi_command_type", 1)
										.putExtra("_wxapi_baseresp_errcode", code.isEmpty() ? BaseResp.ErrCode.ERR_COMM : BaseResp.ErrCode.ERR_OK)
										.putExtra("_wxapi_sendauth_resp_token", code));
							}
						});
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != 1) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
			resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
			handler.onResp(resp);
			return true;
		}
	}
}
