/*
 * Stores push message entries in the pushmsgs SQLite table through greenDAO, each keyed by its
 * pushId string and holding a source and a time. bindValues writes the three columns in Properties
 * order, and readEntity reads them back with NULL numbers as 0. getKey and updateKeyAfterInsert
 * both use pushId, so the key always comes from the entity and never from SQLite's rowid.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.PushSimpleMessage;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;

public class PushSimpleMessageDao extends BaseDao<PushSimpleMessage, String> {

    public static final String TABLENAME = "pushmsgs";

    /**
     * Properties of entity PushSimpleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property pushIdProperty = new Property(0, String.class, "pushId", true, "pushId");
        public final static Property pushSourceProperty = new Property(1, Integer.class, "pushSource", false, "pushSource");
        public final static Property timeProperty = new Property(2, Long.class, "time", false, "time");
    }


    public PushSimpleMessageDao(DaoConfig config) {
        super(config);
    }
    
    public PushSimpleMessageDao(DaoConfig config, BaseDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createPushMsgTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // pushId is the primary key but has no NOT NULL constraint, and its value comes from the
        // entity rather than being generated.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'pushId' TEXT PRIMARY KEY ," + // 0: pushId
                "'pushSource' INTEGER," + // 1: pushSource
                "'time' INTEGER);"); // 2: time
    }

    /** Drops the underlying database table. */
    public static void dropPushMsgTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PushSimpleMessage entity) {
        stmt.clearBindings();
 
        // A null pushId is left unbound and written as NULL, while pushSource and time are always
        // bound.
        String pushId = entity.pushId;
        if (pushId != null) {
            stmt.bindString(1, pushId);
        }
        stmt.bindLong(2, entity.pushSource);
        stmt.bindLong(3, entity.time);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PushSimpleMessage readEntity(Cursor cursor, int offset) {
    	// A NULL pushId reads back as null rather than an empty string, while a NULL pushSource or
    	// time becomes 0.
    	PushSimpleMessage entity = new PushSimpleMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // pushId
            cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1), // pushSource
            cursor.isNull(offset + 2) ? 0: cursor.getLong(offset + 2) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PushSimpleMessage entity, int offset) {
        entity.pushId = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.pushSource = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.time = cursor.isNull(offset + 2) ? 0: cursor.getLong(offset + 2);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PushSimpleMessage entity, long rowId) {
        // The rowId is ignored because the text pushId is the key, so the entity is not modified
        // after insert.
        return entity.pushId;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PushSimpleMessage entity) {
        // Returns null both for a null entity and for an entity whose pushId is null.
        if(entity != null) {
            return entity.pushId;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
