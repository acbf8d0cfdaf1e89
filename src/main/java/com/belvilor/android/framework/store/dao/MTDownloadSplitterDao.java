/*
 * Stores per-thread progress records for multi-threaded downloads in the mt_downloadSplitter
 * SQLite table through greenDAO, one row per thread, grouped by the wid value. The greenDAO base
 * calls bindValues when writing and readEntity/readKey when loading. Both use the same column
 * order as the Properties ordinals and the CREATE statement. insertSplitters creates the rows for
 * a download, updateDownloadLengths rewrites their progress, and deleteByWid removes them. The
 * last two start from queryByWid, so they only touch rows stored under that exact wid.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.MTDownloadSplitter;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;
import unnamed.ToastUtils;

/** 
 * DAO for table "mt_downloadSplitter".
*/
public class MTDownloadSplitterDao extends BaseDao<MTDownloadSplitter, Long> {

    public static final String TABLENAME = "mt_downloadSplitter";

    /**
     * Properties of entity MTDownloadSplitter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property ordinal is the column's cursor offset in readEntity and one less than its
         * bind index in bindValues; for example, wid is ordinal 2, read at offset + 2 and bound at
         * index 3. Adding or reordering a column means changing all three places together with the
         * CREATE statement.
         */
        public final static Property idProperty = new Property(0, Long.class, "id", true, "id");
        public final static Property downloadPathProperty = new Property(1, String.class, "downloadPath", false, "downloadPath");
        public final static Property widProperty = new Property(2, String.class, "wid", false, "wid");
        public final static Property threadIdProperty = new Property(3, int.class, "threadId", false, "threadId");
        public final static Property downloadLengthProperty = new Property(4, long.class, "downloadLength", false, "downloadLength");
        public final static Property updateTimeProperty = new Property(5, long.class, "updateTime", false, "updateTime");
        public final static Property posProperty = new Property(6, int.class, "pos", false, "pos");
        public final static Property fileSizeProperty = new Property(7, long.class, "fileSize", false, "fileSize");
    }

    public MTDownloadSplitterDao(DaoConfig config) {
        super(config);
    }

    public MTDownloadSplitterDao(DaoConfig config, BaseDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createSplitterTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when an inserted row
        // leaves it unbound; downloadPath is the only NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'downloadPath' TEXT NOT NULL ," + // 1: downloadPath
                "'wid' TEXT," + // 2: wid
                "'threadId' INTEGER," + // 3: threadId
                "'downloadLength' INTEGER," + // 4: downloadLength
                "'updateTime' INTEGER," + // 5: updateTime
                "'pos' INTEGER," + // 6: pos
                "'fileSize' INTEGER);"); // 7: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropSplitterTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MTDownloadSplitter entity) {
        stmt.clearBindings();
 
        Long id = entity.id;
        // A null id stays unbound, which is NULL after clearBindings, so SQLite generates the key;
        // updateKeyAfterInsert then copies it back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound with no null check; Android's bindString throws IllegalArgumentException for null,
        // which matches the NOT NULL column.
        stmt.bindString(2, entity.downloadPath);
 
        String wid = entity.wid;
        if (wid != null) {
            stmt.bindString(3, wid);
        }
        stmt.bindLong(4, entity.threadId);
        stmt.bindLong(5, entity.downloadLength);
        stmt.bindLong(6, entity.updateTime);
        stmt.bindLong(7, entity.pos);
        stmt.bindLong(8, entity.fileSize);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MTDownloadSplitter readEntity(Cursor cursor, int offset) {
        // A NULL wid comes back as an empty string and NULL numbers come back as 0, so a row saved
        // with a null wid does not read back as null.
        MTDownloadSplitter entity = new MTDownloadSplitter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // downloadPath
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // wid
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // threadId
            cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // downloadLength
            cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5), // updateTime
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // pos
            cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7) // fileSize
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MTDownloadSplitter entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.downloadPath = cursor.getString(offset + 1);
        entity.wid = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.threadId = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.downloadLength = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
        entity.updateTime = cursor.isNull(offset + 5) ? 0 : cursor.getLong(offset + 5);
        entity.pos = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.fileSize = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MTDownloadSplitter entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the rowid is the id value, so storing rowId here gives
        // a newly inserted entity its generated key.
        entity.id = rowId;
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MTDownloadSplitter entity) {
        if(entity != null) {
            return entity.id;
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    public List<MTDownloadSplitter> queryByWid(String wid) {
        // On any exception the error is logged and this empty immutable list is returned, so
        // callers cannot tell a failure from no matches and must not add to the result.
        List<MTDownloadSplitter> mtDownloadInfos = Collections.emptyList();
        try {
            QueryBuilder<MTDownloadSplitter> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.widProperty.eq(wid));
            mtDownloadInfos = queryBuilder.list();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return mtDownloadInfos;
    }

    /**
     * 插入多线程信息
     */
    public void insertSplitters(String downloadPath, String wid, Map<Integer, Long> threadIds, long fileSize){
        // Each map entry becomes its own row, with the key as threadId and the value as
        // downloadLength; for example, {0→0, 1→524288} with fileSize 1048576 inserts two rows that
        // share downloadPath, wid and fileSize. pos and updateTime are not set here, and each row
        // goes through a separate insert call.
        for(Map.Entry<Integer, Long> threadEntry : threadIds.entrySet()){
            MTDownloadSplitter splitter = new MTDownloadSplitter();
            splitter.downloadPath = downloadPath;
            splitter.wid = wid;
            splitter.downloadLength = threadEntry.getValue();
            splitter.threadId = threadEntry.getKey();
            splitter.fileSize = fileSize;
            insert(splitter);
        }
    }
    
    public void updateDownloadLengths(String wid, Map<Integer, Long> threadIds){
        List<MTDownloadSplitter> splitters = queryByWid(wid);
        if(ToastUtils.isEmpty(splitters)){
            return;
        }
        for(MTDownloadSplitter splitter : splitters){
            // The int threadId is boxed to Integer for the lookup. Threads missing from the map
            // keep their stored length, and map entries with no matching row are ignored rather
            // than inserted.
            Long downloadLength = threadIds.get(splitter.threadId);
            if(downloadLength != null){
                splitter.downloadLength = downloadLength;
            }
        }
        // Writes back every loaded row for this wid, changed or not, in one transaction.
        updateInTx(splitters);
    }

    public void deleteByWid(String wid){
        // Loading the rows first supplies the instances to detach; when none are found, nothing is
        // deleted.
        List<MTDownloadSplitter> mtDownloadSplitters = queryByWid(wid);
        if(ToastUtils.isEmpty(mtDownloadSplitters)){
            return;
        }
        try {
            QueryBuilder<MTDownloadSplitter> queryBuilder = queryBuilder();
            for(MTDownloadSplitter splitter : mtDownloadSplitters){
                // Detaching removes these instances from the DAO's identity scope, because the
                // bulk delete below is told not to detach and would otherwise leave cached copies
                // of deleted rows.
                detach(splitter);
            }
            queryBuilder.where(Properties.widProperty.eq(wid)).buildDelete().executeDeleteWithoutDetachingEntities();
        } catch (SQLException e) {
            // Only android.database.SQLException is caught here; other runtime exceptions reach
            // the caller.
            LogUtils.logException(e);
        }
    }
}
