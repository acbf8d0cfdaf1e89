/*
 * Gson model for the invite record list under datas. InviteRecordAdapter renders each InviteInfo,
 * parsing rate as a float and printing recomNum as text.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class InvitesContent {
	@Expose
	public List<InviteInfo> datas;
	
	public static class InviteInfo {
		@Expose
		public String recomNum;
		@Expose
		public int acceptNum;
		@Expose
		public String rate;
		@Expose
		public int integral;
		@Expose
		public String code;
		@Expose
		public String body;
		@Expose
		public long created;
	}
}
