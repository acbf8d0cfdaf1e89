package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * A feedback kept on the device until it can be sent.
 */
public class Feedback implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public long id;
	public String info;
	public String contact;
	public String videoWid;
	public String videoTitle;
	public String videoUrl;
}
