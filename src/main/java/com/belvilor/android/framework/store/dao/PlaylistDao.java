/*
 * Stores playlists in the playlist SQLite table through greenDAO, keyed by a caller-supplied text
 * id rather than a generated row id. bindValues and the two readEntity methods convert between the
 * entity fields and the twenty columns in Properties order. Booleans are stored as 1 or 0, and
 * NULLs are read back as empty strings, zeros or false. saveEntity fills in defaults before an
 * insert-or-replace. The query methods wrap greenDAO QueryBuilder calls, log failures and return
 * false or an empty list instead of throwing.
 */
package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.PlayList;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * DAO for table "playlist".
*/
public class PlaylistDao extends BaseDao<PlayList, String> {

	public static final String TABLENAME = "playlist";
	
    /** Properties of entity PlayList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal n is the cursor offset read in readEntity and bind index n + 1 in bindValues;
         * for example, liked at ordinal 19 is read at offset + 19 and bound at index 20. Any
         * column change must keep these three places and the CREATE statement in step.
         */
        public final static Property idProperty = new Property(0, String.class, "id", true, "id");
        public final static Property nameProperty = new Property(1, String.class, "name", false, "name");
        public final static Property imageProperty = new Property(2, String.class, "image", false, "image");
        public final static Property totalProperty = new Property(3, Integer.class, "total", false, "total");
        public final static Property updateProperty = new Property(4, Long.class, "update", false, "update");
        public final static Property updateCountProperty = new Property(5, Long.class, "update_count", false, "update_count");
        public final static Property favCountProperty = new Property(6, Integer.class, "favCount", false, "favCount");
        public final static Property watchCountProperty = new Property(7, Long.class, "watchCount", false, "watchCount");
        public final static Property createTimeProperty = new Property(8, Long.class, "createTime", false, "createTime");
        public final static Property lastVideoWidProperty = new Property(9, String.class, "lastVideoWid", false, "lastVideoWid");
        public final static Property widsProperty = new Property(10, String.class, "wids", false, "wids");
        public final static Property favtimeProperty = new Property(11, Long.class, "favtime", false, "favtime");
        public final static Property cidProperty = new Property(12, String.class, "cid", false, "cid");
        public final static Property statusProperty = new Property(13, Integer.class, "status", false, "status");
        public final static Property orderbyProperty = new Property(14, String.class, "orderby", false, "orderby");
        public final static Property typeProperty = new Property(15, Integer.class, "type", false, "type");
        public final static Property ctagProperty = new Property(16, String.class, "ctag", false, "ctag");
        public final static Property isBodanProperty = new Property(17, String.class, "isBodan", false, "isBodan");
        public final static Property updateTimeProperty = new Property(18, String.class, "updateTime", false, "updateTime");
        public final static Property likedProperty = new Property(19, boolean.class, "liked", false, "liked");
    };


    public PlaylistDao(DaoConfig config) {
        super(config);
    }
    
    public PlaylistDao(DaoConfig config, BaseDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createPlaylistTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are single-quoted, so a name such as update, which is an SQL keyword, works
        // as a column. id is the only NOT NULL column and gets no generated value, so every stored
        // playlist needs its id set before insert.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'id' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'name' TEXT," + // 1: name
                "'image' TEXT," + // 2: image
                "'total' INTEGER," + // 3: total
                "'update' INTEGER," + // 4: update
                "'update_count' INTEGER," + // 5: update_count
                "'favCount' INTEGER," + // 6: favCount
                "'watchCount' INTEGER," + // 7: watchCount
                "'createTime' INTEGER," + // 8: createTime
                "'lastVideoWid' TEXT," + // 9: lastVideoWid
                "'wids' TEXT," + // 10: wids
                "'favtime' INTEGER," + // 11: favtime
                "'cid' TEXT," + // 12: cid
                "'status' INTEGER," + // 13: status
                "'orderby' TEXT," + // 14: orderby
                "'type' INTEGER," + // 15: type
                "'ctag' TEXT," + // 16: ctag
                "'isBodan' INTEGER," + // 17: isBodan
                "'updateTime' INTEGER," + // 18: updateTime
                "'liked' INTEGER);"); // 19: liked
    }

    /** Drops the underlying database table. */
    public static void dropPlaylistTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlayList entity) {
        stmt.clearBindings();
 
        // Null strings are left unbound and so are written as NULL, while the numeric fields are
        // always bound with bindLong.
        String id = entity.id;
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.image;
        if (image != null) {
            stmt.bindString(3, image);
        }
        stmt.bindLong(4, entity.total);
        stmt.bindLong(5, entity.update);
        stmt.bindLong(6, entity.update_count);
        stmt.bindLong(7, entity.favCount);
        stmt.bindLong(8, entity.watchCount);
        // createTime is written through its getter and read back through setCreateTime, while
        // every other field is accessed directly.
        stmt.bindLong(9, entity.getCreateTime());
 
        String lastVideoWid = entity.lastVideoWid;
        if (lastVideoWid != null) {
            stmt.bindString(10, lastVideoWid);
        }
 
        String wids = entity.wids;
        if (wids != null) {
            stmt.bindString(11, wids);
        }
        stmt.bindLong(12, entity.favtime);
 
        String cid = entity.cid;
        if (cid != null) {
            stmt.bindString(13, cid);
        }
        stmt.bindLong(14, entity.status);
 
        String orderby = entity.orderby;
        if (orderby != null) {
            stmt.bindString(15, orderby);
        }
        stmt.bindLong(16, entity.type);
 
        String ctag = entity.ctag;
        if (ctag != null) {
            stmt.bindString(17, ctag);
        }
        // Booleans go into INTEGER columns as 1 or 0 and are read back with getShort(...) != 0, so
        // any non-zero stored value reads as true.
        stmt.bindLong(18, entity.isBodan ? 1L: 0L);
        stmt.bindLong(19, entity.updateTime);
        stmt.bindLong(20, entity.liked ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL id is reported here as null, while readEntity turns the same NULL into an empty
        // string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
    
    /** @inheritdoc */
    @Override
    public PlayList readEntity(Cursor cursor, int offset) {
        // Every NULL text column becomes an empty string and every NULL number becomes 0, so a
        // playlist saved with a null name or cid reads back with "" rather than null.
        PlayList entity = new PlayList( //
            cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3), // total
            cursor.isNull(offset + 4) ? 0: cursor.getLong(offset + 4), // update
            cursor.isNull(offset + 5) ? 0: cursor.getLong(offset + 5), // update_count
            cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6), // favCount
            cursor.isNull(offset + 7) ? 0: cursor.getLong(offset + 7), // watchCount
            cursor.isNull(offset + 8) ? 0: cursor.getLong(offset + 8), // createTime
            cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // lastVideoWid
            cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // wids
            cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11), // favtime
            cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // cid
            cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13), // status
            cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // orderby
            cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15), // type
            cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16), // ctag
            cursor.isNull(offset + 17) ? false : cursor.getShort(offset + 17) != 0,// isBodan
            cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18), // updateTime
            cursor.isNull(offset + 19) ? false : cursor.getShort(offset + 19) != 0// liked
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayList entity, int offset) {
        entity.id = cursor.isNull(offset + 0) ? "" : cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1);
        entity.image = cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2);
        entity.total = cursor.isNull(offset + 3) ? 0 : cursor.getInt(offset + 3);
        entity.update = cursor.isNull(offset + 4) ? 0: cursor.getLong(offset + 4);
        entity.update_count = cursor.isNull(offset + 5) ? 0: cursor.getLong(offset + 5);
        entity.favCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
        entity.watchCount = cursor.isNull(offset + 7) ? 0: cursor.getLong(offset + 7);
        entity.setCreateTime(cursor.isNull(offset + 8) ? 0: cursor.getLong(offset + 8));
        entity.lastVideoWid = cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9);
        entity.wids = cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10);
        entity.favtime = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
        entity.cid = cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12);
        entity.status = cursor.isNull(offset + 13) ? 0 : cursor.getInt(offset + 13);
        entity.orderby = cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14);
        entity.type = cursor.isNull(offset + 15) ? 0 : cursor.getInt(offset + 15);
        entity.ctag = cursor.isNull(offset + 16) ? "" : cursor.getString(offset + 16);
        entity.isBodan = cursor.isNull(offset + 17) ? false : cursor.getShort(offset + 17) != 0;
        entity.updateTime = cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18);
        entity.liked = cursor.isNull(offset + 19) ? false : cursor.getShort(offset + 19) != 0;
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PlayList entity, long rowId) {
        // The key is the text id that the caller set, so the SQLite rowId is ignored and the
        // entity is left unchanged.
        return entity.id;
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(PlayList entity) {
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

    /**
     * 保存播单
     */
    @Override
    public void saveEntity(PlayList playList){
    	try {
    		// When cid is empty and topicids is not, cid is built by joining topicids with commas;
    		// a non-empty cid is kept as is. orderby defaults to "1" when empty. Both changes are
    		// made on the passed object itself before it is saved.
    		if(StringUtils.isEmpty(playList.cid) && !ToastUtils.isEmpty(playList.topicids)){
    			playList.cid = StringUtils.join(playList.topicids, ",");
    		}
    		if(StringUtils.isEmpty(playList.orderby)){
    			playList.orderby = "1";
    		}
    		// insertOrReplace replaces any existing row with the same id, so saving a playlist
    		// twice leaves one row holding the latest values.
    		insertOrReplace(playList);
		} catch (Exception e) {
			// Any exception, including one from a null playList, is logged and swallowed, so the
			// caller gets no signal that the save failed.
			LogUtils.logException(e);
		}
    }

    /**
     * 播单是否存在
     */
    public boolean existsPlaylist(String pid){
    	boolean result = false;
    	try {
    		// Any exception while loading is logged and treated as not existing, so false means
    		// either absent or unreadable.
    		PlayList p = load(pid);
    		if(p != null){
    			result = true;
    		}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
    	return result;
    }
    
    /**
     * 查询所有的播单
     */
    public List<PlayList> loadAllPlaylistsOrdered(){
        // Starts as an empty mutable list, so a caught SQLException still returns a usable list.
        List<PlayList> playLists = new ArrayList<PlayList>();
        try {
            QueryBuilder<PlayList> queryBuilder = queryBuilder();
            // The two where calls are ANDed together: id and name must each be non-null and non-empty.
            queryBuilder.where(Properties.idProperty.isNotNull(), Properties.idProperty.notEq(""));
            queryBuilder.where(Properties.nameProperty.isNotNull(), Properties.nameProperty.notEq(""));
            // Newest createTime comes first; in SQLite's descending order, rows with a NULL
            // createTime come after all others.
            queryBuilder.orderDesc(Properties.createTimeProperty);
            playLists = queryBuilder.list();
        } catch (SQLException e) {
            LogUtils.logException(e);
        }
        return playLists;
    }
    
    /**
     * 根据pid列表获取播单列表
     */
    public List<PlayList> queryPlaylistsByIds(List<String> pids){
    	List<PlayList> playLists = new ArrayList<PlayList>();
    	try {
    		QueryBuilder<PlayList> builder = queryBuilder();
    		// Results follow updateTime, newest first, not the order of pids. Ids with no row are
    		// simply absent, and a repeated id still yields only one row.
    		builder.where(Properties.idProperty.in(pids));
    		builder.orderDesc(Properties.updateTimeProperty);
    		playLists = builder.list();
		} catch (SQLException e) {
			// Only android.database.SQLException is caught; other runtime exceptions from building
			// or running the query reach the caller.
			LogUtils.logException(e);
		}
    	return playLists;
    }
}
