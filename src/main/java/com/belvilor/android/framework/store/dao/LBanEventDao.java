package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LBannerEvent;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * LBannerEvent, the banner exposures.
 */
public class LBanEventDao extends BaseDao<LBannerEvent, String> {

	public static final String TABLENAME = "lban";

	/**
	 * Properties of entity LBannerEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property opid = new Property(1, String.class, "opid", false, "opid");
		public final static Property qdid = new Property(2, String.class, "qdid", false, "qdid");
		public final static Property type = new Property(3, String.class, "type", false, "type");
		public final static Property refer = new Property(4, String.class, "refer", false, "refer");
		public final static Property referCid = new Property(5, String.class, "referCid", false, "referCid");
		public final static Property position = new Property(6, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(7, Integer.class, "isSend", false, "isSend");
		public final static Property rseq = new Property(8, Long.class, "rseq", false, "rseq");
	}

	public LBanEventDao(DaoConfig config) {
		super(config);
	}

	public LBanEventDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'opid' TEXT," + // 1: opid
				"'qdid' TEXT," + // 2: qdid
				"'type' TEXT," + // 3: type
				"'refer' TEXT," + // 4: refer
				"'referCid' TEXT," + // 5: referCid
				"'position' INTEGER," + // 6: position
				"'isSend' INTEGER," + // 7: isSend
				"'rseq' INTEGER);"); // 8: rseq
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LBannerEvent entity) {
		stmt.clearBindings();

		String id = entity.id;
		if (id != null) {
			stmt.bindString(1, id);
		}

		String opid = entity.opid;
		if (opid != null) {
			stmt.bindString(2, opid);
		}

		String qdid = entity.qdid;
		if (qdid != null) {
			stmt.bindString(3, qdid);
		}

		String type = entity.type;
		if (type != null) {
			stmt.bindString(4, type);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(5, refer);
		}

		String referCid = entity.referCid;
		if (referCid != null) {
			stmt.bindString(6, referCid);
		}
		stmt.bindLong(7, entity.position);
		stmt.bindLong(8, entity.isSend);
		stmt.bindLong(9, entity.rseq);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public LBannerEvent readEntity(Cursor cursor, int offset) {
		LBannerEvent entity = new LBannerEvent();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, LBannerEvent entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.opid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.qdid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.type = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.refer = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.referCid = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.rseq = cursor.isNull(offset + 8) ? 0 : cursor.getLong(offset + 8);
	}

	@Override
	protected String updateKeyAfterInsert(LBannerEvent entity, long rowId) {
		return entity.id;
	}

	@Override
	public String getKey(LBannerEvent entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * One unsent event for each refer.
	 */
	public List<LBannerEvent> loadGroupedByRefer() {
		List<LBannerEvent> result;
		try {
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM '" + TABLENAME + "' WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LBannerEvent>();
		}
		return result;
	}

	/**
	 * The unsent events of refer.
	 */
	public List<LBannerEvent> loadByRefer(String refer) {
		List<LBannerEvent> result;
		try {
			QueryBuilder<LBannerEvent> qb = queryBuilder();
			qb.where(Properties.isSend.eq(0), Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LBannerEvent>();
		}
		return result;
	}
}
