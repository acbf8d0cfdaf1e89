/*
 * Holds a list of ScanVideo items, a position, a tab list with two tab indices, and the owning
 * PlayList; Gson fills the @Expose fields.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistContent implements Serializable {

	/**
	 * The fixed id keeps Java-serialized instances readable across builds while the fields stay
	 * compatible. ScanVideo and PlayList must be Serializable too, or writing an instance fails.
	 */
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public ArrayList<ScanVideo> datas;
	@Expose
	public int pos;
	@Expose
	public int posOfTab;
	@Expose
	public int currentTab;
	@Expose
	public ArrayList<String> tabs;
	@Expose
	public PlayList playlist;
}
