package com.belvilor.android.general_child.pay.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay SDK's answer is split into status, result and memo.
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
}
