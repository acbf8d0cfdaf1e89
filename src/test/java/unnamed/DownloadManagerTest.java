package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.ui.HomeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.PlayRoutes;

/**
 * The download queue: kept videos are fetched one after the other, newest kept first, the next
 * address tried when one fails; a paused one stays out.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.startForApp();
		HomeScreen.network(ConnectivityManager.TYPE_WIFI, true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private KeepVideo keep(String wid, long favtime, int status) {
		Video video = new Video(wid);
		video.title = wid;
		video.setPlayUrls("[{\"url\":\"" + PlayRoutes.mediaUrl(backend, wid, "super") + "\"}]");
		video.setDownloadUrlStr("[{\"url\":\"" + PlayRoutes.mediaUrl(backend, wid, "normal") + "\"}]");
		KeepVideo keepVideo = new KeepVideo(video);
		keepVideo.keepDownload = 2;
		keepVideo.favtime = favtime;
		keepVideo.downloadStatus = status;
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

	private long length(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes().length;
		}
	}

	@Test
	public void keptVideosAreDownloadedInTurnTryingTheNextAddress() throws Exception {
		keep("play-v1", 100, 0);
		keep("play-v2", 50, 0);
		keep("play-v3", 200, 2);
		backend.failNext("/media/video.mp4", 404);
		DownloadManager.getInstance().startAll();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepDownloadService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(KeepDownloadService.class, started).create().startCommand(0, 1);

		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		waitFor("both finished", () -> dao.load("play-v1").downloadStatus == 3 && dao.load("play-v2").downloadStatus == 3);
		// play-v1, kept last, went first: its normal address failed and the high one was taken.
		assertEquals(length(PlayRoutes.mediaUrl(backend, "play-v1", "super")), ApkInstaller.getLocalFile("play-v1").length());
		assertEquals(length(PlayRoutes.mediaUrl(backend, "play-v2", "normal")), dao.load("play-v2").fileSize);
		assertFalse(new File(ApkInstaller.getDownloadingDir(), "play-v1.part").exists());
		assertFalse(ApkInstaller.isDownloaded("play-v3"));
		assertEquals(2, dao.load("play-v3").downloadStatus);
	}
}
