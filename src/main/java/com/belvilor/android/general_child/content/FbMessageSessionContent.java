/*
 * Gson-mapped page of feedback sessions, carrying the session list, the current and total page
 * numbers and an int flag for further pages.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.feedback.FbMessageSession;

import java.util.ArrayList;

public class FbMessageSessionContent {
	@Expose
	public ArrayList<FbMessageSession> datas;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public int hasMore;
}
