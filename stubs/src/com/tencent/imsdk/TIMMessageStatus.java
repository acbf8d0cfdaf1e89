// Stand-in for the Tencent IM SDK's TIMMessageStatus (com.tencent.imsdk, not served by a
// registry).
package com.tencent.imsdk;

public enum TIMMessageStatus {
	Sending,
	SendSucc,
	SendFail,
	HasDeleted
}
