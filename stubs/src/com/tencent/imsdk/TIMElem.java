// Stand-in for the Tencent IM SDK's TIMElem (com.tencent.imsdk, not served by a registry): one
// element of a message.
package com.tencent.imsdk;

public abstract class TIMElem {

	/** The element as the receiver gets it. */
	abstract TIMElem copyForReceiver();
}
