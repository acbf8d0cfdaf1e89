// Stand-in for the Tencent IM SDK's TIMLogLevel (com.tencent.imsdk, not served by a registry).
package com.tencent.imsdk;

public enum TIMLogLevel {
	OFF,
	DEBUG
}
