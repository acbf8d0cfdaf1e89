/*
 * Singleton DAO for Feedback rows; FeedbackTask uses its inherited getAll and delete to read and
 * clear pending entries.
 */
package com.belvilor.android.general_child.feedback;

import com.belvilor.android.framework.store.dao.AbstractDao;

public class FeedbackDao extends AbstractDao<Feedback> {

	public FeedbackDao() {
		super(Feedback.class);
	}
	
	private static class FeedbackDaoHolder {
		private static FeedbackDao instance = new FeedbackDao();
	}
	
	public static FeedbackDao getInstance() {
		return FeedbackDaoHolder.instance;
	}
}
