package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 频道分类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String cid;
	@Expose
	public String name;
	@Expose
	public int fav;
	@Expose
	public boolean isEditable;
	@Expose
	public int init_line;
	/** 在频道tab中的位置, 不存库 */
	public int indexOfCategoryTab;

	public Category() {
	}
}
