// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk, not served by a registry): a
// request handed to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
