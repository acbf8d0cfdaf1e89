/*
 * Minimal Gson response carrying only a success flag and a message; TlsSigContent builds on it.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class ResultInfoContent extends BaseContent{
	@Expose
	public boolean success;
	@Expose
	public String msg;
}
