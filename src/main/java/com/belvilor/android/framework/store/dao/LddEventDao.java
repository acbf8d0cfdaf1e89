/*
 * Stores LddEvent records in the SQLite table ldd through greenDAO, keyed by a TEXT id, with nine
 * columns whose order is shared by Properties, createTable, bindValues and both readEvent forms.
 * Writes pass through bindValues and reads through readEvent by way of readEntity. The key is the
 * entity's own id, not the rowid. The isSend flag splits rows into pending ones (0), which
 * loadUnsent and loadByRefer return, and sent ones (1), which deleteSent removes. loadUnsent
 * returns one pending row per refer value, and loadByRefer then returns every pending row for a
 * single refer.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LddEvent;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.ToastUtils;
import unnamed.LogUtils;

/** 
 * LddEvent
 */
public class LddEventDao extends BaseDao {

	public static final String TABLENAME = "ldd";

	/**
	 * Properties of entity LddEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the column's position in createTable, and bindValues uses the ordinal
		 * plus one as the parameter index, so id binds at 1 and otherinfo at 9.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lid = new Property(1, String.class, "lid", false, "lid");
		public final static Property uid = new Property(2, String.class, "uid", false, "uid");
		public final static Property refer = new Property(3, String.class, "refer", false, "refer");
		public final static Property ctag = new Property(4, String.class, "ctag", false, "ctag");
		public final static Property rseq = new Property(5, Long.class, "rseq", false, "rseq");
		public final static Property position = new Property(6, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(7, Integer.class, "isSend", false, "isSend");
		public final static Property otherinfo = new Property(8, String.class, "otherinfo", false, "otherinfo");
	};


	public LddEventDao(de.greenrobot.dao.internal.DaoConfig config) {
		super(config);
	}

	public LddEventDao(de.greenrobot.dao.internal.DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Rows are read back by position (offset + ordinal), not by name, so the column order here
		// must match the ordinals in Properties.
		db.execSQL("CREATE TABLE " + constraint + "'ldd' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lid' TEXT," + // 1: lid
				"'uid' TEXT," + // 2: uid
				"'refer' TEXT," + // 3: refer
				"'ctag' TEXT," + // 4: ctag
				"'rseq' INTEGER," + // 5: rseq
				"'position' INTEGER," + // 6: position
				"'isSend' INTEGER," + // 7: isSend
				"'otherinfo' TEXT);"); // 8: otherinfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldd'";
		db.execSQL(sql);
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	protected void bindValues(SQLiteStatement stmt, LddEvent entity) {
		// The statement is reused, so clearing makes any text field skipped below for being null
		// end up as NULL instead of keeping the previous entity's value.
		stmt.clearBindings();
		// id is bound unconditionally because it is the NOT NULL primary key.
		stmt.bindString(1, entity.id);

		String lid = entity.lid;
		if (lid != null) {
			stmt.bindString(2, lid);
		}

		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(3, uid);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(4, refer);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(5, ctag);
		}

		// rseq, position and isSend are bound at 6, 7 and 8 with no null check, so of the columns
		// other than id only the text ones can be stored as NULL.
		stmt.bindLong(6, entity.rseq);
		stmt.bindLong(7, entity.position);
		stmt.bindLong(8, entity.isSend);

		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(9, otherinfo);
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Object entity) {
		bindValues(stmt, (LddEvent)entity);
	}

	/**
	 * Reads the primary key string from column offset + 0 for readKey.
	 */
	public String readString(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/**
	 * A NULL text column becomes "" and a NULL number becomes 0, so values written as null are
	 * read back as defaults.
	 */
	public LddEvent readEvent(Cursor cursor, int offset) {
		LddEvent entity = new LddEvent(
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lid
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // uid
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // refer
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // ctag
				cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5), // rseq
				cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // position
				cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7), // isSend
				cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8) // otherinfo
				);
		return entity;
	}

	public void readEvent(Cursor cursor, LddEvent entity, int offset) {
		entity.id = cursor.getString(offset + 0);
		entity.lid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.uid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.refer = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		// Each assignment reads its own fixed offset, so the order of these lines does not change
		// the result; rseq still comes from offset + 5 even though it is assigned before ctag.
		entity.rseq = cursor.isNull(offset + 5) ? 0l : cursor.getLong(offset + 5);
		entity.ctag = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.position = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0 : cursor.getInt(offset + 7);
		entity.otherinfo = cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8);
	}

	@Override
	protected Object updateKeyAfterInsert(Object entity, long rowId) {
		return getIdAfterInsert((LddEvent) entity, rowId);
	}

	@Override
	public Object readKey(Cursor cursor, int offset) {
		return readString(cursor, offset);
	}
	/**
	 * The key is the TEXT id the entity already carries, so the rowid produced by the insert is
	 * ignored.
	 */
	protected String getIdAfterInsert(LddEvent entity, long rowId) {
		return entity.id;
	}

	/**
	 * Returns null for a null entity instead of throwing.
	 */
	public String getId(LddEvent  entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	public Object getKey(Object entity) {
		return getId((LddEvent)entity);
	}

	@Override
	public Object readEntity(Cursor cursor, int offset) {
		return readEvent(cursor, offset);
	}

	@Override
	public void readEntity(Cursor cursor, Object entity, int offset) {
		readEvent(cursor, (LddEvent) entity, offset);
	}

	/**
	 * 查询未向服务器发送的数据
	 */
	public List<LddEvent> loadByRefer(String refer) {
		List<LddEvent> result;
		try {
			de.greenrobot.dao.query.QueryBuilder<LddEvent> qb = queryBuilder();
			// The two conditions are combined with AND: a row must be pending (isSend 0) and have
			// exactly the given refer.
			qb.where(Properties.isSend.eq(0),Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			// On any failure the error is logged and an empty list is returned, which looks the
			// same as no matching rows.
			LogUtils.logException(e);
			result = new ArrayList<LddEvent>();
		}
		return result;
	}

	public List<LddEvent> loadUnsent() {
		List<LddEvent> result;
		try {
			// GROUP BY refer collapses pending rows to one per distinct refer. SQLite picks which
			// row of each group is returned, so the other columns come from an arbitrary member of
			// that group; pending rows with refer a, a, b yield two entities. SELECT * keeps the
			// createTable column order that readEntity relies on.
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM ldd WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LddEvent>();
		}
		return result;
	}

	public void deleteSent() {
		try {
			de.greenrobot.dao.query.QueryBuilder<LddEvent> qb = queryBuilder();
			// Rows marked 1 are loaded and then deleted as entities in a single transaction by
			// deleteInTx.
			qb.where(com.belvilor.android.framework.store.dao.LddEventDao.Properties.isSend.eq(1));
			List<LddEvent> result = qb.list();
			// The delete is skipped when the helper reports the list as empty.
			if(!ToastUtils.isEmpty(result)){
				deleteInTx(result);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, and the sent rows remain in the table.
			LogUtils.logException(e);
		}
	}
}
