package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LadEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * LadEvent, the ad exposures.
 */
public class LadEventDao extends BaseDao<LadEvent, String> {

	public static final String TABLENAME = "lad";

	/**
	 * Properties of entity LadEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property adid = new Property(1, String.class, "adid", false, "adid");
		public final static Property title = new Property(2, String.class, "title", false, "title");
		public final static Property type = new Property(3, String.class, "type", false, "type");
		public final static Property refer = new Property(4, String.class, "refer", false, "refer");
		public final static Property position = new Property(5, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(6, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(7, Long.class, "rseq", false, "rseq");
		public final static Property otherinfo = new Property(8, String.class, "otherinfo", false, "otherinfo");
	}

	public LadEventDao(DaoConfig config) {
		super(config);
	}

	public LadEventDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'adid' TEXT," + // 1: adid
				"'title' TEXT," + // 2: title
				"'type' TEXT," + // 3: type
				"'refer' TEXT," + // 4: refer
				"'position' INTEGER," + // 5: position
				"'isSend' INTEGER," + // 6: isSend
				"'rseq' INTEGER," + // 7: rseq
				"'otherinfo' TEXT);"); // 8: otherinfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LadEvent entity) {
		stmt.clearBindings();

		String id = entity.id;
		if (id != null) {
			stmt.bindString(1, id);
		}

		String adid = entity.adid;
		if (adid != null) {
			stmt.bindString(2, adid);
		}

		String title = entity.title;
		if (title != null) {
			stmt.bindString(3, title);
		}

		String type = entity.type;
		if (type != null) {
			stmt.bindString(4, type);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(5, refer);
		}
		stmt.bindLong(6, entity.position);
		stmt.bindLong(7, entity.isSend);
		stmt.bindLong(8, entity.rseq);

		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(9, otherinfo);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public LadEvent readEntity(Cursor cursor, int offset) {
		LadEvent entity = new LadEvent();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LadEvent entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.adid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.type = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.refer = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.position = cursor.isNull(offset + 5) ? 0 : cursor.getInt(offset + 5);
		entity.isSend = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.rseq = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
		entity.otherinfo = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
	}

	@Override
	protected String updateKeyAfterInsert(LadEvent entity, long rowId) {
		return entity.id;
	}

	@Override
	public String getKey(LadEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * One unsent event for each refer.
	 */
	public List<LadEvent> loadGroupedByRefer() {
		List<LadEvent> result;
		try {
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM '" + TABLENAME + "' WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LadEvent>();
		}
		return result;
	}

	/**
	 * The unsent events of refer.
	 */
	public List<LadEvent> loadByRefer(String refer) {
		List<LadEvent> result;
		try {
			QueryBuilder<LadEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LadEvent>();
		}
		return result;
	}
}
