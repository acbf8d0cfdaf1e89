/*
 * Gson model for a list of PayInfo entries, each holding account, phone, uname, sid and type as
 * strings.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class PayInfoContent {
	@Expose
	public List<PayInfo> datas;
	
	public static class PayInfo {
		@Expose
		public String account;
		@Expose
		public String phone;
		@Expose
		public String uname;
		@Expose
		public String sid;
		@Expose
		public String type;
	}
}
