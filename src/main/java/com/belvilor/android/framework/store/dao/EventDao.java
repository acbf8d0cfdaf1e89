package com.belvilor.android.framework.store.dao;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table "event", the generic events. Only its creation and removal are used.
 */
public class EventDao {

	public static final String TABLENAME = "event";

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
				"'name' TEXT," + // 1: name
				"'refer' TEXT," + // 2: refer
				"'isSend' INTEGER," + // 3: isSend
				"'rseq' INTEGER," + // 4: rseq
				"'otherInfo' TEXT);"); // 5: otherInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}
}
