package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * DAO for table "topic", keyed by cid.
 */
public class TopicDao extends BaseDao<Topic, String> {

	public static final String TABLENAME = "topic";

	/**
	 * Properties of entity Topic.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property cid = new Property(0, String.class, "cid", true, "cid");
		public final static Property name = new Property(1, String.class, "name", false, "name");
		public final static Property lastUpdate = new Property(2, Long.class, "lastUpdate", false, "lastUpdate");
		public final static Property videoCount = new Property(3, Integer.class, "videoCount", false, "videoCount");
		public final static Property likeCount = new Property(4, Integer.class, "likeCount", false, "likeCount");
		public final static Property liked = new Property(5, Boolean.class, "liked", false, "liked");
		public final static Property headline = new Property(6, Boolean.class, "headline", false, "headline");
		public final static Property status = new Property(7, Integer.class, "status", false, "status");
		public final static Property ver = new Property(8, Integer.class, "ver", false, "ver");
		public final static Property seq = new Property(9, Integer.class, "seq", false, "seq");
		public final static Property cf = new Property(10, String.class, "cf", false, "cf");
		public final static Property ctag = new Property(11, String.class, "ctag", false, "ctag");
	}

	public TopicDao(DaoConfig config) {
		super(config);
	}

	public TopicDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'cid' TEXT PRIMARY KEY NOT NULL ," + // 0: cid
				"'name' TEXT," + // 1: name
				"'lastUpdate' INTEGER," + // 2: lastUpdate
				"'videoCount' INTEGER," + // 3: videoCount
				"'likeCount' INTEGER," + // 4: likeCount
				"'liked' INTEGER," + // 5: liked
				"'headline' INTEGER," + // 6: headline
				"'status' INTEGER," + // 7: status
				"'ver' INTEGER," + // 8: ver
				"'seq' INTEGER," + // 9: seq
				"'cf' TEXT," + // 10: cf
				"'ctag' TEXT);"); // 11: ctag
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Topic entity) {
		stmt.clearBindings();

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(1, cid);
		}

		String name = entity.name;
		if (name != null) {
			stmt.bindString(2, name);
		}
		stmt.bindLong(3, entity.lastUpdate);
		stmt.bindLong(4, entity.videoCount);
		stmt.bindLong(5, entity.likeCount);
		stmt.bindLong(6, entity.liked ? 1L : 0L);
		stmt.bindLong(7, entity.headline ? 1L : 0L);
		stmt.bindLong(8, entity.status);
		stmt.bindLong(9, entity.ver);
		stmt.bindLong(10, entity.seq);

		String cf = entity.cf;
		if (cf != null) {
			stmt.bindString(11, cf);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(12, ctag);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public Topic readEntity(Cursor cursor, int offset) {
		Topic entity = new Topic( //
			cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // cid
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
			cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2), // lastUpdate
			cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // videoCount
			cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // likeCount
			cursor.isNull(offset + 5) ? false : cursor.getShort(offset + 5) != 0, // liked
			cursor.isNull(offset + 6) ? false : cursor.getShort(offset + 6) != 0, // headline
			cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // status
			cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8), // ver
			cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9), // seq
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // cf
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // ctag
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Topic entity, int offset) {
		entity.cid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.lastUpdate = cursor.isNull(offset + 2) ? 0 : cursor.getLong(offset + 2);
		entity.videoCount = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.likeCount = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
		entity.liked = cursor.isNull(offset + 5) ? false : cursor.getShort(offset + 5) != 0;
		entity.headline = cursor.isNull(offset + 6) ? false : cursor.getShort(offset + 6) != 0;
		entity.status = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.ver = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
		entity.seq = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.cf = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
		entity.ctag = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
	}

	@Override
	protected String updateKeyAfterInsert(Topic entity, long rowId) {
		return entity.cid;
	}

	@Override
	public String getKey(Topic entity) {
		return entity != null ? entity.cid : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	public boolean exists(String cid) {
		boolean result = false;
		try {
			result = load(cid) != null;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return result;
	}

	public boolean liked(String cid) {
		Topic topic = cid == null ? null : load(cid);
		return topic != null && topic.liked;
	}

	/** The liked topics, lowest seq first. */
	public List<Topic> getLikedTopics() {
		return queryBuilder().where(Properties.liked.eq(true)).orderAsc(Properties.seq).list();
	}

	/** The topics liked (status 1) or unliked (status 2) on this device. */
	public List<Topic> getActionTopics() {
		return queryBuilder().where(Properties.status.gt(0)).list();
	}
}
