package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;

/**
 * The resolution asked for one video, and what VideoUrlAuther found for it: the address to play
 * (playUrl), or, when none is left, the reason (message). index counts the addresses already
 * tried, so a retry after a player error takes the next one.
 */
public class VideoResolu {

	public enum Resolu {
		SUPER, NORMAL
	}

	public final String wid;
	public Resolu resoluType;
	public PlayUrl playUrl;
	public int index;
	public String message;
	/** The source burns its own logo into the picture, so the app's logo is not drawn over it. */
	public boolean hasSelfMark;

	/**
	 * flag is "super" for the high resolution; anything else means normal.
	 */
	public VideoResolu(String wid, String flag) {
		this.wid = wid;
		this.resoluType = "super".equals(flag) ? Resolu.SUPER : Resolu.NORMAL;
	}
}
