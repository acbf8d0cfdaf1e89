package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.Reply;
import backend.Request;
import unnamed.ApkInstaller;
import unnamed.CardUtils;
import unnamed.DaoManager;
import unnamed.FavoriteHelper;
import unnamed.HistorySyncManager;
import unnamed.KeepVideoHelper;
import unnamed.PrefUtils;
import unnamed.RootPathHelper;
import unnamed.UserInfoUtils;
import unnamed.WatchHistory;

/**
 * History, favourites and downloads, opened from the main screen's kept card, with what the play
 * screen records; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		backend = Backend.startForApp();
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
		PlayScreen.storageVolume();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void historyShowsWatchedVideosPlaysAndDeletes() {
		signIn();
		watch("lib-v3");
		waitFor(() -> sent("/v4/user/syncPlayHistory.json") != null);
		// What the server keeps comes back even when the device lost its copy.
		DaoManager.getDao(HisVideoDao.class).deleteAll();

		HistoryActivity history = openFromKeptCard(R.id.layout_history, HistoryActivity.class);
		waitFor(() -> history.adapter.getDataCount() == 1);
		CardContent.Card card = history.adapter.getItems().get(0);
		assertEquals("拔萝卜", card.video.title);
		assertNotNull(DaoManager.getDao(HisVideoDao.class).load("lib-v3"));
		assertEquals("lib-v3", ((Video) tap(history, 0).getSerializableExtra("extra_video")).wid);

		history.titleBar3.action3Text.performClick();
		cardView(history, 0).performClick();
		history.titleBar3.action2Text.performClick();
		waitFor(() -> count("/v4/user/syncPlayHistory.json") == 2 && count("/v4/user/getPlayHistory.json") == 2
				&& history.adapter.getDataCount() == 0);
		assertEquals("lib-v3", last("/v4/user/syncPlayHistory.json").param("deleteVideoArray"));
		assertNull(DaoManager.getDao(HisVideoDao.class).load("lib-v3"));
		assertFalse(history.editMode);
	}

	@Test
	public void favouritesShowFavouredVideosPlaysAndDeletes() {
		signIn();
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		Video video = new Video("lib-v4");
		FavoriteHelper.favorVideo(player, video, "pplay", false, null);
		waitFor(() -> video.saved);
		// A video favoured in its playlist shows as the playlist.
		Video inPlaylist = new Video("lib-v1");
		inPlaylist.playlist = "lib-p1";
		FavoriteHelper.favorVideo(player, inPlaylist, "pplay", false, null);
		waitFor(() -> inPlaylist.saved);

		FavoriteActivity favourites = openFromKeptCard(R.id.layout_favor, FavoriteActivity.class);
		waitFor(() -> favourites.adapter.getDataCount() == 2);
		assertEquals("小熊儿歌", favourites.adapter.getItems().get(0).playlist.name);
		assertEquals("两只老虎", favourites.adapter.getItems().get(1).video.title);
		assertEquals("lib-v4", ((Video) tap(favourites, 1).getSerializableExtra("extra_video")).wid);

		favourites.titleBar3.action3Text.performClick();
		favourites.titleBar3.action1Text.performClick();
		favourites.titleBar3.action2Text.performClick();
		waitFor(() -> count("/v4/user/getCollect.json") == 2 && favourites.adapter.getDataCount() == 0);
		assertEquals(new java.util.HashSet<>(Arrays.asList("lib-p1", "lib-v4")),
				new java.util.HashSet<>(Arrays.asList(last("/v4/user/delMakeQudanVideo.json").param("wid").split(","))));
	}

	@Test
	public void downloadsShowProgressPlayOfflineAndDelete() {
		byte[] file = new byte[64 * 1024];
		backend.route("/dl/lib-v5.mp4", request -> new Reply(200, "video/mp4", file));
		Video video = new Video("lib-v5");
		video.title = "认识颜色";
		video.setDownloadUrlStr("[{\"url\":\"" + backend.baseUrl() + "dl/lib-v5.mp4\"}]");
		KeepVideoHelper.keepVideo(Robolectric.buildActivity(Activity.class).setup().get(), video, "pplay", null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

		DownloadActivity downloads = openFromKeptCard(R.id.layout_download, DownloadActivity.class);
		assertEquals(1, downloads.adapter.getDataCount());
		TextView size = (TextView) cardView(downloads, 0).findViewById(R.id.tv_video_size);
		assertFalse("已缓存1集".contentEquals(size.getText()));
		Robolectric.buildService(KeepDownloadService.class, service).create().startCommand(0, 1);
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		waitFor(() -> dao.load("lib-v5").downloadStatus == 3);
		// The list follows the download through the progress handler, without a reload.
		waitFor(() -> "已缓存1集".contentEquals(((TextView) cardView(downloads, 0).findViewById(R.id.tv_video_size)).getText()));
		assertEquals(file.length, CardUtils.getCacheSize());
		assertTrue(CardUtils.getTotalStorage() > 0);

		Intent play = tap(downloads, 0);
		assertTrue(play.getSerializableExtra("extra_video") instanceof KeepVideo);

		downloads.titleBar3.action3Text.performClick();
		cardView(downloads, 0).performClick();
		downloads.titleBar3.action2Text.performClick();
		waitFor(() -> dao.load("lib-v5") == null && downloads.adapter.getDataCount() == 0);
		assertFalse(ApkInstaller.getLocalFile("lib-v5").exists());
		assertEquals(0, CardUtils.getCacheSize());
	}

	@Test
	public void unsyncedLocalHistoryComesBeforeTheServersUntilSynced() {
		signIn();
		watch("lib-v4");
		waitFor(() -> sent("/v4/user/syncPlayHistory.json") != null);
		// lib-v5 was watched before signing in, and the sync after sign-in failed: the device keeps
		// the records the server lacks.
		watchLocally("lib-v5", null);
		backend.failNext("/v4/user/syncPlayHistory.json", 500);
		HistorySyncManager.getInstance().startSync(null);
		waitFor(() -> PrefUtils.getString("flag_uid_unsync_his_data", "").contains("lib-v5"));
		assertFalse(PrefUtils.getBoolean("flag_sync_history_data_status", true));
		DaoManager.getDao(HisVideoDao.class).deleteAll();

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		waitFor(() -> history.adapter.getDataCount() == 2);
		assertEquals(Arrays.asList("lib-v5", "lib-v4"), wids(history.adapter.getItems()));
		assertNotNull(DaoManager.getDao(HisVideoDao.class).load("lib-v5"));

		// Once synced, the list is what the server has.
		PrefUtils.putBoolean("flag_sync_history_data_status", true);
		history.onRefresh();
		waitFor(() -> count("/v4/user/getPlayHistory.json") == 2 && history.adapter.getDataCount() == 1);
		assertEquals(Arrays.asList("lib-v4"), wids(history.adapter.getItems()));

		// When the server fails, the device's own history is shown.
		watchLocally("lib-v3", null);
		backend.failNext("/v4/user/getPlayHistory.json", 500);
		history.onRefresh();
		waitFor(() -> count("/v4/user/getPlayHistory.json") == 3 && history.adapter.getDataCount() == 2);
		assertEquals(Arrays.asList("lib-v3", "lib-v4"), wids(history.adapter.getItems()));
	}

	@Test
	public void deletingHistoryRemovesTheSelectedCardsOnly() {
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
		PlayList playList = new PlayList();
		playList.id = "lib-p1";
		playList.name = "小熊儿歌";
		DaoManager.getDao(PlaylistDao.class).saveEntity(playList);
		watchLocally("lib-v1", "lib-p1");
		watchLocally("lib-v2", "lib-p1");
		watchLocally("lib-v3", null);

		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertEquals(2, history.adapter.getDataCount());
		// Select all and back.
		history.titleBar3.action3Text.performClick();
		history.titleBar3.action1Text.performClick();
		assertEquals(2, history.selectedCards.size());
		assertEquals(history.getString(R.string.all_no_select), history.titleBar3.action1Text.getText().toString());
		history.titleBar3.action1Text.performClick();
		assertTrue(history.selectedCards.isEmpty());

		// A playlist card stands for all its watched videos.
		int bodan = "bodan".equals(history.adapter.getItems().get(0).ct) ? 0 : 1;
		cardView(history, bodan).performClick();
		history.titleBar3.action2Text.performClick();
		HisVideoDao dao = DaoManager.getDao(HisVideoDao.class);
		assertNull(dao.load("lib-v1"));
		assertNull(dao.load("lib-v2"));
		assertNotNull(dao.load("lib-v3"));
		assertEquals(Arrays.asList("lib-v3"), wids(history.adapter.getItems()));
		assertTrue(history.editMode);
		// Signed out, nothing goes to the server.
		assertNull(sent("/v4/user/syncPlayHistory.json"));
		assertNull(sent("/v4/user/getPlayHistory.json"));
	}

	@Test
	public void downloadedFilesAreCheckedWhenKeptAndRemovedWhenDeleted() throws Exception {
		PlayList playList = new PlayList();
		playList.id = "lib-p1";
		playList.name = "小熊儿歌";
		DaoManager.getDao(PlaylistDao.class).saveEntity(playList);
		// The play screen settles the storage root when it opens; lib-v1's file is already there,
		// lib-v2's is empty.
		RootPathHelper.resolveRootPathOnStartup();
		writeFile("lib-v1", 1000);
		writeFile("lib-v2", 0);
		List<Video> videos = new ArrayList<>();
		for (String wid : new String[] {"lib-v1", "lib-v2"}) {
			Video video = new Video(wid);
			video.bodanId = "lib-p1";
			videos.add(video);
		}
		videos.add(new Video("lib-v3"));
		KeepVideoHelper.keepVideos(Robolectric.buildActivity(Activity.class).setup().get(), null, videos, "pplay");
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		assertEquals(3, dao.loadAll().size());
		assertEquals(3, dao.load("lib-v1").downloadStatus);
		assertEquals(0, dao.load("lib-v2").downloadStatus);

		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		assertEquals(2, downloads.adapter.getDataCount());
		int bodan = "bodan".equals(downloads.adapter.getItems().get(0).ct) ? 0 : 1;
		downloads.titleBar3.action3Text.performClick();
		cardView(downloads, bodan).performClick();
		downloads.titleBar3.action2Text.performClick();
		waitFor(() -> dao.load("lib-v1") == null && downloads.adapter.getDataCount() == 1);
		assertNull(dao.load("lib-v2"));
		assertNotNull(dao.load("lib-v3"));
		assertFalse(ApkInstaller.getLocalFile("lib-v1").exists());
		assertFalse(ApkInstaller.getLocalFile("lib-v2").exists());
		// Not everything was selected, so the screen stays in edit mode.
		assertTrue(downloads.editMode);
	}

	@Test
	public void favouritesLoadTheNextPageFromLastPos() {
		signIn();
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		List<Video> videos = new ArrayList<>();
		for (int i = 0; i < 31; i++) {
			Video video = new Video("fav-" + i);
			videos.add(video);
			FavoriteHelper.favorVideo(player, video, "pplay", false, null);
		}
		waitFor(() -> videos.stream().allMatch(v -> v.saved));

		FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		waitFor(() -> favourites.adapter.getDataCount() == 30);
		assertEquals("0", last("/v4/user/getCollect.json").param("start"));
		// A failed next page leaves the list as it is; the next try asks for the same page.
		backend.failNext("/v4/user/getCollect.json", 500);
		favourites.recyclerView.beginLoadMore();
		waitFor(() -> count("/v4/user/getCollect.json") == 2);
		settle();
		assertEquals(30, favourites.adapter.getDataCount());
		favourites.recyclerView.beginLoadMore();
		waitFor(() -> favourites.adapter.getDataCount() == 31);
		assertEquals("30", last("/v4/user/getCollect.json").param("start"));
		// That was the last page: the list asks for no more.
		favourites.recyclerView.beginLoadMore();
		settle();
		assertEquals(3, count("/v4/user/getCollect.json"));
	}

	private static void signIn() {
		UserInfo user = new UserInfo();
		user.uid = "u-lib";
		user.source = UserInfo.USER_TYPE_QQ;
		user.profile = "general_child";
		Session.getInstance().login(user);
	}

	/** As the play screen records a watched video: stored, then synced when signed in. */
	private static void watch(String wid) {
		new WatchHistory().save(watchLocally(wid, null));
	}

	private static HisVideo watchLocally(String wid, String bodanId) {
		HisVideo hv = new HisVideo(new Video(wid));
		hv.title = wid;
		hv.bodanId = bodanId;
		hv.msec = 3000;
		DaoManager.getDao(HisVideoDao.class).saveEntity(hv);
		return hv;
	}

	private static void writeFile(String wid, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(ApkInstaller.getFilePath(wid))) {
			out.write(new byte[size]);
		}
	}

	/** Opens the main screen and taps the tile of its kept card. */
	private <T extends Activity> T openFromKeptCard(int tile, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getHomeFragment() != null && main.getHomeFragment().isViewCreated());
		HomeRecAdapter adapter = HomeScreen.adapter(main.getHomeFragment());
		waitFor(() -> adapter.getKeptTopicView() != null);
		adapter.getKeptTopicView().findViewById(tile).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Taps a card outside edit mode: the play screen it starts. */
	private static Intent tap(Activity activity, int position) {
		cardView((BaseKeptActivity) activity, position).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		return play;
	}

	private static View cardView(BaseKeptActivity activity, int position) {
		RecyclerView list = activity.recyclerView.getRecyclerView();
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 480);
		return list.findViewHolderForAdapterPosition(activity.adapter.getHeaderCount() + position).itemView;
	}

	private static List<String> wids(List<CardContent.Card> cards) {
		List<String> wids = new ArrayList<>();
		for (CardContent.Card card : cards) {
			wids.add(card.video.wid);
		}
		return wids;
	}

	private Request sent(String path) {
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				return r;
			}
		}
		return null;
	}

	private Request last(String path) {
		Request last = null;
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				last = r;
			}
		}
		return last;
	}

	private int count(String path) {
		int n = 0;
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				n++;
			}
		}
		return n;
	}

	/** Gives answers on their way time to arrive. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
