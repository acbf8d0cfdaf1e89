// Stand-in for the WeChat open SDK's IWXAPIEventHandler (com.tencent.mm.sdk, not served by a
// registry): takes what WeChat hands to the app's entry activity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
