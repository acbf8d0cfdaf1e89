// Stand-in for the Tencent IM SDK's TIMSdkConfig (com.tencent.imsdk, not served by a registry).
// The in-process IM service keeps no logs, sends no crash reports and has one account type, so
// only the app id is used.
package com.tencent.imsdk;

public class TIMSdkConfig {

	private final int sdkAppId;

	public TIMSdkConfig(int sdkAppId) {
		this.sdkAppId = sdkAppId;
	}

	public TIMSdkConfig enableCrashReport(boolean enable) {
		return this;
	}

	public TIMSdkConfig enableLogPrint(boolean enable) {
		return this;
	}

	public TIMSdkConfig setLogLevel(TIMLogLevel level) {
		return this;
	}

	public TIMSdkConfig setAccoutType(String accountType) {
		return this;
	}

	public TIMSdkConfig setAppidAt3rd(String appId) {
		return this;
	}

	int getSdkAppId() {
		return sdkAppId;
	}
}
