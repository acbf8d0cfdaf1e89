// Stand-in for the Tencent IM SDK's TIMMessageOfflinePushSettings (com.tencent.imsdk, not served
// by a registry). The in-process IM service has no offline push channel; the settings travel with
// the message unused.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {

	private boolean enabled;
	private String descr;
	private byte[] ext;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	public void setExt(byte[] ext) {
		this.ext = ext;
	}
}
