package com.belvilor.android.framework;

import unnamed.AdUtils;
import unnamed.AppBuildConfig;
import unnamed.AppConfig;

/**
 * Client identity and timing settings of the older request code.
 */
public class Config {

	public static final String CLIENT_TAG = AppConfig.appName;
	public static final String PACKAGE_ID = AppBuildConfig.APPLICATION_ID;
	public static final String PARTNER_ID = AppConfig.PARTNER;
	/** Feedback reply polling interval, ms. */
	public static final long POLLING_INTERVAL = 30 * 60 * 1000L;

	/**
	 * The request signature: the MD5 of the text, in lower-case hex.
	 */
	public static String generalPbKey(String text) {
		return AdUtils.md5(text);
	}
}
