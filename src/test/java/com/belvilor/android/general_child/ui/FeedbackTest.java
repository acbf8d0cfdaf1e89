package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static com.belvilor.android.general_child.ui.ParentSettings.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.FeedbackDao;
import com.belvilor.android.framework.store.model.Feedback;
import com.belvilor.android.general_child.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import backend.Backend;
import backend.Request;
import unnamed.BitmapUtils;
import unnamed.DaoManager;
import unnamed.DateUtils;
import unnamed.PrefUtils;
import unnamed.UserInfoUtils;

/**
 * Feedback from the parent settings to the feedback host of the backend stand-in: sent at once,
 * or kept on the device while the host is down and sent on a later day; and what the screen
 * refuses to send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
		Session.getInstance().release();
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void feedbackFromTheParentSettingsReachesTheFeedbackHost() throws Exception {
		ManageActivity settings = ParentSettings.open();
		FeedbackActivity feedback = openFeedback(settings);
		attachScreenshot(feedback);
		write(feedback, "动画片没有声音", "parent@example.com");
		tap(feedback, R.id.tv_send);

		waitFor(feedback::isFinishing);
		Request sent = find("/send.json");
		assertEquals("动画片没有声音", sent.param("info"));
		assertEquals("parent@example.com", sent.param("contact"));
		assertEquals(settings.getPageName(), sent.param("pageSource"));
		assertTrue(sent.files.get("screen").length > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		assertEquals("parent@example.com", PrefUtils.getString("flag_feedback_contact", ""));
		assertTrue(DaoManager.getDao(FeedbackDao.class).loadAll().isEmpty());
	}

	@Test
	public void feedbackSentWhileTheHostIsDownIsKeptAndSentOnALaterDay() throws Exception {
		ManageActivity settings = ParentSettings.open();
		FeedbackActivity feedback = openFeedback(settings);
		attachScreenshot(feedback);
		write(feedback, "收藏的视频不见了", "12345678");
		backend.stop();
		tap(feedback, R.id.tv_send);

		waitFor(feedback::isFinishing);
		List<Feedback> kept = DaoManager.getDao(FeedbackDao.class).loadAll();
		assertEquals(1, kept.size());
		assertEquals("收藏的视频不见了", kept.get(0).info);
		assertTrue(BitmapUtils.getFeedbackImage(kept.get(0).id).isFile());

		// The next day the host is back, and the feedback screen is opened again.
		backend = Backend.startForApp();
		PrefUtils.putString("fb_info_synch_time", DateUtils.formatDate(System.currentTimeMillis() - 24 * 3600 * 1000L, DateUtils.DATE_PATTERN));
		openFeedback(settings);
		waitFor(() -> DaoManager.getDao(FeedbackDao.class).loadAll().isEmpty());
		Request sent = find("/send.json");
		assertEquals("收藏的视频不见了", sent.param("info"));
		assertEquals("12345678", sent.param("contact"));
		assertNotNull(sent.files.get("screen"));
		assertFalse(BitmapUtils.getFeedbackImage(kept.get(0).id).exists());
	}

	@Test
	public void feedbackNeedsShortContentAndAContactThatIsAMailAPhoneOrAQqNumber() {
		Session.getInstance().login(UserInfoUtils.createDefaultUser());
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				new Intent().putExtra("refer", "parents_control")).setup().get();
		StringBuilder tooLong = new StringBuilder();
		for (int i = 0; i < 501; i++) {
			tooLong.append('长');
		}

		assertEquals("请填写反馈信息", send(feedback, "", ""));
		assertEquals("内容过长", send(feedback, tooLong.toString(), "12345678"));
		assertEquals("联系方式过长", send(feedback, "卡了", "a-very-long-address@example.com"));
		assertEquals(feedback.getString(R.string.contact_bad_format), send(feedback, "卡了", "call me"));
		assertEquals("", PrefUtils.getString("flag_feedback_contact", ""));
		assertFalse(feedback.isFinishing());
		assertNull(find("/send.json"));
	}

	private static FeedbackActivity openFeedback(ManageActivity settings) {
		tap(settings, R.id.tv_feedback);
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FeedbackActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeedbackActivity.class, started.intent).setup().get();
	}

	/** The screenshot is picked with the system's picker. */
	private static void attachScreenshot(FeedbackActivity feedback) throws Exception {
		tap(feedback, R.id.iv_feed_back);
		ShadowActivity.IntentForResult picker = shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "screen.png");
		Bitmap bitmap = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	private static void write(FeedbackActivity feedback, String content, String contact) {
		((EditText) feedback.findViewById(R.id.et_fb_content)).setText(content);
		((EditText) feedback.findViewById(R.id.et_fb_contact)).setText(contact);
	}

	private static String send(FeedbackActivity feedback, String content, String contact) {
		ShadowToast.reset();
		write(feedback, content, contact);
		tap(feedback, R.id.tv_send);
		return ShadowToast.getTextOfLatestToast();
	}

	private Request find(String path) {
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				return r;
			}
		}
		return null;
	}
}
