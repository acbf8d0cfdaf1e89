package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.content.BabyInfoContent;
import com.belvilor.android.general_child.content.ServiceConfigContent;
import com.belvilor.android.general_child.push.task.PushBindTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Request;

/**
 * The app's API tasks against the backend stand-in: the request goes out through the app's own
 * classes, the answer is parsed into its content class and handed over on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTaskBackendTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.startForApp();
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
	}

	@After
	public void tearDown() {
		if (backend != null) {
			backend.stop();
		}
	}

	@Test
	public void babyInfoIsSavedAndFetchedBack() {
		new BabyInfoHelper().updateChildName("Lulu");
		waitFor(() -> !backend.received().isEmpty());
		Request sent = backend.received().get(0);
		assertEquals("POST", sent.method);
		assertEquals("/v4/user/setBabyChildName.json", sent.path);
		assertEquals("Lulu", sent.param("childName"));
		assertEquals(AppConfig.appName, sent.param("appName"));

		AtomicReference<BabyInfoContent> got = new AtomicReference<>();
		AtomicReference<String> failed = new AtomicReference<>();
		new BabyInfoHelper().loadBabyInfo(null, BabyInfoHelper.GET_BABY_INFO_ACTION, false,
				new BabyInfoHelper.BabyInfoCallback() {
					@Override
					public void onSuccess2(String actionFlag, BabyInfoContent response) {
						got.set(response);
					}

					@Override
					public void onFailure(String actionFlag) {
						failed.set(actionFlag);
					}
				});
		waitFor(() -> got.get() != null || failed.get() != null);

		assertNull(failed.get());
		BabyInfoContent content = got.get();
		assertTrue(content.success);
		assertNotNull(content.babyInfo);
		assertEquals("Lulu", content.babyInfo.nickname);
		assertEquals(backend.catalog().array("ageRanges").size(), content.ageRanges.size());
		// The helper copies the fetched baby into the session user.
		assertEquals("Lulu", Session.getInstance().getCurUserInfo().getBabyInfo().nickname);
	}

	@Test
	public void babyInfoErrorReachesFailure() {
		backend.failNext("/edu/child/getBabyInfo.json", 500);
		AtomicReference<String> failed = new AtomicReference<>();
		AtomicReference<BabyInfoContent> got = new AtomicReference<>();
		new BabyInfoHelper().loadBabyInfo(null, BabyInfoHelper.GET_BABY_INFO_ACTION, false,
				new BabyInfoHelper.BabyInfoCallback() {
					@Override
					public void onSuccess2(String actionFlag, BabyInfoContent response) {
						got.set(response);
					}

					@Override
					public void onFailure(String actionFlag) {
						failed.set(actionFlag);
					}
				});
		waitFor(() -> got.get() != null || failed.get() != null);

		assertEquals(BabyInfoHelper.GET_BABY_INFO_ACTION, failed.get());
		assertNull(got.get());
	}

	@Test
	public void appConfigIsParsedAndApplied() {
		AtomicReference<ServiceConfigContent> got = new AtomicReference<>();
		AtomicReference<Integer> error = new AtomicReference<>();
		new ServiceConfigTask() {
			@Override
			protected void onSuccess(Object obj) {
				got.set((ServiceConfigContent) obj);
				super.onSuccess(obj);
			}

			@Override
			protected void onError(int statusCode, ApiError e) {
				error.set(statusCode);
			}
		}.start(ServiceConfigContent.class);
		waitFor(() -> got.get() != null || error.get() != null);

		assertNull(error.get());
		ServiceConfigContent content = got.get();
		assertEquals(4, content.rootTopics.length);
		assertEquals("song", content.rootTopics[0]);
		assertEquals(backend.baseUrl(), content.share_url);
		assertEquals(3, content.force_baby_info_num);
		assertEquals(0, content.cnts.likeTopicCnt);
		assertEquals(content.share_url, PrefUtils.getString("flag_base_share_url", ""));
		assertEquals(3, PrefUtils.getInt("force_baby_info_num", 0));
		assertEquals("song,story,cartoon,english,", PrefUtils.getString("app_root_topic_ids", ""));
	}

	@Test
	public void appConfigErrorStatusReachesOnError() {
		backend.failNext("/v4/config/appconfig.json", 503);
		AtomicReference<Object> got = new AtomicReference<>();
		AtomicReference<Integer> error = new AtomicReference<>();
		new ServiceConfigTask() {
			@Override
			protected void onSuccess(Object obj) {
				got.set(obj);
			}

			@Override
			protected void onError(int statusCode, ApiError e) {
				error.set(statusCode);
			}
		}.start(ServiceConfigContent.class);
		waitFor(() -> got.get() != null || error.get() != null);

		assertEquals(Integer.valueOf(503), error.get());
		assertNull(got.get());
		assertFalse(backend.received().isEmpty());
	}

	@Test
	public void rawRequestGivesTheBodyToOnSuccessString() {
		PrefUtils.putBoolean("push_identifier_binded", false);
		PrefUtils.putString("push_bind_cid_value", "cid-42");
		new PushBindTask().start();
		waitFor(() -> PrefUtils.getBoolean("push_identifier_binded", false));

		Request sent = backend.received().get(0);
		assertEquals("POST", sent.method);
		assertEquals("cid-42", sent.param("clientId"));
		assertEquals("cid-42", backend.state().user(sent.userKey()).get("pushClientId").getAsString());
	}

	/** Runs the main looper until cond holds, as the answer arrives from a background thread. */
	private static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
