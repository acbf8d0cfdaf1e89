/*
 * Gson-mapped list of ZeromVideo items, with the last_post value returned alongside them.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.ZeromVideo;

import java.util.ArrayList;

public class ZeromVideosContent {

	@Expose
	public ArrayList<ZeromVideo> datas;
	@Expose
	public String last_post;
}
