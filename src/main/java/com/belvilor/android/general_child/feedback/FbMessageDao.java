/*
 * Shared access point for stored FbMessage rows. Its getAll reads every row, ordered by createTime
 * ascending, through the helper inherited from AbstractDao.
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

public class FbMessageDao extends AbstractDao<FbMessage> {

	public FbMessageDao() {
		super(FbMessage.class);
	}
	
	/**
	 * The holder class delays creating the instance until getInstance first runs, and class
	 * initialization creates it only once.
	 */
	private static class MessageDaoHolder {
		private static FbMessageDao instance = new FbMessageDao();
	}
	
	public static FbMessageDao getInstance() {
		return MessageDaoHolder.instance;
	}
	
	/**
	 * 获取全部消息
	 */
	public List<FbMessage> getAll() {
		// If the query throws SQLException, this immutable empty list is returned, so callers get
		// no rows rather than null.
		List<FbMessage> mMessageList = Collections.emptyList();
		try {
			Dao<FbMessage, String> mMessageDao = helper.getDao(FbMessage.class);
			QueryBuilder<FbMessage, String> queryBuilder = mMessageDao.queryBuilder();
			// 根据创建时间排序
			queryBuilder.orderBy("createTime", true);
			PreparedQuery<FbMessage> preparedQuery = queryBuilder.prepare();
			mMessageList = mMessageDao.query(preparedQuery);
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		return mMessageList;
	}
}
