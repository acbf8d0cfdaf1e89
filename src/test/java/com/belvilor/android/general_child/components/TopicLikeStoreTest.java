package com.belvilor.android.general_child.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import unnamed.ContextUtils;
import unnamed.DaoManager;
import unnamed.PrefUtils;

/**
 * The like state the topic views and TopicLike read from the topic table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TopicLikeStoreTest {

	@Before
	public void setUp() {
		ContextUtils.init(RuntimeEnvironment.getApplication());
		PrefUtils.setDbName("topic_like_test.db");
	}

	private static Topic topic(String cid, boolean liked, int status, int seq) {
		Topic topic = new Topic();
		topic.cid = cid;
		topic.name = cid;
		topic.liked = liked;
		topic.status = status;
		topic.seq = seq;
		return topic;
	}

	@Test
	public void likedTopicsComeBackBySeq() {
		TopicDao dao = DaoManager.getDao(TopicDao.class);
		dao.insertOrReplace(topic("a", true, 1, 3));
		dao.insertOrReplace(topic("b", true, 1, -1));
		dao.insertOrReplace(topic("c", false, 2, 0));
		dao.insertOrReplace(topic("d", false, 0, 0));

		assertTrue(dao.liked("a"));
		assertFalse(dao.liked("c"));
		assertFalse(dao.liked("missing"));

		List<Topic> liked = dao.getLikedTopics();
		assertEquals(2, liked.size());
		assertEquals("b", liked.get(0).cid);
		assertEquals("a", liked.get(1).cid);

		// Liked (1) and unliked (2) topics are sent in a like sync; untouched ones (0) are not.
		assertEquals(3, dao.getActionTopics().size());
	}
}
