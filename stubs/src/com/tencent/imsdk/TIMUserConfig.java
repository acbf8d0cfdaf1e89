// Stand-in for the Tencent IM SDK's TIMUserConfig (com.tencent.imsdk, not served by a registry).
package com.tencent.imsdk;

public class TIMUserConfig {

	/** The in-process IM service never forces a user offline: the listener is never called. */
	public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
		return this;
	}
}
