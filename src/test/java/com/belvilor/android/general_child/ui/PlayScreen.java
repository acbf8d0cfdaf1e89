package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.playview.PlayView;
import com.belvilor.android.general_child.ui.card.CardHomeBodanView;
import com.belvilor.android.general_child.ui.card.CardHomeVideoView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import backend.Backend;
import backend.Request;
import unnamed.UserInfoUtils;

/**
 * Opens the play screen as the user does, against the backend stand-in: from a card of the main
 * screen, or by a waquchild:// link; and runs the player's clock.
 */
final class PlayScreen {

	final Backend backend;
	ActivityController<PlayActivity> controller;
	PlayActivity activity;

	private PlayScreen(Backend backend) {
		this.backend = backend;
	}

	/** A backend for the app, which is on Wi-Fi. */
	static PlayScreen start() throws Exception {
		HomeScreen.useThisTestsApplication();
		PlayScreen screen = new PlayScreen(Backend.startForApp());
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		// The speech prompts play on the device's media player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		return screen;
	}

	/** The device gets a writable storage volume outside the app's cache, as a phone's SD card. */
	static void storageVolume() {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "sdcard");
		dir.mkdirs();
		StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("sdcard", dir, "SD", UserHandle.getUserHandleForUid(0), "mounted").build());
	}

	void stop() throws Exception {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		backend.stop();
		HomeScreen.release();
	}

	/** The main screen the launch screen leads to, with its home list loaded. */
	MainActivity main() throws InterruptedException {
		Intent next = HomeScreen.leave(Robolectric.buildActivity(LaunchActivity.class).setup().get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor("home cards", () -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated()
				&& cardPosition(main, "v") >= 0);
		return main;
	}

	private static RecyclerView homeList(MainActivity main) {
		return ((WqRecyclerView) main.getHomeFragment().rootView.findViewById(R.id.home_list_view)).getRecyclerView();
	}

	/** The adapter position of the first home card of type ct, or -1. */
	private static int cardPosition(MainActivity main, String ct) {
		HomeRecAdapter adapter = (HomeRecAdapter) homeList(main).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) {
			if (ct.equals(adapter.getItem(i).ct)) {
				return i + adapter.getHeaderCount();
			}
		}
		return -1;
	}

	/** Taps the first video card (or playlist card) of the main screen and opens what it starts. */
	PlayActivity tapHomeCard(MainActivity main, boolean playlist) throws InterruptedException {
		int position = cardPosition(main, playlist ? "bodan" : "v");
		assertTrue("a card to tap", position >= 0);
		RecyclerView list = homeList(main);
		list.scrollToPosition(position);
		waitFor("the card is shown", () -> list.findViewHolderForAdapterPosition(position) != null);
		View item = list.findViewHolderForAdapterPosition(position).itemView;
		if (playlist) {
			find(item, CardHomeBodanView.class).performClick();
		} else {
			find(item, CardHomeVideoView.class).findViewById(R.id.cv_card_view).performClick();
		}
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull("the card opens a screen", intent);
		return open(intent);
	}

	/** Opens waquchild://play?wid=..., as a link from outside the app does once it was started before. */
	PlayActivity openLink(String query) throws InterruptedException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("waquchild://play?" + query));
		intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		intent.setClass(RuntimeEnvironment.getApplication(), PlayActivity.class);
		if (Session.getInstance().getCurUserInfo() == null) {
			Session.getInstance().login(UserInfoUtils.createDefaultUser());
		}
		return open(intent);
	}

	PlayActivity open(Intent intent) throws InterruptedException {
		controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	PlayView playView() {
		return activity.playerHelper.getPlayView();
	}

	/** Waits until a video plays and gives its wid. */
	String waitPlaying() throws InterruptedException {
		waitFor("a video plays", () -> activity.playerHelper != null && playView().isPlaying());
		return playView().getCurrentVideo().wid;
	}

	/** Lets the clock of the main looper run for ms, as playback time passes. */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The requests to path answered so far. */
	List<Request> sent(String path) {
		return backend.received().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
	}

	/** Runs the main looper without moving its clock until cond holds; answers come from other threads. */
	static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(what, cond.getAsBoolean());
	}

	/** Waits until a dialog of type shows, and gives it. */
	static Dialog waitDialog(Class<? extends Dialog> type) throws InterruptedException {
		waitFor(type.getSimpleName() + " shown", () -> HomeScreen.dialog(type) != null);
		return HomeScreen.dialog(type);
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
