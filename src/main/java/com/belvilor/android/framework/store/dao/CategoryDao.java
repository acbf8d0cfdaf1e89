package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.Category;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;

/**
 * DAO for table "category", the channel tabs in server order, keyed by cid.
 */
public class CategoryDao extends BaseDao<Category, String> {

	public static final String TABLENAME = "category";

	/**
	 * Properties of entity Category.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property cid = new Property(0, String.class, "cid", true, "cid");
		public final static Property name = new Property(1, String.class, "name", false, "name");
		public final static Property fav = new Property(2, Integer.class, "fav", false, "fav");
		public final static Property isEditable = new Property(3, Boolean.class, "isEditable", false, "isEditable");
		public final static Property init_line = new Property(4, Integer.class, "init_line", false, "init_line");
	}

	public CategoryDao(DaoConfig config) {
		super(config);
	}

	public CategoryDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'cid' TEXT PRIMARY KEY NOT NULL ," + // 0: cid
				"'name' TEXT," + // 1: name
				"'fav' INTEGER," + // 2: fav
				"'isEditable' INTEGER," + // 3: isEditable
				"'init_line' INTEGER);"); // 4: init_line
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, Category entity) {
		stmt.clearBindings();

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(1, cid);
		}

		String name = entity.name;
		if (name != null) {
			stmt.bindString(2, name);
		}
		stmt.bindLong(3, entity.fav);
		stmt.bindLong(4, entity.isEditable ? 1L : 0L);
		stmt.bindLong(5, entity.init_line);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public Category readEntity(Cursor cursor, int offset) {
		Category entity = new Category();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Category entity, int offset) {
		entity.cid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.fav = cursor.isNull(offset + 2) ? 0 : cursor.getInt(offset + 2);
		entity.isEditable = cursor.isNull(offset + 3) ? false : cursor.getShort(offset + 3) != 0;
		entity.init_line = cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4);
	}

	@Override
	protected String updateKeyAfterInsert(Category entity, long rowId) {
		return entity.cid;
	}

	@Override
	public String getKey(Category entity) {
		return entity != null ? entity.cid : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
