// Stand-in for the Tencent IM SDK's TIMUserStatusListener (com.tencent.imsdk, not served by a
// registry).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
	void onForceOffline();

	void onUserSigExpired();
}
