/*
 * Gson model for the invite summary: a nested Summary holding a sid and several integer amounts,
 * plus the counts of invited people and of invites still available.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class InviteSummaryContent implements Serializable {
	@Expose
	public Summary integral;
	
	@Expose
	public int invateCount;//已邀请人的数量
	
	@Expose
	public int usableCount;//目前可邀请的数量
	
	public static class Summary implements Serializable {
		@Expose
		public String sid;
		@Expose
	    public int cash;
		@Expose
	    public int instalIntegral;
		@Expose
	    public int hitIntegral;
		@Expose
	    public int usable;
	}
}
