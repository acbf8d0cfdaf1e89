package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.OfflineVideo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtils;

/**
 * Singleton DAO of the videos kept for offline watching, table "ol_video", keyed by wid. The
 * model's fields come from the video classes, which carry no ORMLite annotations, so the columns
 * are declared here.
 */
public class OfflineVideoDao extends AbstractDao<OfflineVideo> {

	private static final String[] COLUMNS = {"wid", "title", "url", "imgUrl", "bigImgUrl", "watchCount",
			"createTime", "duration", "sourceType", "updateTime", "preview", "ctag", "cid", "playUrls",
			"downloadStatus", "tryCount", "scaned"};

	static {
		List<DatabaseFieldConfig> fields = new ArrayList<DatabaseFieldConfig>();
		for (String column : COLUMNS) {
			DatabaseFieldConfig field = new DatabaseFieldConfig(column);
			field.setId("wid".equals(column));
			fields.add(field);
		}
		List<DatabaseTableConfig<?>> tables = new ArrayList<DatabaseTableConfig<?>>();
		tables.add(new DatabaseTableConfig<OfflineVideo>(OfflineVideo.class, "ol_video", fields));
		DaoManager.addCachedDatabaseConfigs(tables);
	}

	public OfflineVideoDao() {
		super(OfflineVideo.class);
	}

	private static class OfflineVideoDaoHolder {
		private static OfflineVideoDao instance = new OfflineVideoDao();
	}

	public static OfflineVideoDao getInstance() {
		return OfflineVideoDaoHolder.instance;
	}

	/**
	 * The offline videos whose download has finished, the latest first.
	 */
	public List<OfflineVideo> getDownloadVideos() {
		try {
			Dao<OfflineVideo, String> dao = helper.getDao(OfflineVideo.class);
			return dao.queryBuilder().orderBy("updateTime", false).where().eq("downloadStatus", 3).query();
		} catch (SQLException e) {
			LogUtils.e(e);
			return new ArrayList<OfflineVideo>();
		}
	}

	/**
	 * The record of wid, or null.
	 */
	public OfflineVideo load(String wid) {
		try {
			Dao<OfflineVideo, String> dao = helper.getDao(OfflineVideo.class);
			return dao.queryForId(wid);
		} catch (SQLException e) {
			LogUtils.e(e);
			return null;
		}
	}
}
