/*
 * Search suggestion response: a tip string and two HotSearch groups, each with a name, a list of
 * result strings and a last_pos.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import java.util.List;

import unnamed.BaseContent;

public class HotSearchContent extends BaseContent {

	@Expose
	public String tip; // 热词tip语
	
	@Expose
	public HotSearch hotSearch; // 热搜词

	@Expose
	public HotSearch guessSearch; //不确定搜索项
	
	public class HotSearch {
		@Expose
		public int last_pos;
		@Expose
		public String name;
		@Expose
		public List<String> results;
	}
}
