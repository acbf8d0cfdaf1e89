package com.belvilor.android.general_child.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The unsent feedback queue is kept in the ORMLite database until a row is deleted.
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
}
