/*
 * Gson model for a list of point records under datas. Each Integral holds a creation time, a type,
 * increase and exchange amounts, and two sid strings; InviteIntegralAdapter reads only created and
 * increase.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class IntegralContent implements Serializable {
	@Expose
	public List<Integral> datas;
	
	public static class Integral implements Serializable {
		@Expose
		public String rate;
		@Expose
		public long created;
		@Expose
	    public int type;
		@Expose
	    public int increase;
		@Expose
	    public int exchange;
		@Expose
	    public String fromsid;
		@Expose
	    public String tosid;
	}
}
