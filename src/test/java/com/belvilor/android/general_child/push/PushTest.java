package com.belvilor.android.general_child.push;

import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.started;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.LaunchActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import unnamed.PrefUtils;

/**
 * Push: the app's start registers WqIntentService with the push SDK (its stand-in), which hands it a
 * client id that the app binds once; payloads sent to that id through the SDK are acknowledged and
 * shown once each as a notification whose tap leads through the launch screen to the push's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class PushTest {

	private static final String BIND = "/v4/user/uploadPushInfo.json";

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void aVideoPushIsShownAndItsTapOpensThePlayScreen() {
		app.open();
		waitFor(() -> PrefUtils.getBoolean("push_identifier_binded", false));
		idle(500);
		assertEquals(1, app.sent(BIND).size());
		String mid = push("{\"pushId\":\"p-v\",\"type\":1,\"wid\":\"h-v01\",\"title\":\"小星星\",\"picUrl\":\""
				+ app.backend.baseUrl() + "img/v/h-v01.png\"}");
		assertEquals(Collections.singletonList("task/" + mid + "/90001"), PushManager.getInstance().receipts());
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());

		Intent next = HomeScreen.leave(Robolectric.buildActivity(LaunchActivity.class, tap).setup().get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Intent play = started(main, PlayActivity.class);
		assertEquals("h-v01", play.getStringExtra("wid"));
	}

	/** A push id is shown once; a payload that is not JSON, lacks what its type needs, or has an unknown type shows nothing. */
	@Test
	public void eachPushIsShownOnceAndOnlyWhenItCanBeOpened() {
		push("{\"pushId\":\"p-1\",\"type\":0,\"title\":\"新动画\",\"desc\":\"快来看\"}");
		assertEquals(1, notifications().size());
		push("{\"pushId\":\"p-1\",\"type\":0,\"title\":\"新动画\",\"desc\":\"快来看\"}");
		push("not a push");
		push("{\"pushId\":\"p-2\",\"type\":1,\"title\":\"没有视频\"}");
		push("{\"pushId\":\"p-2\",\"type\":1,\"wid\":\"h-v01\",\"title\":\"小星星\"}");
		push("{\"pushId\":\"p-3\",\"type\":22,\"title\":\"没有商品\"}");
		push("{\"pushId\":\"p-4\",\"type\":7,\"title\":\"未知\"}");
		assertEquals(1, notifications().size());
		push("{\"pushId\":\"p-5\",\"type\":0,\"title\":\"又一个\"}");
		assertEquals(2, notifications().size());
		assertEquals(8, PushManager.getInstance().receipts().size());
	}

	/** The tap of each push type leads the main screen to its screen: baby wants, baby likes, a product; text to none. */
	@Test
	public void eachPushTypeOpensItsScreen() {
		assertEquals(UserShoppingActivity.class.getName(), openedBy("{\"pushId\":\"t-19\",\"type\":19,\"title\":\"宝宝想要\"}"));
		assertEquals(UserMarketActivity.class.getName(), openedBy("{\"pushId\":\"t-20\",\"type\":20,\"title\":\"宝宝喜欢\"}"));
		assertEquals(1, lastOpened.getIntExtra("index", -1));
		assertEquals(ProductDetailWebViewActivity.class.getName(),
				openedBy("{\"pushId\":\"t-22\",\"type\":22,\"dataId\":\"toy-7\",\"title\":\"新玩具\"}"));
		assertEquals("toy-7", ((Product) lastOpened.getSerializableExtra("extra_product")).pid);
		assertNull(openedBy("{\"pushId\":\"t-0\",\"type\":0,\"title\":\"通知\"}"));
	}

	private Intent lastOpened;

	/** The screen the main screen opens for the tap of the notification the payload makes, or null. */
	private String openedBy(String payload) {
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		push(payload);
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		Intent forwarded = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtras(tap.getExtras());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, forwarded).setup().get();
		lastOpened = shadowOf(main).getNextStartedActivity();
		return lastOpened == null ? null : lastOpened.getComponent().getClassName();
	}

	/** Sends payload through the push SDK to the client id the app bound, as the push server does; the message id. */
	private String push(String payload) {
		waitFor(() -> !app.sent(BIND).isEmpty());
		String mid = PushManager.getInstance().transmit(app.sent(BIND).get(0).param("clientId"), "task", payload.getBytes(StandardCharsets.UTF_8));
		idle(10);
		return mid;
	}

	private static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}
}
