package com.belvilor.android.general_child.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One album of the knowledge atlas. posLeft and posTop place it as fractions of the screen sides.
 */
public class Knowledge implements Serializable {

	private static final long serialVersionUID = 2310716052314498273L;

	@Expose
	public String tid;
	@Expose
	public String name;
	@Expose
	public String picAddress;
	@Expose
	public float posLeft;
	@Expose
	public float posTop;
	@Expose
	public boolean online;
	@Expose
	public boolean liked;
}
