package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.PlayScreen.play;
import static com.belvilor.android.general_child.ui.PlayScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.game.model.XiaowaAudio;
import com.belvilor.android.general_child.player.mc.DlnaController;
import com.belvilor.android.general_child.player.view.PlayerRelativeView;
import com.belvilor.android.general_child.ui.card.CardPlayVideoView;
import com.belvilor.android.general_child.ui.widget.verticalrefresh.VerticalRefreshLayout;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Stream;

import backend.Request;
import tv.TvRenderer;
import unnamed.ApkInstaller;
import unnamed.CommonDialog;
import unnamed.ConfirmDialog;
import unnamed.DaoManager;
import unnamed.DlnaManager;
import unnamed.PrefUtils;
import unnamed.UserInfoUtils;

/**
 * The jobs of the play screen, each from where the user starts it: a card of the main screen or a
 * waquchild:// link, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

	private PlayScreen screen;

	@Before
	public void setUp() throws Exception {
		screen = PlayScreen.start();
	}

	@After
	public void tearDown() throws Exception {
		screen.stop();
	}

	static void signIn() {
		UserInfo user = UserInfoUtils.createDefaultUser();
		user.uid = "u-play";
		user.source = "01";
		Session.getInstance().login(user);
	}

	static HisVideo history(String wid) {
		return DaoManager.getDao(HisVideoDao.class).load(wid);
	}

	private void tap(int id) {
		View view = screen.activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Taps the view of the dialog that shows text. */
	static void tapDialogButton(Dialog dialog, String text) {
		View button = withText(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private PlayerRelativeView related() {
		return screen.playView().getRelativeView();
	}

	private RecyclerView relatedList() {
		return ((WqRecyclerView) related().findViewById(R.id.list_view)).getRecyclerView();
	}

	/** Taps the card of the related list at data position index. */
	private void tapRelated(int index) throws InterruptedException {
		RecyclerView list = relatedList();
		int position = index + ((HomeRecAdapter) list.getAdapter()).getHeaderCount();
		list.scrollToPosition(position);
		waitFor("card " + index + " shown", () -> list.findViewHolderForAdapterPosition(position) != null);
		PlayScreen.find(list.findViewHolderForAdapterPosition(position).itemView, CardPlayVideoView.class)
				.findViewById(R.id.cv_card_view).performClick();
	}

	private int relatedCount() {
		return ((HomeRecAdapter) relatedList().getAdapter()).getDataCount();
	}

	private void waitRelated() throws InterruptedException {
		play(1000);
		waitFor("related list", () -> related().getNextVideo() != null);
	}

	/**
	 * A home card plays its video and lists the videos that go with it; at its end the next one
	 * plays, and the history is kept and synced.
	 */
	@Test
	public void homeCardPlaysItsVideoThenTheNextOne() throws Exception {
		signIn();
		PlayActivity play = screen.tapHomeCard(screen.main(), false);
		String first = screen.waitPlaying();
		assertEquals(play.getCurrentVideo().wid, first);
		assertNotNull(history(first));

		waitRelated();
		assertEquals(first, screen.sent("/v4/recomm_ch/vrvCards.json").get(0).param("wid"));
		Video next = related().getNextVideo();
		long duration = screen.playView().getDuration();
		assertTrue(duration > 0);

		play(duration + 100);
		waitFor("the next video plays", () -> next.wid.equals(play.getCurrentVideo().wid) && screen.playView().isPlaying());
		// The finished video is synced as watched to its end (-1); the history keeps one video per
		// playlist, the newest.
		waitFor("history synced", () -> screen.sent("/v4/user/syncPlayHistory.json").stream()
				.anyMatch(r -> r.param("videoArray").startsWith(first + ":") && r.param("videoArray").contains(":-1:")));
		assertNotNull(history(next.wid));
		Request watch = screen.sent("/live/toy/reportWatch.json").get(0);
		assertEquals(first, watch.param("wid"));
		assertTrue(Long.parseLong(watch.param("time")) > 0);

		tap(R.id.iv_player_back);
		assertTrue(play.isFinishing());
	}

	/** A link with a wid loads the video's info and plays it; back leaves for the launch screen. */
	@Test
	public void linkPlaysTheVideoOfItsId() throws Exception {
		PlayActivity play = screen.openLink("wid=play-v2&qdid=play-p1");
		assertEquals("play-v2", screen.waitPlaying());
		assertEquals("play-p1", screen.sent("/v4/video/getVideoInfo.json").get(0).param("qdid"));
		assertEquals("play-p1", play.getCurrentVideo().playlist);
		play.onBackPressed();
		assertTrue(play.isFinishing());
		Intent next = shadowOf(play).getNextStartedActivity();
		assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
		screen.controller.pause().stop().destroy();

		// A wid the server does not know: try again, or look at something else.
		play = screen.openLink("wid=no-such-video");
		tapDialogButton(PlayScreen.waitDialog(ConfirmDialog.class), "再试试");
		waitFor("asked again", () -> screen.sent("/v4/video/getVideoInfo.json").stream()
				.filter(r -> "no-such-video".equals(r.param("video"))).count() == 2);
		tapDialogButton(PlayScreen.waitDialog(ConfirmDialog.class), "看别的");
		assertTrue(play.isFinishing());
	}

	/** A playlist card plays the playlist's first video, records it as watched, then its next one. */
	@Test
	public void playlistCardPlaysItsVideosInTurn() throws Exception {
		PlayActivity play = screen.tapHomeCard(screen.main(), true);
		String id = play.getPlayList().id;
		play(1000);
		String first = screen.waitPlaying();
		Request cards = screen.sent("/v4/recomm_ch/vrvCards.json").get(0);
		assertEquals(id, cards.param("qdid"));
		waitFor("watch recorded", () -> !screen.sent("/v4/qudan/recordWatchWid.json").isEmpty());
		Request record = screen.sent("/v4/qudan/recordWatchWid.json").get(0);
		assertEquals(id, record.param("qdid"));
		assertEquals(first, record.param("wid"));

		Video next = related().getNextVideo();
		play(screen.playView().getDuration() + 100);
		waitFor("the playlist's next video", () -> next.wid.equals(play.getCurrentVideo().wid) && screen.playView().isPlaying());
		assertEquals(id, play.getCurrentVideo().playlist);
	}

	/**
	 * The related list opens on the page that holds the video, pages on as it is scrolled and back
	 * as it is pulled down; a tap on a card plays that video.
	 */
	@Test
	public void relatedListPagesAndACardTapPlaysIt() throws Exception {
		screen.openLink("wid=play-a01");
		screen.waitPlaying();
		waitRelated();
		assertEquals(20, relatedCount());
		relatedList().scrollBy(0, 100000);
		waitFor("next page", () -> relatedCount() == 24);
		assertEquals("20", screen.sent("/v4/recomm_ch/vrvCards.json").get(1).param("start"));
		tapRelated(21);
		waitFor("the tapped video plays", () -> "play-a22".equals(screen.activity.getCurrentVideo().wid)
				&& screen.playView().isPlaying());
		assertEquals("play-a23", related().getNextVideo().wid);
		screen.controller.pause().stop().destroy();

		screen.openLink("wid=play-a22");
		screen.waitPlaying();
		waitRelated();
		assertEquals(4, relatedCount());
		((VerticalRefreshLayout) related().findViewById(R.id.refresh_view)).startRefresh();
		waitFor("previous page", () -> relatedCount() == 24);
		Request previous = last(screen.sent("/v4/recomm_ch/vrvCards.json"));
		assertEquals("true", previous.param("prePage"));
		assertEquals("20", previous.param("start"));
		assertEquals("play-a01", ((HomeRecAdapter) relatedList().getAdapter()).getItem(0).video.wid);
	}

	/** With loop on, a video that ends plays again. */
	@Test
	public void loopPlaysTheVideoAgain() throws Exception {
		screen.openLink("wid=play-v3");
		screen.waitPlaying();
		tap(R.id.iv_player_setting);
		tap(R.id.tv_player_loop);
		assertTrue(screen.playView().loopMode);
		long duration = screen.playView().getDuration();
		int opened = screen.sent("/media/video.mp4").size();

		play(duration + 100);
		waitFor("played again", () -> screen.sent("/media/video.mp4").size() > opened && screen.playView().isPlaying());
		assertEquals("play-v3", screen.activity.getCurrentVideo().wid);
		assertTrue(screen.playView().getCurrentPosition() < duration / 2);
	}

	/** The pause button pauses and resumes; the seek bar moves the video; leaving the screen pauses it. */
	@Test
	public void pauseResumeAndSeek() throws Exception {
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		View pause = screen.playView().getPlayLayout().getPauseButton();
		pause.performClick();
		assertFalse(screen.playView().isPlaying());
		play(5000);
		pause.performClick();
		assertTrue(screen.playView().isPlaying());

		SeekBar bar = screen.playView().getPlayLayout().getSeekBar();
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(bar.getMax() / 2);
		drag.onProgressChanged(bar, bar.getMax() / 2, true);
		drag.onStopTrackingTouch(bar);
		long half = screen.playView().getDuration() / 2;
		assertTrue(Math.abs(screen.playView().getCurrentPosition() - half) < 1000);

		screen.controller.pause();
		assertFalse(screen.playView().isPlaying());
		screen.controller.resume();
		waitFor("resumes", () -> screen.playView().isPlaying());
		assertTrue(screen.playView().getCurrentPosition() >= half - 1000);
	}

	/** The volume keys and the volume bar set the music volume; the brightness bar the screen's. */
	@Test
	public void volumeAndBrightness() throws Exception {
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SeekBar volume = (SeekBar) screen.activity.findViewById(R.id.seekbar_volume_vertical);
		assertEquals((int) (6f / max * 100) + 10, volume.getProgress());

		tap(R.id.iv_sound_switch);
		assertEquals(View.VISIBLE, volume.getVisibility());
		volume.setProgress(10 + 50);
		assertEquals((int) (0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		tap(R.id.iv_player_setting);
		SeekBar light = (SeekBar) screen.activity.findViewById(R.id.bar_light_setting);
		light.setProgress(80);
		assertEquals(0.8f, screen.activity.getWindow().getAttributes().screenBrightness, 0.001f);
		light.setProgress(30);
		assertEquals(0.3f, screen.activity.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/** The resolution list switches to high resolution, which plays on from where the video was. */
	@Test
	public void resolutionSwitchPlaysOnInHighResolution() throws Exception {
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		assertEquals("normal", last(screen.sent("/media/video.mp4")).param("ft"));
		play(8000);
		tap(R.id.tv_video_resolu);
		assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.switch_resolu_layout).getVisibility());
		tap(R.id.tv_super_resolu);
		screen.waitPlaying();
		assertEquals("super", last(screen.sent("/media/video.mp4")).param("ft"));
		assertEquals("super", screen.playView().getVideoController().getResolution());
		assertTrue(screen.playView().getCurrentPosition() >= 8000);
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/**
	 * The download panel keeps the listed videos and the app downloads them; once downloaded, a
	 * video plays from its file with no network.
	 */
	@Test
	public void downloadsPlayOffline() throws Exception {
		PlayScreen.storageVolume();
		screen.openLink("wid=play-v1&qdid=play-p1");
		screen.waitPlaying();
		waitRelated();
		tap(R.id.iv_download_iv);
		waitFor("download list", () -> screen.sent("/v4/recomm_ch/vrvCards.json").size() == 2
				&& screen.activity.getDownloadView().adapter.getDataCount() == 3);
		screen.activity.findViewById(R.id.tv_all_download).performClick();
		tapDialogButton(PlayScreen.waitDialog(CommonDialog.class), "确定");
		assertEquals(3, DaoManager.getDao(KeepVideoDao.class).loadAll().size());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepDownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(KeepDownloadService.class, service).create().startCommand(0, 1);
		KeepVideoDao keep = DaoManager.getDao(KeepVideoDao.class);
		waitFor("downloaded", () -> keep.loadAll().stream().allMatch(k -> k.downloadStatus == 3));
		KeepVideo v3 = keep.load("play-v3");
		assertEquals(ApkInstaller.getLocalFile("play-v3").length(), v3.fileSize);

		HomeScreen.network(ConnectivityManager.TYPE_WIFI, false);
		int fetched = screen.sent("/media/video.mp4").size();
		tapRelated(2);
		waitFor("plays offline", () -> "play-v3".equals(screen.activity.getCurrentVideo().wid) && screen.playView().isPlaying());
		assertEquals(fetched, screen.sent("/media/video.mp4").size());
	}

	/** The setting panel favours the video and, tapped again, takes it out of the favourites. */
	@Test
	public void favourAndUnfavour() throws Exception {
		signIn();
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		tap(R.id.iv_player_setting);
		tap(R.id.tv_favor);
		waitFor("favoured", () -> screen.activity.getCurrentVideo().saved);
		assertTrue(screen.sent("/v4/user/mutiSaveVideo2Qudan.json").get(0).param("videoArray").startsWith("play-v2:"));
		assertEquals(screen.activity.getString(R.string.action_un_favor),
				((TextView) screen.activity.findViewById(R.id.tv_favor)).getText().toString());

		tap(R.id.tv_favor);
		waitFor("unfavoured", () -> !screen.activity.getCurrentVideo().saved);
		assertEquals("play-v2", screen.sent("/v4/user/delMakeQudanVideo.json").get(0).param("wid"));
	}

	/** The lock ignores back and touches until a long press on the lock button opens it. */
	@Test
	public void screenLock() throws Exception {
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		tap(R.id.iv_player_setting);
		tap(R.id.tv_lock);
		View lock = screen.activity.findViewById(R.id.tv_video_lock);
		assertEquals(View.VISIBLE, lock.getVisibility());
		screen.activity.onBackPressed();
		assertFalse(screen.activity.isFinishing());
		assertTrue(screen.playView().isPlaying());

		lock.performLongClick();
		assertEquals(View.GONE, lock.getVisibility());
		screen.activity.onBackPressed();
		assertTrue(screen.activity.isFinishing());
	}

	/**
	 * The video's question comes after its display time and opens from the panel; the toy of a
	 * video comes after its time, asks by voice, and a "yes" puts it in the cart.
	 */
	@Test
	public void questionAndToyDuringPlay() throws Exception {
		PlayActivity play = screen.openLink("wid=play-v1");
		screen.waitPlaying();
		waitFor("play info", () -> !screen.sent("/edu/play/getPlayInfo.json").isEmpty());
		waitFor("question audio cached", () -> Stream.of("title", "right", "wrong").allMatch(part -> {
			XiaowaAudio audio = new XiaowaAudio();
			audio.downloadUrl = screen.backend.baseUrl() + "media/audio.mp3?id=play-q1-" + part;
			return audio.isAudioCached();
		}));
		play(10000);
		tap(R.id.img_question_panel);
		assertFalse("paused for the question", screen.playView().isPlaying());
		play.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
		screen.controller.pause().stop().destroy();

		String wid = toyVideo();
		play = screen.openLink("wid=" + wid);
		screen.waitPlaying();
		View toy = play.findViewById(R.id.iv_recommend_toy);
		waitFor("toy shown", () -> toy.getVisibility() == View.VISIBLE);
		toy.performClick();
		assertEquals(ProductDetailWebViewActivity.class.getName(),
				shadowOf(play).getNextStartedActivity().getComponent().getClassName());

		EventManagerFactory.hear("想要");
		play(20000);
		waitFor("asked by voice", () -> screen.activity.speechAssistant != null && screen.activity.speechAssistant.isShowing());
		long end = System.currentTimeMillis() + 15000;
		while (screen.sent("/live/toy/addShopcartPPlays.json").isEmpty() && System.currentTimeMillis() < end) {
			play(100);
			Thread.sleep(10);
		}
		Request add = screen.sent("/live/toy/addShopcartPPlays.json").get(0);
		assertEquals(wid, add.param("wid"));
		assertNotNull(add.param("pid"));
	}

	/** A video the shop's catalog shows with one of its toys. */
	private String toyVideo() {
		for (JsonElement e : screen.backend.catalog().array("shopProducts")) {
			JsonObject product = e.getAsJsonObject();
			if (product.has("videos") && product.get("productStatus").getAsInt() == 1) {
				return product.getAsJsonArray("videos").get(0).getAsJsonObject().get("wid").getAsString();
			}
		}
		throw new AssertionError("no toy video in the catalog");
	}

	/** The voice button pauses the video and opens the speech dialog; what is said is searched. */
	@Test
	public void voiceSearchFromThePlayer() throws Exception {
		screen.openLink("wid=play-v2");
		screen.waitPlaying();
		EventManagerFactory.hear("我想看小猪");
		tap(R.id.iv_speech_assistant);
		assertFalse(screen.playView().isPlaying());
		assertTrue(screen.activity.speechAssistant.isShowing());
		Intent search = null;
		for (long end = System.currentTimeMillis() + 15000; search == null && System.currentTimeMillis() < end; ) {
			play(100);
			Thread.sleep(10);
			search = shadowOf(screen.activity).getNextStartedActivity();
		}
		assertNotNull(search);
		assertEquals(VoiceSearchActivity.class.getName(), search.getComponent().getClassName());
	}

	/** On mobile data the video waits for the user's consent before it plays. */
	@Test
	public void mobileDataAsksBeforePlaying() throws Exception {
		HomeScreen.network(ConnectivityManager.TYPE_MOBILE, true);
		screen.openLink("wid=play-v2");
		Dialog ask = PlayScreen.waitDialog(ConfirmDialog.class);
		assertTrue(screen.sent("/media/video.mp4").isEmpty());
		tapDialogButton(ask, "继续播放");
		assertEquals("play-v2", screen.waitPlaying());
	}

	/**
	 * The TV the device search finds takes the video; its panel follows the TV's progress, pauses
	 * and seeks it; quitting the TV plays on here from the TV's point.
	 */
	@Test
	public void castToTv() throws Exception {
		TvRenderer tv = TvRenderer.start("客厅电视");
		try {
			PrefUtils.putString("url_ssdp_search", tv.searchAddress());
			screen.openLink("wid=play-v2");
			screen.waitPlaying();
			tap(R.id.iv_shoot_on_iv);
			Dialog picker = DlnaManager.getInstance().getDialog();
			assertTrue(picker.isShowing());
			ListView devices = (ListView) picker.findViewById(R.id.device_listview);
			waitFor("the TV is found", () -> devices.getAdapter().getCount() > 0);
			assertEquals("客厅电视", devices.getAdapter().getItem(0).toString());
			shadowOf(devices).performItemClick(0);

			waitFor("the TV plays", () -> "PLAYING".equals(tv.state()) && DlnaManager.isCasting);
			assertEquals(screen.playView().getCurrentVideoUrl(), tv.uri());
			assertFalse(screen.playView().isPlaying());
			assertNotNull(PlayScreen.find(screen.activity.findViewById(R.id.rlayout_dlna_tv), DlnaController.class));

			SeekBar bar = (SeekBar) screen.activity.findViewById(R.id.dlna_seek_bar);
			long end = System.currentTimeMillis() + 10000;
			while (bar.getProgress() < 1 && System.currentTimeMillis() < end) {
				play(500);
				Thread.sleep(200);
			}
			assertEquals(50, bar.getMax());
			assertTrue(bar.getProgress() >= 1);
			tap(R.id.imgbtn_pause);
			waitFor("the TV pauses", () -> "PAUSED_PLAYBACK".equals(tv.state()));
			SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
			drag.onStartTrackingTouch(bar);
			bar.setProgress(30);
			drag.onStopTrackingTouch(bar);
			waitFor("the TV seeks", () -> tv.positionMs() == 30000);

			tap(R.id.tv_quit_dlna);
			waitFor("the TV stops", () -> "STOPPED".equals(tv.state()));
			screen.waitPlaying();
			assertFalse(DlnaManager.isCasting);
			assertTrue(screen.playView().getCurrentPosition() >= 1000);
		} finally {
			DlnaManager.getInstance().currentDevice = null;
			tv.stop();
		}
	}
}
