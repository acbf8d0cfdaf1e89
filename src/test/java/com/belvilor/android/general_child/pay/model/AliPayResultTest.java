package com.belvilor.android.general_child.pay.model;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/**
 * The pay SDK's answer is split into status, result and memo; the stand-in never pays.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPayResultTest {

	@Test
	public void splitsTheAnswer() {
		AliPayResult paid = new AliPayResult("resultStatus={9000};memo={};result={out_trade_no=\"1\"&success=\"true\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("out_trade_no=\"1\"&success=\"true\"", paid.getResult());
		assertEquals("", paid.getMemo());
	}

	@Test
	public void theStandInAnswersUnpaid() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AliPayResult result = new AliPayResult(new PayTask(activity).pay("order", true));
		assertEquals("6001", result.getResultStatus());
	}
}
