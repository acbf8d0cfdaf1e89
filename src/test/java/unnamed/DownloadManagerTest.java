package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Reply;

/**
 * Kept videos are fetched into the download folder one after the other, trying the next address
 * when one fails, and their records end up finished.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private Backend backend;
	private final byte[] fileA = new byte[200 * 1024];
	private final byte[] fileB = new byte[50 * 1024];

	@Before
	public void setUp() throws Exception {
		backend = Backend.startForApp();
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Arrays.fill(fileA, (byte) 7);
		Arrays.fill(fileB, (byte) 9);
		backend.route("/dl/a.mp4", request -> new Reply(200, "video/mp4", fileA));
		backend.route("/dl/b.mp4", request -> new Reply(200, "video/mp4", fileB));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private KeepVideo keep(String wid, String downloadUrls, long favtime) {
		Video video = new Video(wid);
		video.title = wid;
		video.setDownloadUrlStr(downloadUrls);
		KeepVideo keepVideo = new KeepVideo(video);
		keepVideo.keepDownload = 2;
		keepVideo.favtime = favtime;
		DaoManager.getDao(KeepVideoDao.class).insert(keepVideo);
		return keepVideo;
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
	public void keptVideosAreDownloadedInTurn() throws Exception {
		String base = backend.baseUrl();
		KeepVideo first = keep("d1", "[{\"url\":\"" + base + "dl/missing.mp4?x=1\"},{\"url\":\"" + base + "dl/a.mp4?x=1\"}]", 100);
		keep("d2", "[{\"url\":\"" + base + "dl/b.mp4?x=1\"}]", 50);
		final List<Integer> messages = new ArrayList<>();
		DownloadManager.getInstance().setProgressHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		});

		DownloadManager.getInstance().addTask(first);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepDownloadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(KeepDownloadService.class, started).create().startCommand(0, 1);

		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		waitFor("both finished", () -> dao.load("d1").downloadStatus == 3 && dao.load("d2").downloadStatus == 3);
		assertTrue(ApkInstaller.isDownloaded("d1"));
		assertEquals(fileA.length, ApkInstaller.getLocalFile("d1").length());
		assertEquals(fileB.length, ApkInstaller.getLocalFile("d2").length());
		assertEquals(fileA.length, dao.load("d1").fileSize);
		assertFalse(new File(ApkInstaller.getDownloadingDir(), "d1.part").exists());
		waitFor("progress reported", () -> messages.contains(DownloadManager.MSG_START)
				&& messages.contains(DownloadManager.MSG_PROGRESS) && messages.contains(DownloadManager.MSG_STATUS));
		DownloadManager.getInstance().setProgressHandler(null);
	}

	@Test
	public void pausedVideosStayOutOfTheQueue() throws Exception {
		KeepVideo paused = keep("d3", "[{\"url\":\"" + backend.baseUrl() + "dl/b.mp4?x=1\"}]", 10);
		paused.downloadStatus = 2;
		DaoManager.getDao(KeepVideoDao.class).update(paused);
		DownloadManager.getInstance().startAll();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(KeepDownloadService.class, started).create().startCommand(0, 1);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ApkInstaller.isDownloaded("d3"));
		assertEquals(2, DaoManager.getDao(KeepVideoDao.class).load("d3").downloadStatus);
	}
}
