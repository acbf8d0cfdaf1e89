// Stand-in for the Tencent IM SDK's TIMCustomElem (com.tencent.imsdk, not served by a registry):
// app-defined bytes carried with a message.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {

	private byte[] data = new byte[0];

	public void setData(byte[] data) {
		this.data = data != null ? data.clone() : new byte[0];
	}

	public byte[] getData() {
		return data.clone();
	}

	@Override
	TIMElem copyForReceiver() {
		TIMCustomElem copy = new TIMCustomElem();
		copy.data = data.clone();
		return copy;
	}
}
