package com.belvilor.android.general_child.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.FeedbackSessionActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;
import unnamed.DeviceHelper;

/**
 * The unsent feedback queue is kept in the ORMLite database until a row is deleted; a feedback
 * session shows what was sent and the answers from the feedback host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackDaoTest {

	@Test
	public void savedFeedbackStaysQueuedUntilDeleted() {
		Feedback feedback = new Feedback();
		feedback.info = "no sound";
		feedback.feedbackType = 1;
		FeedbackDao.getInstance().save(feedback);

		List<Feedback> queued = FeedbackDao.getInstance().getAll(Feedback.class);
		assertEquals(1, queued.size());
		assertEquals("no sound", queued.get(0).info);
		assertEquals(1, queued.get(0).feedbackType);

		FeedbackDao.getInstance().delete(queued.get(0));
		assertTrue(FeedbackDao.getInstance().getAll(Feedback.class).isEmpty());
	}

	@Test
	public void sessionsAndMessagesComeBackOldestFirst() {
		FbMessageSession later = new FbMessageSession();
		later.messageId = 2;
		later.createTime = 200;
		FbMessageSession earlier = new FbMessageSession();
		earlier.messageId = 1;
		earlier.createTime = 100;
		FbMessageSessionDao.getInstance().save(later);
		FbMessageSessionDao.getInstance().save(earlier);

		List<FbMessageSession> sessions = FbMessageSessionDao.getInstance().getAll();
		assertEquals(2, sessions.size());
		assertEquals(1, sessions.get(0).messageId);

		FbMessage message = new FbMessage();
		message.message = "thanks";
		message.createTime = 300;
		FbMessageDao.getInstance().save(message);
		assertEquals("thanks", FbMessageDao.getInstance().getAll().get(0).message);
	}

	@Test
	@Config(application = WaquApplication.class)
	public void sessionScreenShowsTheFeedbackAndItsAnswers() throws Exception {
		Backend backend = Backend.startForApp();
		try {
			// The feedback this device sent, as the feedback host keeps it, with the answer given to it.
			JsonObject sent = new JsonObject();
			sent.addProperty("info", "没有声音");
			sent.addProperty("received", 1450000000000L);
			JsonObject answer = new JsonObject();
			answer.addProperty("message", "已修复，请更新");
			answer.addProperty("createTime", 1450003600000L);
			sent.add("replies", new JsonArray());
			sent.getAsJsonArray("replies").add(answer);
			JsonArray kept = new JsonArray();
			kept.add(sent);
			backend.state().user("sid:" + DeviceHelper.getMacAddress()).add("feedback", kept);

			FbMessageSession session = new FbMessageSession();
			session.messageId = 1;
			session.sessId = "s1";
			session.title = "播放问题";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackSessionActivity.class);
			intent.putExtra("session", session);
			FeedbackSessionActivity activity = Robolectric.buildActivity(FeedbackSessionActivity.class, intent).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.lv_fb_reply_list);
			waitFor(() -> list.getAdapter().getCount() == 2);
			View mine = list.getAdapter().getView(0, null, list);
			assertEquals("没有声音", ((TextView) mine.findViewById(R.id.tv_right_fb_reply_content)).getText().toString());
			View theirs = list.getAdapter().getView(1, null, list);
			assertEquals("已修复，请更新", ((TextView) theirs.findViewById(R.id.tv_left_fb_reply_content)).getText().toString());
		} finally {
			backend.stop();
		}
	}
}
