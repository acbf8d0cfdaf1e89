package com.belvilor.android.general_child.market;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.LaunchActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.Backend;
import backend.Request;
import unnamed.AppUrls;
import unnamed.CommonParams;
import unnamed.UserInfoUtils;

/**
 * Drives the app for the shop tests the way a user does: from the launcher screen to the main screen,
 * the shop from the home page's kept card, then the screens each tap starts.
 */
final class ShopDriver {

	final Backend backend;
	private final HomeScreen home;
	/** The screens opened, the top one first. */
	private final Deque<ActivityController<?>> screens = new ArrayDeque<>();
	private final Set<ActivityController<?>> forResults = new HashSet<>();

	ShopDriver() throws Exception {
		home = HomeScreen.start();
		backend = home.backend;
	}

	void stop() {
		while (!screens.isEmpty()) {
			ActivityController<?> c = screens.pop();
			c.pause().stop().destroy();
		}
		backend.stop();
	}

	/** Launch screen, its splash video to the end, the main screen. */
	MainActivity startApp() {
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		screens.push(controller);
		LaunchActivity launch = controller.get();
		VideoView video = (VideoView) launch.findViewById(R.id.play_controller);
		waitFor(() -> shadowOf(video).getOnCompletionListener() != null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		waitFor(launch::isFinishing);
		MainActivity main = follow(MainActivity.class);
		screens.remove(controller);
		controller.destroy();
		return main;
	}

	/** The main screen, then the toy store tile of the home page's kept card. */
	UserMarketActivity openShop() {
		MainActivity main = startApp();
		waitFor(() -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated());
		HomeRecAdapter adapter = HomeScreen.adapter(main.getHomeFragment());
		waitFor(() -> adapter.getKeptTopicView() != null);
		adapter.getKeptTopicView().findViewById(R.id.layout_toy_store).performClick();
		UserMarketActivity shop = follow(UserMarketActivity.class);
		waitFor(() -> sent("/live/toy/getHotToys.json").size() > 0);
		return shop;
	}

	/** Opens a screen the way its caller starts it. */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		screens.push(controller);
		idle();
		return controller.get();
	}

	/**
	 * Opens the activity the app started last, which must be of the given type, over the current one,
	 * which is paused and stopped as Android does.
	 */
	<T extends Activity> T follow(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<?> below = screens.peek();
		boolean forResult = false;
		if (below != null) {
			ShadowActivity.IntentForResult asked;
			while ((asked = shadowOf(below.get()).getNextStartedActivityForResult()) != null) {
				forResult |= asked.intent.filterEquals(next);
			}
			below.pause();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		if (forResult) {
			forResults.add(controller);
		}
		if (below != null) {
			below.stop();
		}
		screens.push(controller);
		idle();
		return controller.get();
	}

	/**
	 * The top screen has finished: the one below comes back, with what the top one finished with when
	 * it was started for a result.
	 */
	void back() {
		ActivityController<?> top = screens.pop();
		assertTrue(top.get().isFinishing());
		top.pause();
		ActivityController<?> below = screens.peek();
		Activity caller = below.get();
		ShadowActivity finished = shadowOf(top.get());
		below.restart();
		if (forResults.remove(top)) {
			shadowOf(caller).receiveResult(top.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
		}
		below.resume();
		top.stop().destroy();
		idle();
	}

	/** The product page of pid as the app opens it, and what its script posts for the choice. */
	void pageAddsToCart(String pid, String color, String model, int cnt) {
		pageAddsToCart(UserInfoUtils.appendCommonParams(AppUrls.getInstance().shopToyHtmlUrl + "pid=" + pid),
				pid, color, model, cnt);
	}

	/**
	 * What the product page's own script does before it calls its bridge's addShopcart (Robolectric's
	 * web view runs no script): posts the choice with the user's sid and uid from the page's address.
	 */
	void pageAddsToCart(String pageUrl, String pid, String color, String model, int cnt) {
		Uri page = Uri.parse(pageUrl);
		String form = "pid=" + pid + "&color=" + Uri.encode(color) + "&mode=" + Uri.encode(model) + "&cnt=" + cnt
				+ "&sid=" + Uri.encode(page.getQueryParameter("sid"));
		if (page.getQueryParameter("uid") != null) {
			form += "&uid=" + Uri.encode(page.getQueryParameter("uid"));
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + "live/toy/addShopcart.json").openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			String answer = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(answer, answer.contains("\"success\":true"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Posts to the backend with the app's common parameters (the same user), as the app's own calls do. */
	JsonObject call(String path, String... pairs) {
		ArrayMap<String, String> params = CommonParams.createCommonParams();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			form.append(i == 0 ? "" : "&").append(Uri.encode(params.keyAt(i))).append('=')
					.append(Uri.encode(params.valueAt(i) == null ? "" : params.valueAt(i)));
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
			JsonObject answer = JsonParser.parseString(
					new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			assertTrue(answer.toString(), answer.get("success").getAsBoolean());
			return answer;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** An address of the user's, kept by the backend. */
	String seedAddress() {
		return call("live/address/updateAddress.json", "recipient", "王小明", "tel", "13800138000",
				"province", "北京市北京市海淀区", "address", "中关村大街1号", "isDefault", "true")
				.getAsJsonObject("address").get("id").getAsString();
	}

	/** An unpaid order of the products ("pid;color;model;cnt;wid;" joined by ",") to the address. */
	String seedOrder(String addressId, String productInfo) {
		return call("live/toyBuy/placeOrderToy.json", "productInfo", productInfo, "fromShopcart", "false",
				"type", "wechat", "addressId", addressId, "qrCode", "true").get("orderId").getAsString();
	}

	/**
	 * The order's state as the shop keeps it: no pay service is reached here, so this test-only step
	 * stands for the payment (express) or the delivery (finished) happening outside the app.
	 */
	JsonObject markOrder(String orderId, String status) {
		ArrayMap<String, String> app = CommonParams.createCommonParams();
		String uid = app.get("uid");
		String user = uid != null && !uid.isEmpty() ? "uid:" + uid : "sid:" + app.get("sid");
		synchronized (backend.state()) {
			for (JsonElement e : backend.state().user(user).getAsJsonObject("shop").getAsJsonArray("orders")) {
				JsonObject order = e.getAsJsonObject();
				if (orderId.equals(order.get("orderId").getAsString())) {
					if (status != null) {
						order.addProperty("orderStatus", status);
						order.addProperty(status + "Time", System.currentTimeMillis());
					}
					return order.deepCopy();
				}
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	/** Taps the button showing text in the dialog shown last. */
	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View button = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
		idle();
	}

	/** The requests to path, in the order they were answered. */
	List<Request> sent(String path) {
		return home.sent(path);
	}

	/** Waits until one more request to path than before has been answered and handled. */
	void waitForRequest(String path, int before) {
		waitFor(() -> sent(path).size() > before);
		idle();
	}

	static void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(20);
		}
	}

	/** Lets ms of the app's clock pass. */
	static void sleepClock(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(5);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The first view under root showing exactly text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The views of type under root, in layout order. */
	static <V extends View> List<V> all(View root, Class<V> type) {
		List<V> out = new ArrayList<>();
		if (type.isInstance(root)) {
			out.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(all(group.getChildAt(i), type));
			}
		}
		return out;
	}
}
