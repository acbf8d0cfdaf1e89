/*
 * Holds the user's category list and a result flag, and builds fixed local categories for three
 * reserved cids.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Category;

import java.util.List;

import unnamed.BaseContent;

/**
 * 分类内容
 */
public class CategoryContent extends BaseContent {
	
	/** 推荐标签CID */
	public static final String RECOMM_CATEGORY_CID = "2";
	
	/** 推荐标签NAME */
	public static final String RECOMM_CATEGORY_NAME = "推荐";
	
	/** 热门标签CID */
	public static final String HOT_CATEGORY_CID = "hot";
	
	/** 热门标签NAME */
	public static final String HOT_CATEGORY_NAME = "热门";

	public static final String BABY_LIKE_CATEGORY_CID = "baby_like";
	
	public static final String BABY_LIKE_CATEGORY_NAME = "宝宝喜欢";
	
	@Expose
	public boolean res;
	
	@Expose
	public List<Category> userCateList;

	/**
	 * Builds a new Category on each call with fav 1, not editable and init_line 0; only the name
	 * depends on the cid. Example: "hot" gets the name 热门, while an unknown cid such as "9" keeps
	 * its cid but gets no name here.
	 */
	public static Category getCategoryByType(String cid) {
		Category tag = new Category();
		tag.cid = cid;
		tag.fav = 1;
		if (RECOMM_CATEGORY_CID.equals(cid)) {
			tag.name = RECOMM_CATEGORY_NAME;
		} else if (HOT_CATEGORY_CID.equals(cid)) {
			tag.name = HOT_CATEGORY_NAME;
		}else if (BABY_LIKE_CATEGORY_CID.equals(cid)){
			tag.name = BABY_LIKE_CATEGORY_NAME;
		}
		tag.isEditable = false;
		tag.init_line = 0;
		return tag;
	}
}
