package com.belvilor.android.framework.analytics;

import android.content.Context;

/**
 * Describes the client to analytics: subclasses give the device's MAC address and the app's name
 * and version.
 */
public abstract class AbstractClientInfo {

	protected final Context context;

	public AbstractClientInfo(Context context) {
		this.context = context;
	}

	protected abstract String getMacAddress();

	protected abstract String getAppName();

	protected abstract String getAppVersion();
}
