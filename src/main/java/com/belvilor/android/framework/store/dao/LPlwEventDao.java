package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LPlwEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * LPlwEvent, the playlist exposures.
 */
public class LPlwEventDao extends BaseDao<LPlwEvent, String> {

	public static final String TABLENAME = "lplw";

	/**
	 * Properties of entity LPlwEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property plid = new Property(1, String.class, "plid", false, "plid");
		public final static Property wids = new Property(2, String.class, "wids", false, "wids");
		public final static Property cid = new Property(3, String.class, "cid", false, "cid");
		public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
		public final static Property refer = new Property(5, String.class, "refer", false, "refer");
		public final static Property referCid = new Property(6, String.class, "referCid", false, "referCid");
		public final static Property query = new Property(7, String.class, "query", false, "query");
		public final static Property syb = new Property(8, Long.class, "syb", false, "syb");
		public final static Property position = new Property(9, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(10, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(11, Long.class, "rseq", false, "rseq");
		public final static Property otherInfo = new Property(12, String.class, "otherInfo", false, "otherInfo");
	}

	public LPlwEventDao(DaoConfig config) {
		super(config);
	}

	public LPlwEventDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'plid' TEXT," + // 1: plid
				"'wids' TEXT," + // 2: wids
				"'cid' TEXT," + // 3: cid
				"'ctag' TEXT," + // 4: ctag
				"'refer' TEXT," + // 5: refer
				"'referCid' TEXT," + // 6: referCid
				"'query' TEXT," + // 7: query
				"'syb' INTEGER," + // 8: syb
				"'position' INTEGER," + // 9: position
				"'isSend' INTEGER," + // 10: isSend
				"'rseq' INTEGER," + // 11: rseq
				"'otherInfo' TEXT);"); // 12: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LPlwEvent entity) {
		stmt.clearBindings();

		String id = entity.id;
		if (id != null) {
			stmt.bindString(1, id);
		}

		String plid = entity.plid;
		if (plid != null) {
			stmt.bindString(2, plid);
		}

		String wids = entity.wids;
		if (wids != null) {
			stmt.bindString(3, wids);
		}

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(4, cid);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(5, ctag);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(6, refer);
		}

		String referCid = entity.referCid;
		if (referCid != null) {
			stmt.bindString(7, referCid);
		}

		String query = entity.query;
		if (query != null) {
			stmt.bindString(8, query);
		}
		stmt.bindLong(9, entity.syb);
		stmt.bindLong(10, entity.position);
		stmt.bindLong(11, entity.isSend);
		stmt.bindLong(12, entity.rseq);

		String otherInfo = entity.otherInfo;
		if (otherInfo != null) {
			stmt.bindString(13, otherInfo);
		}
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public LPlwEvent readEntity(Cursor cursor, int offset) {
		LPlwEvent entity = new LPlwEvent();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LPlwEvent entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.plid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.wids = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.cid = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.ctag = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.refer = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.referCid = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
		entity.query = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
		entity.syb = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
		entity.position = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.isSend = cursor.isNull(offset + 10) ? 0 : cursor.getInt(offset + 10);
		entity.rseq = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
		entity.otherInfo = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
	}

	@Override
	protected String updateKeyAfterInsert(LPlwEvent entity, long rowId) {
		return entity.id;
	}

	@Override
	public String getKey(LPlwEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * One unsent event for each refer.
	 */
	public List<LPlwEvent> loadUnsent() {
		List<LPlwEvent> result;
		try {
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM '" + TABLENAME + "' WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LPlwEvent>();
		}
		return result;
	}

	/**
	 * The unsent events of refer.
	 */
	public List<LPlwEvent> loadByRefer(String refer) {
		List<LPlwEvent> result;
		try {
			QueryBuilder<LPlwEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LPlwEvent>();
		}
		return result;
	}
}
