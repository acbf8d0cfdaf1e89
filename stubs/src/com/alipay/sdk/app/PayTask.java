// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served by a registry). No payment
// can be made here: every order answers as a user who left the payment unfinished
// (resultStatus 6001), in the SDK's "key={value};" result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks like the SDK call; run it off the main thread. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
