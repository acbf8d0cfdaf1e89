package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.Feedback;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;

/**
 * DAO for table "user_feedback", the feedback not sent yet.
 */
public class FeedbackDao extends BaseDao<Feedback, Long> {

	public static final String TABLENAME = "user_feedback";

	/**
	 * Properties of entity Feedback.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "id");
		public final static Property info = new Property(1, String.class, "info", false, "info");
		public final static Property contact = new Property(2, String.class, "contact", false, "contact");
		public final static Property videoWid = new Property(3, String.class, "videoWid", false, "videoWid");
		public final static Property videoTitle = new Property(4, String.class, "videoTitle", false, "videoTitle");
		public final static Property videoUrl = new Property(5, String.class, "videoUrl", false, "videoUrl");
	}

	public FeedbackDao(DaoConfig config) {
		super(config);
	}

	public FeedbackDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'info' TEXT," + // 1: info
				"'contact' TEXT," + // 2: contact
				"'videoWid' TEXT," + // 3: videoWid
				"'videoTitle' TEXT," + // 4: videoTitle
				"'videoUrl' TEXT);"); // 5: videoUrl
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Feedback entity) {
		stmt.clearBindings();
		if (entity.id != 0) {
			stmt.bindLong(1, entity.id);
		}

		String info = entity.info;
		if (info != null) {
			stmt.bindString(2, info);
		}

		String contact = entity.contact;
		if (contact != null) {
			stmt.bindString(3, contact);
		}

		String videoWid = entity.videoWid;
		if (videoWid != null) {
			stmt.bindString(4, videoWid);
		}

		String videoTitle = entity.videoTitle;
		if (videoTitle != null) {
			stmt.bindString(5, videoTitle);
		}

		String videoUrl = entity.videoUrl;
		if (videoUrl != null) {
			stmt.bindString(6, videoUrl);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Feedback readEntity(Cursor cursor, int offset) {
		Feedback entity = new Feedback();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Feedback entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? 0 : cursor.getLong(offset + 0);
		entity.info = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.contact = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.videoWid = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.videoTitle = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.videoUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
	}

	@Override
	protected Long updateKeyAfterInsert(Feedback entity, long rowId) {
		entity.id = rowId;
		return rowId;
	}

	@Override
	public Long getKey(Feedback entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
