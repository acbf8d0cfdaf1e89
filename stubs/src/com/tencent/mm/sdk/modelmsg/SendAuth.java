// Stand-in for the WeChat open SDK's SendAuth (com.tencent.mm.sdk, not served by a registry): a
// sign-in request, and WeChat's answer to it (a code the app turns into a token).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req extends BaseReq {

		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {

		public String code;
	}
}
