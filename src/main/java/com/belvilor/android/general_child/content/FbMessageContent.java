/*
 * Gson-mapped page of feedback messages: the message list, the current page, the total page count
 * and an int flag for further pages.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.feedback.FbMessage;

import java.util.ArrayList;

public class FbMessageContent {
	@Expose
	public ArrayList<FbMessage> datas;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public int hasMore;
}
