// Stand-in for the Sina Weibo SDK's WeiboException (com.sina.weibo.sdk, not served by a registry).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException() {
	}

	public WeiboException(String message) {
		super(message);
	}
}
