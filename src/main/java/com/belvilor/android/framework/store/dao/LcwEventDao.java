/*
 * Maps LcwEvent objects to rows of the SQLite table lcw through greenDAO, keyed by a TEXT id. The
 * same column order is used by the Properties ordinals, the columns in createTable, the bind
 * indexes in bindValues and the cursor offsets in readEvent, so a new column has to go in at the
 * same position in all four. The isSend column drives the send cycle: loadUnsent fetches rows with
 * isSend 0 and deleteSent removes rows with isSend 1. A row with any other isSend value is neither
 * loaded nor removed by these methods.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LcwEvent;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.ToastUtils;
import unnamed.LogUtils;

/** 
 * LcwEvent
 */
public class LcwEventDao extends BaseDao {

	public static final String TABLENAME = "lcw";

	/**
	 * Properties of entity LcwEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 with the true flag marks id as the primary key. Each ordinal is the column's
		 * position in createTable and its bind index minus one, so rseq, ordinal 6, binds at 7.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property lid = new Property(1, String.class, "lid", false, "lid");
		public final static Property refer = new Property(2, String.class, "refer", false, "refer");
		public final static Property position = new Property(3, Integer.class, "position", false, "position");
		public final static Property isSend = new Property(4, Integer.class, "isSend", false, "isSend");
		public final static Property otherinfo = new Property(5, String.class, "otherinfo", false, "otherinfo");
		public final static Property rseq = new Property(6, Long.class, "rseq", false, "rseq");
	};


	public LcwEventDao(de.greenrobot.dao.internal.DaoConfig config) {
		super(config);
	}

	public LcwEventDao(de.greenrobot.dao.internal.DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'lcw' (...), so
		// calling it on an existing table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'lcw' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'lid' TEXT," + // 1: lid
				"'refer' TEXT," + // 2: refer
				"'position' INTEGER," + // 3: position
				"'isSend' INTEGER," + // 4: isSend
				"'otherinfo' TEXT," + // 5: otherinfo
				"'rseq' INTEGER);"); // 6: rseq
	}

	/** Drops the underlying database table. */
	public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'lcw'";
		db.execSQL(sql);
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	protected void bindValues(SQLiteStatement stmt, LcwEvent entity) {
		// The statement is reused across entities and a null text field skips its bind, so without
		// clearing, that column would get the previous entity's value; after clearing it gets
		// NULL.
		stmt.clearBindings();
		// id is bound without the null check the optional text columns get, because it is the NOT
		// NULL primary key.
		stmt.bindString(1, entity.id);

		String lid = entity.lid;
		if (lid != null) {
			stmt.bindString(2, lid);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(3, refer);
		}
		// The numeric fields are bound without null checks, so columns 4, 5 and 7 each receive a
		// number.
		stmt.bindLong(4, entity.position);
		stmt.bindLong(5, entity.isSend);

		String otherinfo = entity.otherinfo;
		if (otherinfo != null) {
			stmt.bindString(6, otherinfo);
		}
		stmt.bindLong(7, entity.rseq);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Object entity) {
		bindValues(stmt, (LcwEvent)entity);
	}

	/**
	 * Reads the primary key as a string from the row's first column, offset + 0; readKey returns
	 * it.
	 */
	public String readString(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	public LcwEvent readEvent(Cursor cursor, int offset) {
		// NULL columns come back as "" or 0, so an entity stored with a null lid is read back with
		// lid equal to "" rather than null. id is read without a check.
		LcwEvent entity = new LcwEvent(
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // lid
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
				cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // position
				cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4), // isSend
				cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // otherinfo
				cursor.isNull(offset + 6) ? 0l : cursor.getLong(offset + 6) // rseq
				);
		return entity;
	}

	public void readEvent(Cursor cursor, LcwEvent entity, int offset) {
		// Fills an existing entity in place with the same mapping as the constructor form above;
		// the NULL-to-default rules must stay identical in both.
		entity.id = cursor.getString(offset + 0);
		entity.lid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.position = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
		entity.isSend = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
		entity.otherinfo = cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5);
		entity.rseq = cursor.isNull(offset + 6) ? 0l : cursor.getLong(offset + 6);
	}

	@Override
	protected Object updateKeyAfterInsert(Object entity, long rowId) {
		return getIdAfterInsert((LcwEvent) entity, rowId);
	}

	@Override
	public Object readKey(Cursor cursor, int offset) {
		return readString(cursor, offset);
	}

	/**
	 * The key is the entity's own TEXT id, not the SQLite rowid, so rowId is ignored and the id
	 * set before the insert is returned unchanged.
	 */
	protected String getIdAfterInsert(LcwEvent entity, long rowId) {
		return entity.id;
	}

	/**
	 * Returns null for a null entity instead of throwing.
	 */
	public String getId(LcwEvent  entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	public Object getKey(Object entity) {
		return getId((LcwEvent)entity);
	}

	@Override
	public Object readEntity(Cursor cursor, int offset) {
		return readEvent(cursor, offset);
	}

	@Override
	public void readEntity(Cursor cursor, Object entity, int offset) {
		readEvent(cursor, (LcwEvent) entity, offset);
	}

	public List<LcwEvent> loadUnsent() {
		List<LcwEvent> result;
		try {
			de.greenrobot.dao.query.QueryBuilder<LcwEvent> qb = queryBuilder();
			// A value of 0 marks a row as not yet sent.
			qb.where(com.belvilor.android.framework.store.dao.LcwEventDao.Properties.isSend.eq(0));
			result = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LcwEvent>();
		}
		return result;
	}

	public void deleteSent() {
		try {
			de.greenrobot.dao.query.QueryBuilder<LcwEvent> qb = queryBuilder();
			// Rows marked 1 are loaded first, then deleteInTx deletes them as entities in a single
			// transaction.
			qb.where(com.belvilor.android.framework.store.dao.LcwEventDao.Properties.isSend.eq(1));
			List<LcwEvent> result = qb.list();
			// Skips the delete when the helper reports the list as empty.
			if(!ToastUtils.isEmpty(result)){
				deleteInTx(result);
			}
		} catch (Exception e) {
			// Failures are logged and swallowed: the method returns normally and the rows stay in
			// the table.
			LogUtils.logException(e);
		}
	}

}
