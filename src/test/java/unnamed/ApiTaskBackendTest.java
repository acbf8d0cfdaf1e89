package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.content.BabyInfoContent;
import com.belvilor.android.general_child.content.ServiceConfigContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * What the jobs rest on in the API tasks, against the backend stand-in: a failed baby info load
 * reaches the helper's failure callback; the app config's values are kept for the screens.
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
	public void babyInfoErrorReachesFailure() {
		backend.failNext("/edu/child/getBabyInfo.json", 500);
		AtomicReference<String> failed = new AtomicReference<>();
		AtomicReference<BabyInfoContent> got = new AtomicReference<>();
		new BabyInfoHelper().loadBabyInfo(null, BabyInfoHelper.GET_BABY_INFO_ACTION, false,
				new BabyInfoHelper.BabyInfoCallback() {
					@Override
					public void onSuccess(String actionFlag, BabyInfoContent response) {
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
		assertEquals(backend.baseUrl(), PrefUtils.getString("flag_base_share_url", ""));
		assertEquals(3, PrefUtils.getInt("force_baby_info_num", 0));
		assertEquals("song,story,cartoon,english,", PrefUtils.getString("app_root_topic_ids", ""));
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
