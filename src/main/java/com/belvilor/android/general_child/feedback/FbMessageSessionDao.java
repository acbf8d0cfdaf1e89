/*
 * Shared access point for stored FbMessageSession rows. Its getAll returns every session sorted by
 * createTime, oldest first, using the helper inherited from AbstractDao.
 */
package com.belvilor.android.general_child.feedback;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.dao.AbstractDao;
import unnamed.LogUtils;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class FbMessageSessionDao extends AbstractDao<FbMessageSession> {

	public FbMessageSessionDao() {
		super(FbMessageSession.class);
	}
	
	/**
	 * The instance is built on the first getInstance call, when the holder class initializes; the
	 * public constructor still allows separate instances.
	 */
	private static class FbMessageSessionDaoHolder {
		private static FbMessageSessionDao instance = new FbMessageSessionDao();
	}
	
	public static FbMessageSessionDao getInstance() {
		return FbMessageSessionDaoHolder.instance;
	}
	
	/**
	 * 获取全部消息
	 */
	public List<FbMessageSession> getAll() {
		// This is the default result when the query fails: an immutable empty list, returned after
		// the SQLException is logged.
		List<FbMessageSession> mMessageSessionList = Collections.emptyList();
		try {
			Dao<FbMessageSession, String> mMessageDao = helper.getDao(FbMessageSession.class);
			QueryBuilder<FbMessageSession, String> queryBuilder = mMessageDao.queryBuilder();
			// 根据创建时间排序
			queryBuilder.orderBy("createTime", true);
			PreparedQuery<FbMessageSession> preparedQuery = queryBuilder.prepare();
			mMessageSessionList = mMessageDao.query(preparedQuery);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		return mMessageSessionList;
	}
}
