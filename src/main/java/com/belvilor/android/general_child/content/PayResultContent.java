/*
 * Payment result: an order id, a paySuccess flag, a nextPollInterval as a long, and a level value.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import unnamed.BaseContent;

public class PayResultContent extends BaseContent {
	
	/**
	 * 订单编号
	 */
	@Expose
	public String orderId;
	
	@Expose
	public boolean paySuccess;
	
	@Expose
	public long nextPollInterval;

	@Expose
	public int level;

}
