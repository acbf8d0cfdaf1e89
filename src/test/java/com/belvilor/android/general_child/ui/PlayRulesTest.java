package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.PlayActivityTest.history;
import static com.belvilor.android.general_child.ui.PlayActivityTest.tapDialogButton;
import static com.belvilor.android.general_child.ui.PlayScreen.play;
import static com.belvilor.android.general_child.ui.PlayScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.general_child.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import unnamed.CommonDialog;
import unnamed.ConfirmDialog;
import unnamed.PrefUtils;
import unnamed.ProxyCacheManager;

/**
 * The rules the play screen's jobs rest on: which video comes next, the fallback to the next
 * address, the guard on mobile data and the offline-first choice, and where a video resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {

	private PlayScreen screen;

	@Before
	public void setUp() throws Exception {
		screen = PlayScreen.start();
	}

	@After
	public void tearDown() throws Exception {
		screen.stop();
	}

	private void close() {
		screen.activity.onBackPressed();
		screen.controller.pause().stop().destroy();
	}

	/** After the last video of the list comes the first; loop ends with the video it was set on. */
	@Test
	public void nextWrapsToTheFirstAndLoopEndsWithItsVideo() throws Exception {
		screen.openLink("wid=play-v3&qdid=play-p1");
		screen.waitPlaying();
		play(1000);
		waitFor("related list", () -> screen.playView().getRelativeView().getNextVideo() != null);
		assertEquals("play-v1", screen.playView().getRelativeView().getNextVideo().wid);
		screen.activity.findViewById(R.id.iv_player_setting).performClick();
		screen.activity.findViewById(R.id.tv_player_loop).performClick();
		assertTrue(screen.playView().loopMode);

		screen.activity.playNext(1);
		waitFor("the first video", () -> "play-v1".equals(screen.activity.getCurrentVideo().wid) && screen.playView().isPlaying());
		assertFalse(screen.playView().loopMode);
		play(screen.playView().getDuration() + 100);
		waitFor("then the second", () -> "play-v2".equals(screen.activity.getCurrentVideo().wid) && screen.playView().isPlaying());
	}

	/** An address that fails gives way to the video's next one; with none left the user is told. */
	@Test
	public void aFailingAddressFallsBackToTheNextOne() throws Exception {
		screen.backend.failNext("/media/video.mp4", 404);
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		assertEquals("normal", screen.sent("/media/video.mp4").get(0).param("ft"));
		assertEquals("super", screen.sent("/media/video.mp4").get(1).param("ft"));
		close();

		screen.backend.failNext("/media/video.mp4", 500);
		screen.backend.failNext("/media/video.mp4", 500);
		screen.openLink("wid=play-v3");
		Dialog error = PlayScreen.waitDialog(CommonDialog.class);
		assertFalse(screen.playView().isPlaying());
		tapDialogButton(error, "再试试");
		screen.waitPlaying();
	}

	/**
	 * On mobile data: "stop" plays nothing and leaves; the user's setting plays at once; leaving
	 * Wi-Fi while a video plays pauses it and asks again. A video in the cache plays from its file
	 * without asking.
	 */
	@Test
	public void mobileDataGuardAndOfflineFirst() throws Exception {
		HomeScreen.network(ConnectivityManager.TYPE_MOBILE, true);
		screen.openLink("wid=play-v2");
		tapDialogButton(PlayScreen.waitDialog(ConfirmDialog.class), "停止播放");
		assertTrue(screen.activity.isFinishing());
		assertTrue(screen.sent("/media/video.mp4").isEmpty());
		screen.controller.pause().stop().destroy();

		PrefUtils.putBoolean("flag_switch_mobile_play", true);
		int asked = asked();
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		assertEquals(asked, asked());
		close();

		PrefUtils.putBoolean("flag_switch_mobile_play", false);
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		screen.openLink("wid=play-v1");
		screen.waitPlaying();
		HomeScreen.network(ConnectivityManager.TYPE_MOBILE, true);
		screen.activity.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Dialog ask = PlayScreen.waitDialog(CommonDialog.class);
		assertFalse(screen.playView().isPlaying());
		tapDialogButton(ask, "继续播放");
		screen.waitPlaying();
		close();

		File cached = new File(ProxyCacheManager.getInstance().getCacheDir() + "play-v3");
		cached.getParentFile().mkdirs();
		try (InputStream in = new URL(screen.backend.baseUrl() + "media/video.mp4?wid=play-v3&ft=normal").openStream()) {
			Files.write(cached.toPath(), in.readAllBytes());
		}
		int fetched = screen.sent("/media/video.mp4").size();
		asked = asked();
		screen.openLink("wid=play-v3");
		screen.waitPlaying();
		assertEquals(asked, asked());
		assertEquals(fetched, screen.sent("/media/video.mp4").size());
	}

	/** How many times the user was asked whether to play on mobile data. */
	private static int asked() {
		return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).count();
	}

	/**
	 * A video left part way resumes there the next time; one watched to its end starts over; the
	 * history keeps one video of a playlist, the last one watched.
	 */
	@Test
	public void historyResumesWhereTheVideoWasLeft() throws Exception {
		screen.openLink("wid=play-a05");
		screen.waitPlaying();
		play(15000);
		close();
		long left = history("play-a05").msec;
		assertTrue("stopped near 15 s: " + left, left >= 15000 && left < 16000);

		screen.openLink("wid=play-a05");
		screen.waitPlaying();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("自动跳转到上次播放的位置"));
		assertTrue(screen.playView().getCurrentPosition() >= left);
		play(1000);
		waitFor("related list", () -> screen.playView().getRelativeView().getNextVideo() != null);
		play(screen.playView().getDuration());
		waitFor("the next video", () -> "play-a06".equals(screen.activity.getCurrentVideo().wid));
		close();
		assertEquals(-1, history("play-a05").msec);

		ShadowToast.reset();
		screen.openLink("wid=play-a05");
		screen.waitPlaying();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(screen.playView().getCurrentPosition() < 1000);
		close();

		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		close();

		screen.openLink("wid=play-v1");
		screen.waitPlaying();
		waitFor("history of the playlist", () -> history("play-v2") == null);
		assertEquals("play-v1", history("play-v1").wid);
	}
}
