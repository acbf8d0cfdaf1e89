package com.belvilor.android.general_child.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.LaunchActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Request;

/**
 * Drives the app for the shop tests the way a user does: from the launcher screen to the main screen,
 * the shop from the home page's kept card, then the screens each tap starts.
 */
final class ShopDriver {

	final Backend backend;

	ShopDriver() throws Exception {
		// Robolectric makes a new application for each test; WaquApplication keeps the first one.
		Field instance = WaquApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
		backend = Backend.startForApp();
	}

	void stop() {
		backend.stop();
	}

	/** Launch screen, its splash video to the end, the main screen. */
	MainActivity startApp() {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		VideoView video = (VideoView) launch.findViewById(R.id.play_controller);
		waitFor(() -> shadowOf(video).getOnCompletionListener() != null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		waitFor(launch::isFinishing);
		return follow(MainActivity.class);
	}

	/** The main screen, then the toy store tile of the home page's kept card. */
	UserMarketActivity openShop() {
		MainActivity main = startApp();
		waitFor(() -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated());
		HomeRecomFragment home = main.getHomeFragment();
		WqRecyclerView list = (WqRecyclerView) home.rootView.findViewById(R.id.home_list_view);
		HomeRecAdapter adapter = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		waitFor(() -> adapter.getKeptTopicView() != null);
		adapter.getKeptTopicView().findViewById(R.id.layout_toy_store).performClick();
		UserMarketActivity shop = follow(UserMarketActivity.class);
		waitFor(() -> sent("/live/toy/getHotToys.json").size() > 0 && !shop.isFinishing());
		return shop;
	}

	/** Builds the activity the app started last, which must be of the given type. */
	<T extends Activity> T follow(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity started, expected " + type.getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return activity;
	}

	/** Hands what the started screen finished with back to the screen that asked for it. */
	static void returnResult(Activity from, Activity started) {
		ShadowActivity shadow = shadowOf(started);
		shadowOf(from).receiveResult(started.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		idle();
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

	/** The requests to path, in the order they were answered. */
	List<Request> sent(String path) {
		List<Request> out = new ArrayList<>();
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				out.add(r);
			}
		}
		return out;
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

	/** Runs the main looper, clock included, until cond holds; answers come from other threads. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(10);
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
