// Stand-in for the Tencent IM SDK's TIMMessageOfflinePushSettings (com.tencent.imsdk, not served
// by a registry). The in-process IM service has no offline push channel, so the settings are not
// kept.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {

	public void setEnabled(boolean enabled) {
	}

	public void setDescr(String descr) {
	}

	public void setExt(byte[] ext) {
	}
}
