package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LdwEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * LdwEvent, the video exposures.
 */
public class LdwEventDao extends BaseDao<LdwEvent, String> {

	public static final String TABLENAME = "ldw";

	/**
	 * Properties of entity LdwEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property wid = new Property(1, String.class, "wid", false, "wid");
		public final static Property cid = new Property(2, String.class, "cid", false, "cid");
		public final static Property ctag = new Property(3, String.class, "ctag", false, "ctag");
		public final static Property refer = new Property(4, String.class, "refer", false, "refer");
		public final static Property referWid = new Property(5, String.class, "referWid", false, "referWid");
		public final static Property referCid = new Property(6, String.class, "referCid", false, "referCid");
		public final static Property query = new Property(7, String.class, "query", false, "query");
		public final static Property position = new Property(8, Integer.class, "position", false, "position");
		public final static Property offlineable = new Property(9, Integer.class, "offlineable", false, "offlineable");
		public final static Property keepable = new Property(10, Integer.class, "keepable", false, "keepable");
		public final static Property autoOffline = new Property(11, Integer.class, "autoOffline", false, "autoOffline");
		public final static Property isSend = new Property(12, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(13, Long.class, "rseq", false, "rseq");
		public final static Property otherInfo = new Property(14, String.class, "otherInfo", false, "otherInfo");
	}

	public LdwEventDao(DaoConfig config) {
		super(config);
	}

	public LdwEventDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'wid' TEXT," + // 1: wid
				"'cid' TEXT," + // 2: cid
				"'ctag' TEXT," + // 3: ctag
				"'refer' TEXT," + // 4: refer
				"'referWid' TEXT," + // 5: referWid
				"'referCid' TEXT," + // 6: referCid
				"'query' TEXT," + // 7: query
				"'position' INTEGER," + // 8: position
				"'offlineable' INTEGER," + // 9: offlineable
				"'keepable' INTEGER," + // 10: keepable
				"'autoOffline' INTEGER," + // 11: autoOffline
				"'isSend' INTEGER," + // 12: isSend
				"'rseq' INTEGER," + // 13: rseq
				"'otherInfo' TEXT);"); // 14: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LdwEvent entity) {
		stmt.clearBindings();

		String id = entity.id;
		if (id != null) {
			stmt.bindString(1, id);
		}

		String wid = entity.wid;
		if (wid != null) {
			stmt.bindString(2, wid);
		}

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(3, cid);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(4, ctag);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(5, refer);
		}

		String referWid = entity.referWid;
		if (referWid != null) {
			stmt.bindString(6, referWid);
		}

		String referCid = entity.referCid;
		if (referCid != null) {
			stmt.bindString(7, referCid);
		}

		String query = entity.query;
		if (query != null) {
			stmt.bindString(8, query);
		}
		stmt.bindLong(9, entity.position);
		stmt.bindLong(10, entity.offlineable);
		stmt.bindLong(11, entity.keepable);
		stmt.bindLong(12, entity.autoOffline);
		stmt.bindLong(13, entity.isSend);
		stmt.bindLong(14, entity.rseq);

		String otherInfo = entity.otherInfo;
		if (otherInfo != null) {
			stmt.bindString(15, otherInfo);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public LdwEvent readEntity(Cursor cursor, int offset) {
		LdwEvent entity = new LdwEvent();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LdwEvent entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.wid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.cid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.ctag = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.refer = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.referWid = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.referCid = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
		entity.query = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
		entity.position = cursor.isNull(offset + 8) ? 0 : cursor.getInt(offset + 8);
		entity.offlineable = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.keepable = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
		entity.autoOffline = cursor.isNull(offset + 11) ? 0 : cursor.getInt(offset + 11);
		entity.isSend = cursor.isNull(offset + 12) ? 0 : cursor.getInt(offset + 12);
		entity.rseq = cursor.isNull(offset + 13) ? 0 : cursor.getLong(offset + 13);
		entity.otherInfo = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
	}

	@Override
	protected String updateKeyAfterInsert(LdwEvent entity, long rowId) {
		return entity.id;
	}

	@Override
	public String getKey(LdwEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * One unsent event for each refer.
	 */
	public List<LdwEvent> loadUnsent() {
		List<LdwEvent> result;
		try {
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM '" + TABLENAME + "' WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LdwEvent>();
		}
		return result;
	}

	/**
	 * The unsent events of refer.
	 */
	public List<LdwEvent> loadByRefer(String refer) {
		List<LdwEvent> result;
		try {
			QueryBuilder<LdwEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LdwEvent>();
		}
		return result;
	}
}
