package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 运营位
 */
public class Banner implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String type;
	@Expose
	public String picUrl;
	@Expose
	public String showTitle;
	@Expose
	public String adUrl;
	@Expose
	public String qdid;
	@Expose
	public String ctag;
}
