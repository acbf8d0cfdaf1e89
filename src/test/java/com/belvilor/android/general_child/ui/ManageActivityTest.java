package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static com.belvilor.android.general_child.ui.ParentSettings.answer;
import static com.belvilor.android.general_child.ui.ParentSettings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.card.CardHomeVideoView;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import backend.Backend;
import backend.Reply;
import backend.Request;
import unnamed.LockScreenDialog;
import unnamed.PrefUtils;
import unnamed.ProxyCacheManager;
import unnamed.UserInfoUtils;

/**
 * The parent settings, reached as a parent does (the app's start, the main screen's manager tile,
 * the a×b gate), against the backend stand-in: each setting is kept and read back when the screen
 * opens again, and each row does its job; then the play-time lock those settings drive.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class ManageActivityTest {

	private Backend backend;
	private ActivityController<MainActivity> main;
	private ActivityController<ManageActivity> screen;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void timeSplitIsKeptAndReadBack() {
		ManageActivity settings = open();
		tap(settings, R.id.ll_once_play_time);
		assertEquals(settings.getString(R.string.open_clipping_time), ShadowToast.getTextOfLatestToast());
		tap(settings, R.id.rl_switch_clipping_time);
		assertTrue(PrefUtils.getBoolean("flag_switch_clipping_time", false));
		pickMinutes(settings, R.id.ll_once_play_time, 15);
		pickMinutes(settings, R.id.ll_rest_time, 60);
		assertEquals(15, PrefUtils.getInt("flag_once_play_time", 0));
		assertEquals(60, PrefUtils.getInt("flag_rest_time", 0));

		settings = reopen();
		assertEquals("15分钟", text(settings, R.id.tv_once_play_time));
		assertEquals("60分钟", text(settings, R.id.tv_rest_time));
		// The switch shows on, so a tap on it turns the split off.
		tap(settings, R.id.sv_switch_clipping_time);
		assertFalse(PrefUtils.getBoolean("flag_switch_clipping_time", true));
	}

	@Test
	public void bannedHoursForWeekdaysAndWeekendsAreKeptAndReadBack() {
		ManageActivity settings = open();
		tap(settings, R.id.rl_switch_banned_time);
		assertTrue(PrefUtils.getBoolean("flag_switch_banned_time", false));
		pickTime(settings, R.id.ll_1to5_left_time, 20, 30);
		pickTime(settings, R.id.ll_1to5_right_time, 7, 0);
		pickTime(settings, R.id.ll_6to7_left_time, 22, 15);
		assertEquals("20:30", PrefUtils.getString("flag_1to5_left_time", ""));
		assertEquals("07:00", PrefUtils.getString("flag_1to5_right_time", ""));
		assertEquals("22:15", PrefUtils.getString("flag_6to7_left_time", ""));

		settings = reopen();
		assertEquals("20:30", text(settings, R.id.tv_1to5_left_time));
		assertEquals("07:00", text(settings, R.id.tv_1to5_right_time));
		assertEquals("22:15", text(settings, R.id.tv_6to7_left_time));
		assertEquals(ManageActivity.DEFAULT_END_TIME, text(settings, R.id.tv_6to7_right_time));
		tap(settings, R.id.sv_switch_banned_time);
		assertFalse(PrefUtils.getBoolean("flag_switch_banned_time", true));
	}

	@Test
	public void mobileDataSwitchesAreKeptAndStartTheDownloads() {
		ManageActivity settings = open();
		tap(settings, R.id.rl_mobile_play_video);
		tap(settings, R.id.rl_mobile_download_video);
		assertTrue(PrefUtils.getBoolean("flag_switch_mobile_play", false));
		assertTrue(PrefUtils.getBoolean("flag_switch_mobile_down_load", false));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepDownloadService.class.getName(), service.getComponent().getClassName());

		settings = reopen();
		tap(settings, R.id.sv_mobile_play_video);
		tap(settings, R.id.sv_mobile_download_video);
		assertFalse(PrefUtils.getBoolean("flag_switch_mobile_play", true));
		assertFalse(PrefUtils.getBoolean("flag_switch_mobile_down_load", true));
	}

	@Test
	public void clearCacheEmptiesTheImageAndVideoCaches() throws Exception {
		ManageActivity settings = open();
		// The main screen's pictures load from the backend on other threads: let them land first.
		ImageLoader.getInstance().pause();
		Thread.sleep(1500);
		File images = ImageLoader.getInstance().getDiskCache().getDirectory();
		File videos = new File(ProxyCacheManager.getInstance().getCacheDir());
		write(new File(images, "cover"), 3072);
		write(new File(videos, "w1.mp4"), 5120);
		settings = reopen();
		assertTrue(text(settings, R.id.tv_cache_size).endsWith("KB"));

		tap(settings, R.id.rl_clear_cache);
		idle(100);
		assertEquals("", text(settings, R.id.tv_cache_size));
		assertEquals("缓存已经全部清空", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(images, "cover").exists());
		assertFalse(new File(videos, "w1.mp4").exists());
		assertTrue(videos.isDirectory());
	}

	@Test
	public void checkForUpdateOffersTheNewVersionAndDownloadsIt() throws IOException {
		ManageActivity settings = open();
		tap(settings, R.id.rl_check_update);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Request sent = sent("/m/and");
		assertEquals("785", sent.param("versionCode"));
		assertEquals("general_child", sent.param("app"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(find(dialog.getWindow().getDecorView(), "新增儿歌专辑") != null);

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(settings.getFilesDir(), "general_child_792.apk");
		waitFor(apk::exists);
		try (ZipFile zip = new ZipFile(apk)) {
			assertNotNull(zip.getEntry("release.properties"));
		}
		NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		assertFalse(settings.isFinishing());

		// Tapping the finished download hands the installer an address that it may read.
		waitFor(() -> shadowOf(notifications).getAllNotifications().get(0).contentIntent != null);
		Intent install = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = settings.getContentResolver().openInputStream(install.getData())) {
			assertEquals(apk.length(), IOUtils.toByteArray(in).length);
		}

		// Once that version runs, the check finds nothing newer.
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 792;
		tap(settings, R.id.rl_check_update);
		waitFor(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rowsOpenTheirScreens() {
		ManageActivity settings = open();
		// A release build has no environment row.
		assertEquals(View.GONE, settings.findViewById(R.id.tv_change_ev).getVisibility());
		assertOpens(settings, R.id.rl_share_app, BlutoothShareActivity.class);
		assertOpens(settings, R.id.iv_add_baby_info, EditBabyInfoActivity.class);
		assertOpens(settings, R.id.tv_feedback, FeedbackActivity.class);
		assertOpens(settings, R.id.tv_login, LoginControllerActivity.class);
	}

	/** The server's ad for the settings fills the slot under the version row until it is closed. */
	@Test
	public void adSlotShowsTheServedAdUntilClosed() {
		ManageActivity settings = open();
		View slot = settings.findViewById(R.id.view_ad_root);
		assertEquals(View.GONE, slot.getVisibility());
		backend.route("/adv4/ins/getChildAd.json", request -> Reply.json(ad()));
		waitFor(() -> slot.getVisibility() == View.VISIBLE);
		ViewGroup contain = (ViewGroup) settings.findViewById(R.id.ll_ad_contain);
		assertEquals(1, contain.getChildCount());

		tap(settings, R.id.iv_cancel);
		assertEquals(View.GONE, slot.getVisibility());
		assertEquals(0, contain.getChildCount());
	}

	private Map<String, Object> ad() {
		Map<String, Object> advert = new LinkedHashMap<>();
		advert.put("adid", "notice-1");
		advert.put("title", "护眼小提示");
		advert.put("imageUrl", backend.baseUrl() + "img/ad/notice-1.png");
		advert.put("url", backend.baseUrl() + "static/child/ad/notice-1.html");
		advert.put("action", 2);
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("success", true);
		content.put("adid", "notice-1");
		content.put("waquAdvert", advert);
		return content;
	}

	@Test
	public void logoutFromTheTitleLeavesADeviceUser() {
		UserInfo user = UserInfoUtils.createDefaultUser();
		user.uid = "u-parent";
		user.source = "02";
		Session.getInstance().login(user);
		ManageActivity settings = open();
		assertEquals(settings.getString(R.string.logout), text(settings, R.id.tv_login));

		tap(settings, R.id.tv_login);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		find(confirm.getWindow().getDecorView(), "确认").performClick();
		assertFalse(Session.getInstance().isLogined());
		assertEquals(settings.getString(R.string.login), text(settings, R.id.tv_login));
		assertEquals("u-parent", sent("/v4/user/logout.json").param("uid"));
	}

	/**
	 * The once-play time set in the settings runs from the main screen: when it is up the lock
	 * covers the top screen and counts down the rest, then the next play time runs and the
	 * parent's answer lifts the lock.
	 */
	@Test
	public void oncePlayTimeLocksForTheRestTime() {
		ManageActivity settings = open();
		tap(settings, R.id.rl_switch_clipping_time);
		pickMinutes(settings, R.id.ll_once_play_time, 5);
		pickMinutes(settings, R.id.ll_rest_time, 10);
		tap(settings, R.id.iv_title_back);
		screen.pause().stop().destroy();
		main.resume();
		MainActivity home = main.get();

		idle(Duration.ofMinutes(5).minusSeconds(5).toMillis());
		assertFalse(home.isDialogShowing());
		idle(10000);
		assertTrue(home.isDialogShowing());
		LockScreenDialog lock = home.getPopupDialog();
		VideoView video = (VideoView) lock.findViewById(R.id.play_controller);
		assertEquals("android.resource://" + home.getPackageName() + "/" + R.raw.banplayanimation,
				shadowOf(video).getVideoPath());

		idle(Duration.ofMinutes(10).toMillis());
		assertFalse(lock.isShowing());
		idle(Duration.ofMinutes(5).toMillis());
		assertTrue(home.isDialogShowing());
		lock = home.getPopupDialog();
		lock.findViewById(R.id.iv_lock_screen).performClick();
		answer(lock.getWindow().getDecorView());
		idle(1500);
		assertFalse(lock.isShowing());
	}

	/** When the play time runs out on the play screen, the lock covers it and its video pauses. */
	@Test
	public void lockPausesThePlayingVideo() {
		ManageActivity settings = open();
		tap(settings, R.id.rl_switch_clipping_time);
		pickMinutes(settings, R.id.ll_once_play_time, 5);
		tap(settings, R.id.iv_title_back);
		screen.pause().stop().destroy();
		main.resume();
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		waitFor(() -> !all(main.get().getWindow().getDecorView(), CardHomeVideoView.class).isEmpty());
		all(main.get().getWindow().getDecorView(), CardHomeVideoView.class).get(0).findViewById(R.id.cv_card_view).performClick();
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		waitFor(() -> play.playerHelper.getPlayView().isPlaying());

		idle(Duration.ofMinutes(5).toMillis());
		assertTrue(play.isDialogShowing());
		assertFalse(main.get().isDialogShowing());
		assertFalse(play.playerHelper.getPlayView().isPlaying());
		idle(Duration.ofMinutes(1).toMillis());
		assertFalse(play.playerHelper.getPlayView().isPlaying());
	}

	/** From the launcher to the main screen, its manager tile, the a×b gate, and the settings. */
	private ManageActivity open() {
		main = Robolectric.buildActivity(MainActivity.class,
				HomeScreen.leave(Robolectric.buildActivity(LaunchActivity.class).setup().get())).setup();
		waitFor(() -> main.get().findViewById(R.id.layout_manager) != null);
		main.get().findViewById(R.id.layout_manager).performClick();
		answer(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ManageActivity.class.getName(), intent.getComponent().getClassName());
		screen = Robolectric.buildActivity(ManageActivity.class, intent).setup();
		return screen.get();
	}

	/** Leaves the settings and opens them again. */
	private ManageActivity reopen() {
		Intent intent = screen.get().getIntent();
		screen.pause().stop().destroy();
		screen = Robolectric.buildActivity(ManageActivity.class, intent).setup();
		return screen.get();
	}

	/** Opens the minutes wheel of a row, turns it to minutes and confirms. */
	private static void pickMinutes(Activity activity, int row, int minutes) {
		tap(activity, row);
		ViewGroup picker = picker(activity);
		turn((NumberPicker) find(picker, NumberPicker.class, 0), minutes / 5 - 1);
		((Button) find(picker, "确定")).performClick();
	}

	private static void pickTime(Activity activity, int row, int hour, int minute) {
		tap(activity, row);
		ViewGroup picker = picker(activity);
		turn((NumberPicker) find(picker, NumberPicker.class, 0), hour);
		turn((NumberPicker) find(picker, NumberPicker.class, 1), minute);
		((Button) find(picker, "确定")).performClick();
	}

	private static ViewGroup picker(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertEquals(2, content.getChildCount());
		return (ViewGroup) content.getChildAt(1);
	}

	/** Turns a wheel as a finger does: the value changes and the wheel reports it. */
	private static void turn(NumberPicker wheel, int value) {
		int old = wheel.getValue();
		wheel.setValue(value);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
	}

	private static void assertOpens(Activity from, int id, Class<? extends Activity> type) {
		tap(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity opened = Robolectric.buildActivity(type, intent).setup().get();
		assertFalse(opened.getClass().getSimpleName(), opened.isFinishing());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The index-th view of the type under view, in drawing order. */
	private static View find(View view, Class<?> type, int index) {
		return all(view, type).get(index);
	}

	private static java.util.List<View> all(View view, Class<?> type) {
		java.util.List<View> all = new java.util.ArrayList<>();
		collect(view, type, all);
		return all;
	}

	private static void collect(View view, Class<?> type, java.util.List<View> out) {
		if (type.isInstance(view)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	private static void write(File file, int bytes) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
	}

	private java.util.List<Request> sentAll(String path) {
		java.util.List<Request> found = new java.util.ArrayList<>();
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				found.add(r);
			}
		}
		return found;
	}

	private Request sent(String path) {
		waitFor(() -> !sentAll(path).isEmpty());
		return sentAll(path).get(0);
	}

	/** Runs the main looper's clock on by ms. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
