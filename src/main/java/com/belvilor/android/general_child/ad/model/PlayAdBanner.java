/*
 * Serializable banner settings parsed with Gson: an id, a source, an on flag, and the startSec and
 * keepSec timings.
 */
package com.belvilor.android.general_child.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlayAdBanner implements Serializable {
	
	@Expose
	public String id;
	@Expose
	public String source;
	@Expose
	public boolean bannerOn;
	@Expose
	public int startSec;
	@Expose
	public int keepSec;
}
