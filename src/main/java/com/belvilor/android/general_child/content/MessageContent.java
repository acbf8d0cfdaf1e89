/*
 * Gson-mapped page of Message entries, with the current page, the total page count and an int flag
 * for further pages.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Message;

import java.util.ArrayList;

public class MessageContent {
	
	@Expose
	public ArrayList<Message> datas;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public int hasMore;
}
