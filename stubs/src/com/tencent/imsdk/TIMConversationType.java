// Stand-in for the Tencent IM SDK's TIMConversationType (com.tencent.imsdk, not served by a
// registry). Only one-to-one conversations exist here.
package com.tencent.imsdk;

public enum TIMConversationType {
	C2C
}
