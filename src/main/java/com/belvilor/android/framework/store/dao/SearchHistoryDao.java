package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.SearchHistory;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;
import unnamed.StringUtils;

/**
 * DAO for table "search_history", keyed by keyword.
 */
public class SearchHistoryDao extends BaseDao<SearchHistory, String> {

	public static final String TABLENAME = "search_history";

	/**
	 * Properties of entity SearchHistory.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property keyword = new Property(0, String.class, "keyword", true, "keyword");
		public final static Property time = new Property(1, Long.class, "time", false, "time");
	}

	public SearchHistoryDao(DaoConfig config) {
		super(config);
	}

	public SearchHistoryDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'keyword' TEXT PRIMARY KEY NOT NULL ," + // 0: keyword
				"'time' INTEGER);"); // 1: time
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SearchHistory entity) {
		stmt.clearBindings();

		String keyword = entity.keyword;
		if (keyword != null) {
			stmt.bindString(1, keyword);
		}
		stmt.bindLong(2, entity.time);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public SearchHistory readEntity(Cursor cursor, int offset) {
		SearchHistory entity = new SearchHistory();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
		entity.keyword = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.time = cursor.isNull(offset + 1) ? 0 : cursor.getLong(offset + 1);
	}

	@Override
	protected String updateKeyAfterInsert(SearchHistory entity, long rowId) {
		return entity.keyword;
	}

	@Override
	public String getKey(SearchHistory entity) {
		return entity != null ? entity.keyword : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Stores keyword as the newest search; an empty keyword is ignored.
	 */
	public void saveSearchHistory(String keyword) {
		if (StringUtils.isEmpty(keyword)) {
			return;
		}
		SearchHistory history = new SearchHistory(keyword);
		history.time = System.currentTimeMillis();
		saveEntity(history);
	}

	/**
	 * 最近的 count 条搜索, 最新的在前
	 */
	public List<SearchHistory> getRecent(int count) {
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		try {
			QueryBuilder<SearchHistory> qb = queryBuilder();
			qb.orderDesc(Properties.time).orderRaw("T.rowid DESC").limit(count);
			list = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return list;
	}
}
