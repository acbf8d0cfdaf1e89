// Stand-in for the Tencent IM SDK's TIMUserConfig (com.tencent.imsdk, not served by a registry).
package com.tencent.imsdk;

public class TIMUserConfig {

	private TIMUserStatusListener userStatusListener;

	public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
		userStatusListener = listener;
		return this;
	}
}
