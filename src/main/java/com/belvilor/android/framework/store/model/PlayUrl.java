package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 视频播放地址
 */
public class PlayUrl implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String url;
}
