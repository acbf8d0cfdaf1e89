// Stand-in for the Tencent IM SDK's TIMTextElem (com.tencent.imsdk, not served by a registry): a
// text carried with a message; the app reads it as a system notice.
package com.tencent.imsdk;

public class TIMTextElem extends TIMElem {

	private String text = "";

	public void setText(String text) {
		this.text = text != null ? text : "";
	}

	public String getText() {
		return text;
	}

	@Override
	TIMElem copyForReceiver() {
		TIMTextElem copy = new TIMTextElem();
		copy.text = text;
		return copy;
	}
}
