package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 直播
 */
public class Live implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String lsid;
	@Expose
	public String uid;
	@Expose
	public String name;
	@Expose
	public String thumbnailUrl;
	/** 100 直播中, 200 回放 */
	@Expose
	public int liveStatus;
	/** 主播 */
	@Expose
	public UserInfo anchor;
}
