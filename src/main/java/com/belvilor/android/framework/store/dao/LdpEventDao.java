/*
 * Persists LdpEvent records in the SQLite table ldp through greenDAO, keyed by a TEXT id, across
 * ten columns. Properties, createTable, bindValues and both readEvent forms share one column
 * order: bind index is ordinal plus one and cursor offset is offset plus ordinal. Entities are
 * written through bindValues and rebuilt through readEvent, with NULL text and numbers replaced by
 * "" and 0. isSend separates pending rows (0), returned by loadUnsent grouped by refer and by
 * loadByRefer for one refer, from sent rows (1), which deleteSent removes.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.LdpEvent;

import de.greenrobot.dao.Property;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.ToastUtils;
import unnamed.LogUtils;

/** 
 * LdpEvent
 */
public class LdpEventDao extends BaseDao {

	public static final String TABLENAME = "ldp";

	/**
	 * Properties of entity LdpEvent.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 with the true flag marks id as the primary key; otherInfo, ordinal 9, is the
		 * last column and binds at 10.
		 */
		public final static Property id = new Property(0, String.class, "id", true, "id");
		public final static Property pid = new Property(1, String.class, "pid", false, "pid");
		public final static Property refer = new Property(2, String.class, "refer", false, "refer");
		public final static Property color = new Property(3, String.class, "color", false, "color");
		public final static Property model = new Property(4, String.class, "model", false, "model");
		public final static Property rseq = new Property(5, long.class, "rseq", false, "rseq");
		public final static Property query = new Property(6, String.class, "query", false, "query");
		public final static Property isSend = new Property(7, int.class, "isSend", false, "isSend");
		public final static Property position = new Property(8, int.class, "position", false, "position");
		public final static Property otherInfo = new Property(9, String.class, "otherInfo", false, "otherInfo");
	};


	public LdpEventDao(de.greenrobot.dao.internal.DaoConfig config) {
		super(config);
	}

	public LdpEventDao(de.greenrobot.dao.internal.DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(android.database.sqlite.SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Passing ifNotExists as true adds IF NOT EXISTS, so creating an existing table does
		// nothing instead of raising an error.
		db.execSQL("CREATE TABLE " + constraint + "'ldp' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'pid' TEXT," + // 1: pid
				"'refer' TEXT," + // 2: refer
				"'color' TEXT," + // 3: color
				"'model' TEXT," + // 4: model
				"'rseq' INTEGER," + // 5: rseq
				"'query' TEXT," + // 6: query
				"'isSend' INTEGER," + // 7: isSend
				"'position' INTEGER," + // 8: position
				"'otherInfo' TEXT);"); // 9: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(android.database.sqlite.SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ldp'";
		db.execSQL(sql);
	}

	protected void bindValues(SQLiteStatement stmt, LdpEvent entity) {
		// The statement is reused between entities; clearing makes every text field skipped below
		// for being null become NULL instead of the previous entity's value.
		stmt.clearBindings();
		// id is bound without a null check because it is the NOT NULL primary key.
		stmt.bindString(1, entity.id);

		String pid = entity.pid;
		if (pid != null) {
			stmt.bindString(2, pid);
		}

		String refer = entity.refer;
		if (refer != null) {
			stmt.bindString(3, refer);
		}

		String color = entity.color;
		if (color != null) {
			stmt.bindString(4, color);
		}

		String model = entity.model;
		if (model != null) {
			stmt.bindString(5, model);
		}
		// rseq binds at 6, between model and query, following the table's column order rather than
		// grouping the numbers together.
		stmt.bindLong(6, entity.rseq);

		String query = entity.query;
		if (query != null) {
			stmt.bindString(7, query);
		}
		// In this table isSend comes before position (indexes 8 then 9), matching createTable and
		// the Properties ordinals.
		stmt.bindLong(8, entity.isSend);
		stmt.bindLong(9, entity.position);

		String otherInfo = entity.otherInfo;
		if (otherInfo != null) {
			stmt.bindString(10, otherInfo);
		}
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Object entity) {
		bindValues(stmt, (LdpEvent)entity);
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * Reads the primary key string from column offset + 0, used by readKey.
	 */
	public String readString(Cursor cursor, int offset) {
		return cursor.getString(offset + 0);
	}

	/**
	 * Each NULL text column becomes "" and each NULL number becomes 0, so a null pid or query
	 * written earlier is read back as "".
	 */
	public LdpEvent readEvent(Cursor cursor, int offset) {
		LdpEvent entity = new LdpEvent(
				cursor.getString(offset + 0), // id
				cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // pid
				cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // refer
				cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // color
				cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // model
				cursor.isNull(offset + 5) ? 0l	: cursor.getLong(offset + 5), // rseq
				cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // query
				cursor.isNull(offset + 7) ? 0	: cursor.getInt(offset + 7), // isSend
				cursor.isNull(offset + 8) ? 0	: cursor.getInt(offset + 8), // position
				cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9) // otherInfo
				);
		return entity;
	}

	/**
	 * Refills an existing entity with the same mapping as the constructor form; both must keep
	 * identical offsets and defaults.
	 */
	public void readEvent(Cursor cursor, LdpEvent entity, int offset) {
		entity.id = cursor.getString(offset + 0);
		entity.pid = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
		entity.refer = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
		entity.color = cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3);
		entity.model = cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4);
		entity.rseq = cursor.isNull(offset + 5) ? 0l	: cursor.getLong(offset + 5);
		entity.query = cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6);
		entity.isSend = cursor.isNull(offset + 7) ? 0	: cursor.getInt(offset + 7);
		entity.position = cursor.isNull(offset + 8) ? 0	: cursor.getInt(offset + 8);
		entity.otherInfo = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
	}


	/**
	 * The key is the entity's own TEXT id, so the rowid from the insert is not used and the id is
	 * returned as it was before.
	 */
	protected String getIdAfterInsert(LdpEvent entity, long rowId) {
		return entity.id;
	}
	@Override
	protected Object updateKeyAfterInsert(Object entity, long rowId) {
		return getIdAfterInsert((LdpEvent) entity, rowId);
	}

	@Override
	public Object readKey(Cursor cursor, int offset) {
		return readString(cursor, offset);
	}

	/**
	 * A null entity yields a null key instead of an exception.
	 */
	public String getId(LdpEvent  entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	public Object getKey(Object entity) {
		return getId((LdpEvent)entity);
	}

	@Override
	public Object readEntity(Cursor cursor, int offset) {
		return readEvent(cursor, offset);
	}

	@Override
	public void readEntity(Cursor cursor, Object entity, int offset) {
		readEvent(cursor, (LdpEvent) entity, offset);
	}



	/**
	 * 查询未向服务器发送的数据
	 */
	public List<LdpEvent> loadByRefer(String refer) {
		List<LdpEvent> result;
		try {
			de.greenrobot.dao.query.QueryBuilder<LdpEvent> qb = queryBuilder();
			// Both conditions must hold: the row is pending (isSend 0) and its refer equals the
			// argument exactly.
			qb.where(Properties.isSend.eq(0),Properties.refer.eq(refer));
			result = qb.list();
		} catch (Exception e) {
			// Errors are logged and replaced by an empty list, so a failed query looks like no
			// pending rows for that refer.
			LogUtils.logException(e);
			result = new ArrayList<LdpEvent>();
		}
		return result;
	}

	public List<LdpEvent> loadUnsent() {
		List<LdpEvent> result;
		try {
			// GROUP BY refer returns one pending row per distinct refer, with SQLite choosing
			// which row of each group supplies the other columns. Pending rows with refer x, x, y
			// give two entities, and each refer's full set can then be loaded with loadByRefer.
			// SELECT * keeps the column order that readEntity reads by position.
			result = loadAllAndCloseCursor(db.rawQuery("SELECT * FROM ldp WHERE isSend = ? GROUP BY refer", new String[]{"0"}));
		} catch (Exception e) {
			LogUtils.logException(e);
			result = new ArrayList<LdpEvent>();
		}
		return result;
	}

	public void deleteSent() {
		try {
			de.greenrobot.dao.query.QueryBuilder<LdpEvent> qb = queryBuilder();
			// Rows marked 1 are loaded first and then removed as entities by deleteInTx in a
			// single transaction.
			qb.where(Properties.isSend.eq(1));
			List<LdpEvent> result = qb.list();
			// No delete is issued when the helper reports the list as empty.
			if(!ToastUtils.isEmpty(result)){
				deleteInTx(result);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed; the method still returns normally and the sent
			// rows stay in the table.
			LogUtils.logException(e);
		}
	}

}
