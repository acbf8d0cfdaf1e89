package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 搜索历史
 */
public class SearchHistory implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public String keyword;
	/** 搜索时间 */
	public long time;

	public SearchHistory() {
	}

	public SearchHistory(String keyword) {
		this.keyword = keyword;
	}
}
