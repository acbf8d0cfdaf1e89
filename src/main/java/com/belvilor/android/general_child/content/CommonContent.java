/*
 * Gson-exposed response body holding a success flag and a message string.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class CommonContent extends BaseContent {

	@Expose
	public boolean success;

	@Expose
	public String msg;
}
