package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.semantic.baidu.IatBaiduSpeecher;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.upload.service.WaquUploadService;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Request;
import unnamed.UploadManager;

/**
 * Test helper: the app started as a user starts it, against the backend stand-in: the launch
 * screen (its splash ad, or the splash video) and the main screen after it, with the waits, finds
 * and taps the tests need.
 */
public final class HomeScreen {

	/** The character's first-run guide steps, each kept in prefs as true until it is done. */
	public static final String[] CHARACTER_GUIDE = {"sp_xw_robot_collect_nickname", "sp_xw_robot_play_guide",
			"sp_xw_robot_study_guide", "sp_xw_robot_collect_age"};

	public final Backend backend;

	private HomeScreen(Backend backend) {
		this.backend = backend;
	}

	/** Starts the backend stand-in for this test's application. */
	public static HomeScreen start() throws Exception {
		useThisTestsApplication();
		return new HomeScreen(Backend.startForApp());
	}

	/** Robolectric makes a new application per test; WaquApplication keeps the first one. */
	public static void useThisTestsApplication() throws Exception {
		Field instance = WaquApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
	}

	/** The device's network: of type (ConnectivityManager.TYPE_*), connected or none. */
	public static void network(int type, boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	public void stop() {
		backend.stop();
		release();
	}

	/**
	 * Neither the user of a test, nor its speech session and the recordings it queued for upload,
	 * are carried into the next one.
	 */
	static void release() {
		Session.getInstance().release();
		IatBaiduSpeecher.getInstance().release();
		try {
			Field uploads = UploadManager.class.getDeclaredField("instance");
			uploads.setAccessible(true);
			uploads.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public LaunchActivity launch() {
		return Robolectric.buildActivity(LaunchActivity.class).setup().get();
	}

	/** Runs the launch screen (a splash video playing ends at once) until it starts the next screen. */
	public static Intent leave(LaunchActivity launch) {
		waitFor(() -> {
			VideoView video = (VideoView) launch.findViewById(R.id.play_controller);
			if (shadowOf(video).getCurrentVideoState() == ShadowVideoView.START
					&& shadowOf(video).getOnCompletionListener() != null) {
				shadowOf(video).getOnCompletionListener().onCompletion(null);
			}
			return shadowOf(launch).peekNextStartedActivity() != null;
		});
		return shadowOf(launch).getNextStartedActivity();
	}

	/** The main screen the launch leads to, once its first page has loaded. */
	public MainActivity open() {
		Intent next = leave(launch());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(() -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated()
				&& !main.getHomeFragment().loading);
		return main;
	}

	/** Builds the activity from started last, which must be of the given type. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = started(from, type);
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The intent from started last, which must be for the given type. */
	public static Intent started(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	public static WqRecyclerView list(HomeRecomFragment page) {
		return (WqRecyclerView) page.rootView.findViewById(R.id.home_list_view);
	}

	public static HomeRecAdapter adapter(HomeRecomFragment page) {
		return (HomeRecAdapter) list(page).getRecyclerView().getAdapter();
	}

	/** The view of the card at position, scrolled into sight. */
	public static View card(HomeRecomFragment page, int position) {
		RecyclerView recycler = list(page).getRecyclerView();
		recycler.scrollToPosition(position);
		waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Drags a finger across view from fromX to toX at mid height, in steps, as a swipe does. */
	public static void drag(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			float x = fromX + (toX - fromX) * i / 10;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
		idle(300);
	}

	/** The texts shown under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			out.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	/** The visible view under root showing text. */
	public static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the text shown under root as a finger would: the nearest clickable view holding it takes it. */
	public static void tap(View root, String text) {
		View view = withText(root, text);
		assertNotNull("no " + text, view);
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** The dialog of type shown last, while it shows, or null. */
	public static <T extends Dialog> T dialog(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	/** Runs the upload service the app started, as the system would. */
	public static void runUploads() {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no service started", service);
		assertEquals(WaquUploadService.class.getName(), service.getComponent().getClassName());
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = service.getComponent();
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(running));
		Robolectric.buildService(WaquUploadService.class, service).create().startCommand(0, 1);
	}

	/** The requests to path answered so far, oldest first. */
	public List<Request> sent(String path) {
		List<Request> out = new ArrayList<>();
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Runs the main looper, clock included, until cond holds; answers come from other threads. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(50);
		}
	}

	/** Runs the main looper for ms of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
