package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LPLiveEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * LPLiveEvent, the live exposures.
 */
public class LpLiveEventDao extends BaseDao<LPLiveEvent, String> {

	public static final String TABLENAME = "lplive";

	/**
	 * Properties of entity LPLiveEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lsid = new Property(1, String.class, "lsid", false, "lsid");
		public final static Property uid = new Property(2, String.class, "uid", false, "uid");
		public final static Property liveStatus = new Property(3, Integer.class, "liveStatus", false, "liveStatus");
		public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
		public final static Property refer = new Property(5, String.class, "refer", false, "refer");
		public final static Property position = new Property(6, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(7, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(8, Long.class, "rseq", false, "rseq");
		public final static Property otherInfo = new Property(9, String.class, "otherInfo", false, "otherInfo");
	}

	public LpLiveEventDao(DaoConfig config) {
		super(config);
	}

	public LpLiveEventDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lsid' TEXT," + // 1: lsid
				"'uid' TEXT," + // 2: uid
				"'liveStatus' INTEGER," + // 3: liveStatus
				"'ctag' TEXT," + // 4: ctag
				"'refer' TEXT," + // 5: refer
				"'position' INTEGER," + // 6: position
				"'isSend' INTEGER," + // 7: isSend
				"'rseq' INTEGER," + // 8: rseq
				"'otherInfo' TEXT);"); // 9: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LPLiveEvent entity) {
		stmt.clearBindings();

		String id = entity.id;
		if (id != null) {
			stmt.bindString(1, id);
		}

		String lsid = entity.lsid;
		if (lsid != null) {
			stmt.bindString(2, lsid);
		}

		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(3, uid);
		}
		stmt.bindLong(4, entity.liveStatus);

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(5, ctag);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(6, refer);
		}
		stmt.bindLong(7, entity.position);
		stmt.bindLong(8, entity.isSend);
		stmt.bindLong(9, entity.rseq);

		String otherInfo = entity.otherInfo;
		if (otherInfo != null) {
			stmt.bindString(10, otherInfo);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public LPLiveEvent readEntity(Cursor cursor, int offset) {
		LPLiveEvent entity = new LPLiveEvent();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LPLiveEvent entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.lsid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.liveStatus = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.ctag = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.refer = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.rseq = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
		entity.otherInfo = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
	}

	@Override
	protected String updateKeyAfterInsert(LPLiveEvent entity, long rowId) {
		return entity.id;
	}

	@Override
	public String getKey(LPLiveEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * One unsent event for each refer.
	 */
	public List<LPLiveEvent> loadUnsent() {
		List<LPLiveEvent> result;
		try {
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM '" + TABLENAME + "' WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LPLiveEvent>();
		}
		return result;
	}

	/**
	 * The unsent events of refer.
	 */
	public List<LPLiveEvent> loadByRefer(String refer) {
		List<LPLiveEvent> result;
		try {
			QueryBuilder<LPLiveEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LPLiveEvent>();
		}
		return result;
	}
}
