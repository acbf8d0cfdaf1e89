/*
 * Favorite action result: a success flag and the qudan PlayList it refers to.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;

import unnamed.BaseContent;

/**
 * 收藏结果内容
 */
public class FavoriteContent extends BaseContent {
	
	@Expose
	public boolean success;
	
	@Expose
	public PlayList qudan;
}
