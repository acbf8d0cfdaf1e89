package com.belvilor.android.general_child.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.igexin.sdk.message.GTTransmitMessage;
import com.belvilor.android.general_child.WaquApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A text push becomes one notification; the same push delivered again shows nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class WqIntentServiceTest {

	@Test
	public void textPushIsShownOnce() throws Exception {
		WqIntentService service = Robolectric.buildService(WqIntentService.class).create().get();
		byte[] payload = "{\"pushId\":\"push-1\",\"type\":0,\"title\":\"新动画\",\"desc\":\"快来看\"}".getBytes("UTF-8");
		service.onReceiveMessageData(service, new GTTransmitMessage("task", "m1", payload));
		service.onReceiveMessageData(service, new GTTransmitMessage("task", "m2", payload));

		NotificationManager manager = (NotificationManager) WaquApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).size());
	}
}
