package com.belvilor.android.framework;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
