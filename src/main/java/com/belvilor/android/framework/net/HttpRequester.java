package com.belvilor.android.framework.net;

import java.util.Map;

/**
 * The form of a POST made through ServiceManager's network service.
 */
public class HttpRequester {

	private Map<String, String> params;

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
