// Stand-in for the WeChat open SDK's BaseResp (com.tencent.mm.sdk, not served by a registry):
// WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
	}

	public int errCode;
}
