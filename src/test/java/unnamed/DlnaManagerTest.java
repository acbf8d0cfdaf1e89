package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import tv.TvRenderer;

/**
 * The failures of a cast, against the TV stand-in: an address the TV cannot play, and no TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DlnaManagerTest {

	private TvRenderer tv;

	@Before
	public void startTv() throws Exception {
		tv = TvRenderer.start("卧室电视");
	}

	@After
	public void stopTv() {
		DlnaManager.getInstance().release();
		DlnaManager.getInstance().currentDevice = null;
		tv.stop();
	}

	static class Recorder implements DlnaManager.OnDlnaStateListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onProgress(int duration, int progress) {
			events.add("progress");
		}

		@Override
		public void onConnectFail() {
			events.add("connectFail");
		}

		@Override
		public void onConnectSuccess() {
			events.add("connected");
		}

		@Override
		public void onDisconnected() {
			events.add("disconnected");
		}

		@Override
		public void onPlayFail() {
			events.add("playFail");
		}

		@Override
		public void setUrlFail() {
			events.add("urlFail");
		}

		@Override
		public void setUrlSuc() {
			events.add("urlOk");
		}
	}

	@Test
	public void anAddressTheTvCannotPlayOrNoTvFails() throws Exception {
		DlnaManager manager = DlnaManager.getInstance();
		Recorder recorder = new Recorder();
		manager.setListener(recorder);
		manager.currentDevice = null;
		manager.castUrl = "http://127.0.0.1:9/none.mp4";
		manager.startCasting();
		assertEquals("[connectFail]", recorder.events.toString());

		manager.currentDevice = DmrDevice.load(tv.descriptionUrl());
		manager.startCasting();
		long end = System.currentTimeMillis() + 5000;
		while (!recorder.events.contains("urlFail") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(recorder.events.toString(), recorder.events.contains("urlFail"));
		assertFalse(DlnaManager.isCasting);
		assertEquals("NO_MEDIA_PRESENT", tv.state());
	}
}
