package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 宝宝信息
 */
public class Baby implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String sid;
	@Expose
	public String nickname;
	@Expose
	public String age;
	@Expose
	public String babySetAge;
	@Expose
	public String birthday;
	@Expose
	public String avatar;
	/** boy / girl */
	@Expose
	public String gender;
}
