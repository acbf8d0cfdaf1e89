package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.HisVideo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;
import unnamed.LogUtils;

/**
 * DAO for table "his_video", the watch history, keyed by wid.
 */
public class HisVideoDao extends BaseDao<HisVideo, String> {

	public static final String TABLENAME = "his_video";

	/**
	 * Properties of entity HisVideo.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property wid = new Property(0, String.class, "wid", true, "wid");
		public final static Property title = new Property(1, String.class, "title", false, "title");
		public final static Property url = new Property(2, String.class, "url", false, "url");
		public final static Property flashUrl = new Property(3, String.class, "flashUrl", false, "flashUrl");
		public final static Property imgUrl = new Property(4, String.class, "imgUrl", false, "imgUrl");
		public final static Property bigImgUrl = new Property(5, String.class, "bigImgUrl", false, "bigImgUrl");
		public final static Property watchCount = new Property(6, Integer.class, "watchCount", false, "watchCount");
		public final static Property createTime = new Property(7, String.class, "createTime", false, "createTime");
		public final static Property uploadTime = new Property(8, String.class, "uploadTime", false, "uploadTime");
		public final static Property favCount = new Property(9, Integer.class, "favCount", false, "favCount");
		public final static Property fileSize = new Property(10, Long.class, "fileSize", false, "fileSize");
		public final static Property duration = new Property(11, Long.class, "duration", false, "duration");
		public final static Property tags = new Property(12, String.class, "tags", false, "tags");
		public final static Property imdbScore = new Property(13, Float.class, "imdbScore", false, "imdbScore");
		public final static Property sourceType = new Property(14, Integer.class, "sourceType", false, "sourceType");
		public final static Property updateTime = new Property(15, Long.class, "updateTime", false, "updateTime");
		public final static Property preview = new Property(16, String.class, "preview", false, "preview");
		public final static Property download_url = new Property(17, String.class, "download_url", false, "download_url");
		public final static Property videoSize = new Property(18, String.class, "videoSize", false, "videoSize");
		public final static Property ctag = new Property(19, String.class, "ctag", false, "ctag");
		public final static Property predl = new Property(20, Boolean.class, "predl", false, "predl");
		public final static Property loop = new Property(21, Boolean.class, "loop", false, "loop");
		public final static Property slow = new Property(22, Boolean.class, "slow", false, "slow");
		public final static Property hotness = new Property(23, Float.class, "hotness", false, "hotness");
		public final static Property playlist = new Property(24, String.class, "playlist", false, "playlist");
		public final static Property cid = new Property(25, String.class, "cid", false, "cid");
		public final static Property playUrls = new Property(26, String.class, "playUrls", false, "playUrls");
		public final static Property downloadUrlStr = new Property(27, String.class, "downloadUrlStr", false, "downloadUrlStr");
		public final static Property saved = new Property(28, Boolean.class, "saved", false, "saved");
		public final static Property bodanId = new Property(29, String.class, "bodanId", false, "bodanId");
		public final static Property commentCount = new Property(30, Integer.class, "commentCount", false, "commentCount");
		public final static Property msec = new Property(31, Long.class, "msec", false, "msec");
		public final static Property maxWatchDuration = new Property(32, Long.class, "maxWatchDuration", false, "maxWatchDuration");
		public final static Property localWatch = new Property(33, Integer.class, "localWatch", false, "localWatch");
	}

	public HisVideoDao(DaoConfig config) {
		super(config);
	}

	public HisVideoDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'wid' TEXT PRIMARY KEY NOT NULL ," + // 0: wid
				"'title' TEXT," + // 1: title
				"'url' TEXT," + // 2: url
				"'flashUrl' TEXT," + // 3: flashUrl
				"'imgUrl' TEXT," + // 4: imgUrl
				"'bigImgUrl' TEXT," + // 5: bigImgUrl
				"'watchCount' INTEGER," + // 6: watchCount
				"'createTime' TEXT," + // 7: createTime
				"'uploadTime' TEXT," + // 8: uploadTime
				"'favCount' INTEGER," + // 9: favCount
				"'fileSize' INTEGER," + // 10: fileSize
				"'duration' INTEGER," + // 11: duration
				"'tags' TEXT," + // 12: tags
				"'imdbScore' REAL," + // 13: imdbScore
				"'sourceType' INTEGER," + // 14: sourceType
				"'updateTime' INTEGER," + // 15: updateTime
				"'preview' TEXT," + // 16: preview
				"'download_url' TEXT," + // 17: download_url
				"'videoSize' TEXT," + // 18: videoSize
				"'ctag' TEXT," + // 19: ctag
				"'predl' INTEGER," + // 20: predl
				"'loop' INTEGER," + // 21: loop
				"'slow' INTEGER," + // 22: slow
				"'hotness' REAL," + // 23: hotness
				"'playlist' TEXT," + // 24: playlist
				"'cid' TEXT," + // 25: cid
				"'playUrls' TEXT," + // 26: playUrls
				"'downloadUrlStr' TEXT," + // 27: downloadUrlStr
				"'saved' INTEGER," + // 28: saved
				"'bodanId' TEXT," + // 29: bodanId
				"'commentCount' INTEGER," + // 30: commentCount
				"'msec' INTEGER," + // 31: msec
				"'maxWatchDuration' INTEGER," + // 32: maxWatchDuration
				"'localWatch' INTEGER);"); // 33: localWatch
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, HisVideo entity) {
		stmt.clearBindings();

		String wid = entity.wid;
		if (wid != null) {
			stmt.bindString(1, wid);
		}

		String title = entity.title;
		if (title != null) {
			stmt.bindString(2, title);
		}

		String url = entity.url;
		if (url != null) {
			stmt.bindString(3, url);
		}

		String flashUrl = entity.flashUrl;
		if (flashUrl != null) {
			stmt.bindString(4, flashUrl);
		}

		String imgUrl = entity.imgUrl;
		if (imgUrl != null) {
			stmt.bindString(5, imgUrl);
		}

		String bigImgUrl = entity.bigImgUrl;
		if (bigImgUrl != null) {
			stmt.bindString(6, bigImgUrl);
		}
		stmt.bindLong(7, entity.watchCount);

		String createTime = entity.createTime;
		if (createTime != null) {
			stmt.bindString(8, createTime);
		}

		String uploadTime = entity.uploadTime;
		if (uploadTime != null) {
			stmt.bindString(9, uploadTime);
		}
		stmt.bindLong(10, entity.favCount);
		stmt.bindLong(11, entity.fileSize);
		stmt.bindLong(12, entity.duration);

		String tags = entity.tags;
		if (tags != null) {
			stmt.bindString(13, tags);
		}
		stmt.bindDouble(14, entity.imdbScore);
		stmt.bindLong(15, entity.sourceType);
		stmt.bindLong(16, entity.getUpdateTime());

		String preview = entity.preview;
		if (preview != null) {
			stmt.bindString(17, preview);
		}

		String download_url = entity.download_url;
		if (download_url != null) {
			stmt.bindString(18, download_url);
		}

		String videoSize = entity.videoSize;
		if (videoSize != null) {
			stmt.bindString(19, videoSize);
		}

		String ctag = entity.ctag;
		if (ctag != null) {
			stmt.bindString(20, ctag);
		}
		stmt.bindLong(21, entity.predl ? 1L : 0L);
		stmt.bindLong(22, entity.loop ? 1L : 0L);
		stmt.bindLong(23, entity.slow ? 1L : 0L);
		stmt.bindDouble(24, entity.hotness);

		String playlist = entity.playlist;
		if (playlist != null) {
			stmt.bindString(25, playlist);
		}

		String cid = entity.cid;
		if (cid != null) {
			stmt.bindString(26, cid);
		}

		String playUrls = entity.getPlayUrls();
		if (playUrls != null) {
			stmt.bindString(27, playUrls);
		}

		String downloadUrlStr = entity.getDownloadUrlStr();
		if (downloadUrlStr != null) {
			stmt.bindString(28, downloadUrlStr);
		}
		stmt.bindLong(29, entity.saved ? 1L : 0L);

		String bodanId = entity.bodanId;
		if (bodanId != null) {
			stmt.bindString(30, bodanId);
		}
		stmt.bindLong(31, entity.commentCount);
		stmt.bindLong(32, entity.msec);
		stmt.bindLong(33, entity.maxWatchDuration);
		stmt.bindLong(34, entity.localWatch);
	}

	@Override
	public String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	public HisVideo readEntity(Cursor cursor, int offset) {
		HisVideo entity = new HisVideo();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, HisVideo entity, int offset) {
		entity.wid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
		entity.title = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.url = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.flashUrl = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.imgUrl = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.bigImgUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.watchCount = cursor.isNull(offset + 6) ? 0 : cursor.getInt(offset + 6);
		entity.createTime = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
		entity.uploadTime = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
		entity.favCount = cursor.isNull(offset + 9) ? 0 : cursor.getInt(offset + 9);
		entity.fileSize = cursor.isNull(offset + 10) ? 0 : cursor.getLong(offset + 10);
		entity.duration = cursor.isNull(offset + 11) ? 0 : cursor.getLong(offset + 11);
		entity.tags = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
		entity.imdbScore = cursor.isNull(offset + 13) ? 0 : cursor.getFloat(offset + 13);
		entity.sourceType = cursor.isNull(offset + 14) ? 0 : cursor.getInt(offset + 14);
		entity.setUpdateTime(cursor.isNull(offset + 15) ? 0 : cursor.getLong(offset + 15));
		entity.preview = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
		entity.download_url = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
		entity.videoSize = cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18);
		entity.ctag = cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19);
		entity.predl = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
		entity.loop = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
		entity.slow = cursor.isNull(offset + 22) ? false : cursor.getShort(offset + 22) != 0;
		entity.hotness = cursor.isNull(offset + 23) ? 0 : cursor.getFloat(offset + 23);
		entity.playlist = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
		entity.cid = cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25);
		entity.setPlayUrls(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
		entity.setDownloadUrlStr(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
		entity.saved = cursor.isNull(offset + 28) ? false : cursor.getShort(offset + 28) != 0;
		entity.bodanId = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
		entity.commentCount = cursor.isNull(offset + 30) ? 0 : cursor.getInt(offset + 30);
		entity.msec = cursor.isNull(offset + 31) ? 0 : cursor.getLong(offset + 31);
		entity.maxWatchDuration = cursor.isNull(offset + 32) ? 0 : cursor.getLong(offset + 32);
		entity.localWatch = cursor.isNull(offset + 33) ? 0 : cursor.getInt(offset + 33);
	}

	@Override
	protected String updateKeyAfterInsert(HisVideo entity, long rowId) {
		return entity.wid;
	}

	@Override
	public String getKey(HisVideo entity) {
		return entity != null ? entity.wid : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	/**
	 * 某波单下的观看记录
	 */
	public List<HisVideo> queryByBodanId(String bodanId) {
		List<HisVideo> list = new ArrayList<HisVideo>();
		try {
			QueryBuilder<HisVideo> qb = queryBuilder();
			qb.where(Properties.bodanId.eq(bodanId));
			list = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return list;
	}

	/**
	 * 最近观看的 count 条记录, 最新的在前
	 */
	public List<HisVideo> queryRecent(int count) {
		List<HisVideo> list = new ArrayList<HisVideo>();
		try {
			QueryBuilder<HisVideo> qb = queryBuilder();
			qb.orderDesc(Properties.updateTime).orderRaw("T.rowid DESC").limit(count);
			list = qb.list();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return list;
	}
}
