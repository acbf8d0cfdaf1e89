package com.belvilor.android.general_child.im.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.im.model.Knowledge;

import java.util.List;

import unnamed.BaseContent;

/**
 * Knowledge atlas response: its background and albums. Like and unlike answers fill only success
 * and ctag.
 */
public class KnowledgeContent extends BaseContent {
	@Expose
	public boolean success;
	@Expose
	public String backGroundImg;
	@Expose
	public List<Knowledge> albumTypes;
	@Expose
	public String ctag;
}
