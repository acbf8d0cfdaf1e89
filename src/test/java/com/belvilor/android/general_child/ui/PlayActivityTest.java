package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.player.playview.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Reply;
import backend.Request;
import unnamed.DaoManager;
import unnamed.UserInfoUtils;

/**
 * A video opened from a list plays through the whole chain (PlayActivity, PlayerHelper, PlayView,
 * the ijk view), its history is kept, and at its end the next video of the related list plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.startForApp();
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		backend.route("/media/w1.mp4", request -> new Reply(200, "video/mp4", mp4(3000)));
		backend.route("/media/w2.mp4", request -> new Reply(200, "video/mp4", mp4(5000)));
		backend.route("/v4/recomm_ch/vrvCards.json", request -> {
			Map<String, Object> content = new LinkedHashMap<>();
			content.put("success", true);
			content.put("last_pos", -1);
			content.put("start_pos", 0);
			List<Object> cards = new ArrayList<>();
			cards.add(card("w1", "小熊跳舞"));
			cards.add(card("w2", "小猫钓鱼"));
			content.put("cards", cards);
			return Reply.json(content);
		});
		backend.route("/edu/play/getPlayInfo.json", request -> Reply.json(success()));
		backend.route("/live/toy/reportWatch.json", request -> Reply.json(success()));
		backend.route("/v4/video/getVideoInfo.json", request -> Reply.json(success()));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static Map<String, Object> success() {
		Map<String, Object> content = new LinkedHashMap<>();
		content.put("success", true);
		return content;
	}

	private Map<String, Object> videoJson(String wid, String title) {
		Map<String, Object> video = new LinkedHashMap<>();
		video.put("wid", wid);
		video.put("title", title);
		List<Object> urls = new ArrayList<>();
		Map<String, Object> url = new LinkedHashMap<>();
		url.put("url", backend.baseUrl() + "media/" + wid + ".mp4?src=test");
		urls.add(url);
		video.put("urls", urls);
		return video;
	}

	private Map<String, Object> card(String wid, String title) {
		Map<String, Object> card = new LinkedHashMap<>();
		card.put("ct", "v");
		card.put("video", videoJson(wid, title));
		return card;
	}

	/** The smallest MP4 the player reads: ftyp, then moov with an mvhd of the given length. */
	static byte[] mp4(int durationMs) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(16);
		out.writeBytes("ftypisom");
		out.writeInt(0);
		out.writeInt(8 + 8 + 20);
		out.writeBytes("moov");
		out.writeInt(8 + 20);
		out.writeBytes("mvhd");
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(1000);
		out.writeInt(durationMs);
		return bytes.toByteArray();
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(what, condition.getAsBoolean());
	}

	@Test
	public void videoPlaysAndTheNextOneFollows() throws Exception {
		Video video = new Video("w1");
		video.title = "小熊跳舞";
		video.setPlayUrls("[{\"url\":\"" + backend.baseUrl() + "media/w1.mp4?src=test\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra("extra_video", video);
		intent.putExtra("refer", "ptest");

		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity activity = controller.get();
		assertNotNull(activity.playerHelper);
		PlayView playView = activity.playerHelper.getPlayView();

		waitFor("w1 plays", () -> playView.isPlaying());
		assertEquals("w1", playView.getCurrentVideo().wid);
		assertEquals("ptest", activity.playerHelper.getCurrentUrl());
		HisVideo history = DaoManager.getDao(HisVideoDao.class).load("w1");
		assertNotNull(history);
		assertEquals(3000, playView.getDuration());

		// The related list is asked for a second after the start.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		waitFor("cards loaded", () -> backend.received().stream()
				.anyMatch(r -> r.path.equals("/v4/recomm_ch/vrvCards.json")));
		Request cards = backend.received().stream()
				.filter(r -> r.path.equals("/v4/recomm_ch/vrvCards.json")).findFirst().get();
		assertEquals("w1", cards.param("wid"));
		waitFor("list shown", () -> playView.getRelativeView().getNextVideo() != null);

		// The video runs to its end, and the next card's video starts.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitFor("w2 plays", () -> activity.getCurrentVideo() != null && "w2".equals(activity.getCurrentVideo().wid)
				&& playView.isPlaying());
		assertEquals("w2", playView.getCurrentVideo().wid);
		assertEquals(5000, playView.getDuration());
		assertNotNull(DaoManager.getDao(HisVideoDao.class).load("w2"));

		// Pausing the screen pauses the video; coming back goes on from there.
		controller.pause();
		assertTrue(!playView.isPlaying());
		controller.resume();
		waitFor("w2 resumes", () -> playView.isPlaying());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
