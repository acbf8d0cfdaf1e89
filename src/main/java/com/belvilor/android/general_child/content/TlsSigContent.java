/*
 * Extends ResultInfoContent with a signature string, a forbid flag and a list of forbidden sids.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TlsSigContent extends ResultInfoContent {
	@Expose
	public String tlsSig;
	@Expose
	public boolean isForbid;
	@Expose
	public List<String> forbidSids;
}
