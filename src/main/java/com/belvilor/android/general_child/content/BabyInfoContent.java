/*
 * Baby profile response: a success flag, a message, one Baby record and a list of age range
 * strings.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Baby;

import java.util.List;

import unnamed.BaseContent;

public class BabyInfoContent extends BaseContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public Baby babyInfo;

	@Expose
	public List<String> ageRanges;
}
