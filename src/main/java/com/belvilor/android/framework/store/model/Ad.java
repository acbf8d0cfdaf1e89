package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 应用推广
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/** 包名 */
	@Expose
	public String app;
	@Expose
	public String appName;
	@Expose
	public String apkUrl;
}
