package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A web page to open, with where it was opened from.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String url;
	@Expose
	public String title;
	@Expose
	public String refer;
	@Expose
	public String source;
	@Expose
	public String info;
}
