/*
 * Gson-mapped holder for a single list of PlayList entries.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;

import java.util.ArrayList;

public class RelatePlaylistContent {
	
	@Expose
	public ArrayList<PlayList> datas;
}
