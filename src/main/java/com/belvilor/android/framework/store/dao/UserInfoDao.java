package com.belvilor.android.framework.store.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belvilor.android.framework.store.model.UserInfo;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import unnamed.BaseDao;
import unnamed.BaseDaoSession;

/**
 * DAO for table "user". babyInfo, the last column, was added in database version 750 (see AppUpdateHelper).
 */
public class UserInfoDao extends BaseDao<UserInfo, Long> {

	public static final String TABLENAME = "user";

	/**
	 * Properties of entity UserInfo.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		public final static Property id = new Property(0, Long.class, "id", true, "id");
		public final static Property sid = new Property(1, String.class, "sid", false, "sid");
		public final static Property uid = new Property(2, String.class, "uid", false, "uid");
		public final static Property profile = new Property(3, String.class, "profile", false, "profile");
		public final static Property qqNumber = new Property(4, Long.class, "qqNumber", false, "qqNumber");
		public final static Property token = new Property(5, String.class, "token", false, "token");
		public final static Property source = new Property(6, String.class, "source", false, "source");
		public final static Property createTime = new Property(7, Long.class, "createTime", false, "createTime");
		public final static Property myProfiles = new Property(8, String.class, "myProfiles", false, "myProfiles");
		public final static Property firstAccess = new Property(9, Boolean.class, "firstAccess", false, "firstAccess");
		public final static Property thirdPratyId = new Property(10, String.class, "thirdPratyId", false, "thirdPratyId");
		public final static Property picAddress = new Property(11, String.class, "picAddress", false, "picAddress");
		public final static Property nickName = new Property(12, String.class, "nickName", false, "nickName");
		public final static Property signature = new Property(13, String.class, "signature", false, "signature");
		public final static Property secret = new Property(14, String.class, "secret", false, "secret");
		public final static Property accessToken = new Property(15, String.class, "accessToken", false, "accessToken");
		public final static Property expiresIn = new Property(16, Long.class, "expiresIn", false, "expiresIn");
		public final static Property last_profile = new Property(17, String.class, "last_profile", false, "last_profile");
		public final static Property availableTime = new Property(18, Long.class, "availableTime", false, "availableTime");
		public final static Property scope = new Property(19, Integer.class, "scope", false, "scope");
		public final static Property pgc_act = new Property(20, Boolean.class, "pgc_act", false, "pgc_act");
		public final static Property pgc_modify = new Property(21, Boolean.class, "pgc_modify", false, "pgc_modify");
		public final static Property pgc_cid = new Property(22, String.class, "pgc_cid", false, "pgc_cid");
		public final static Property pgc_status = new Property(23, Integer.class, "pgc_status", false, "pgc_status");
		public final static Property tlsSig = new Property(24, String.class, "tlsSig", false, "tlsSig");
		public final static Property fansCount = new Property(25, Integer.class, "fansCount", false, "fansCount");
		public final static Property focusCount = new Property(26, Integer.class, "focusCount", false, "focusCount");
		public final static Property level = new Property(27, Integer.class, "level", false, "level");
		public final static Property starLevel = new Property(28, Integer.class, "starLevel", false, "starLevel");
		public final static Property bindMobile = new Property(29, String.class, "bindMobile", false, "bindMobile");
		public final static Property ExtraColumn = new Property(30, String.class, "babyInfo", false, "babyInfo");
	}

	public UserInfoDao(DaoConfig config) {
		super(config);
	}

	public UserInfoDao(DaoConfig config, BaseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
				"'id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"'sid' TEXT," + // 1: sid
				"'uid' TEXT," + // 2: uid
				"'profile' TEXT," + // 3: profile
				"'qqNumber' INTEGER," + // 4: qqNumber
				"'token' TEXT," + // 5: token
				"'source' TEXT," + // 6: source
				"'createTime' INTEGER," + // 7: createTime
				"'myProfiles' TEXT," + // 8: myProfiles
				"'firstAccess' INTEGER," + // 9: firstAccess
				"'thirdPratyId' TEXT," + // 10: thirdPratyId
				"'picAddress' TEXT," + // 11: picAddress
				"'nickName' TEXT," + // 12: nickName
				"'signature' TEXT," + // 13: signature
				"'secret' TEXT," + // 14: secret
				"'accessToken' TEXT," + // 15: accessToken
				"'expiresIn' INTEGER," + // 16: expiresIn
				"'last_profile' TEXT," + // 17: last_profile
				"'availableTime' INTEGER," + // 18: availableTime
				"'scope' INTEGER," + // 19: scope
				"'pgc_act' INTEGER," + // 20: pgc_act
				"'pgc_modify' INTEGER," + // 21: pgc_modify
				"'pgc_cid' TEXT," + // 22: pgc_cid
				"'pgc_status' INTEGER," + // 23: pgc_status
				"'tlsSig' TEXT," + // 24: tlsSig
				"'fansCount' INTEGER," + // 25: fansCount
				"'focusCount' INTEGER," + // 26: focusCount
				"'level' INTEGER," + // 27: level
				"'starLevel' INTEGER," + // 28: starLevel
				"'bindMobile' TEXT," + // 29: bindMobile
				"'babyInfo' TEXT);"); // 30: babyInfo
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, UserInfo entity) {
		stmt.clearBindings();

		Long id = entity.id;
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String sid = entity.sid;
		if (sid != null) {
			stmt.bindString(2, sid);
		}

		String uid = entity.uid;
		if (uid != null) {
			stmt.bindString(3, uid);
		}

		String profile = entity.profile;
		if (profile != null) {
			stmt.bindString(4, profile);
		}
		stmt.bindLong(5, entity.qqNumber);

		String token = entity.token;
		if (token != null) {
			stmt.bindString(6, token);
		}

		String source = entity.source;
		if (source != null) {
			stmt.bindString(7, source);
		}
		stmt.bindLong(8, entity.createTime);

		String myProfiles = entity.myProfiles;
		if (myProfiles != null) {
			stmt.bindString(9, myProfiles);
		}
		stmt.bindLong(10, entity.firstAccess ? 1L : 0L);

		String thirdPratyId = entity.thirdPratyId;
		if (thirdPratyId != null) {
			stmt.bindString(11, thirdPratyId);
		}

		String picAddress = entity.picAddress;
		if (picAddress != null) {
			stmt.bindString(12, picAddress);
		}

		String nickName = entity.nickName;
		if (nickName != null) {
			stmt.bindString(13, nickName);
		}

		String signature = entity.signature;
		if (signature != null) {
			stmt.bindString(14, signature);
		}

		String secret = entity.secret;
		if (secret != null) {
			stmt.bindString(15, secret);
		}

		String accessToken = entity.accessToken;
		if (accessToken != null) {
			stmt.bindString(16, accessToken);
		}
		stmt.bindLong(17, entity.expiresIn);

		String last_profile = entity.last_profile;
		if (last_profile != null) {
			stmt.bindString(18, last_profile);
		}
		stmt.bindLong(19, entity.availableTime);
		stmt.bindLong(20, entity.scope);
		stmt.bindLong(21, entity.pgc_act ? 1L : 0L);
		stmt.bindLong(22, entity.pgc_modify ? 1L : 0L);

		String pgc_cid = entity.pgc_cid;
		if (pgc_cid != null) {
			stmt.bindString(23, pgc_cid);
		}
		stmt.bindLong(24, entity.pgc_status);

		String tlsSig = entity.tlsSig;
		if (tlsSig != null) {
			stmt.bindString(25, tlsSig);
		}
		stmt.bindLong(26, entity.fansCount);
		stmt.bindLong(27, entity.focusCount);
		stmt.bindLong(28, entity.level);
		stmt.bindLong(29, entity.starLevel);

		String bindMobile = entity.bindMobile;
		if (bindMobile != null) {
			stmt.bindString(30, bindMobile);
		}

		String babyInfo = entity.babyInfo;
		if (babyInfo != null) {
			stmt.bindString(31, babyInfo);
		}
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public UserInfo readEntity(Cursor cursor, int offset) {
		UserInfo entity = new UserInfo( //
			cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sid
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // uid
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // profile
			cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4), // qqNumber
			cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // token
			cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // source
			cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7), // createTime
			cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // myProfiles
			cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0, // firstAccess
			cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // thirdPratyId
			cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // picAddress
			cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // nickName
			cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // signature
			cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // secret
			cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // accessToken
			cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16), // expiresIn
			cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // last_profile
			cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18), // availableTime
			cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19), // scope
			cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0, // pgc_act
			cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0, // pgc_modify
			cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // pgc_cid
			cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23), // pgc_status
			cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // tlsSig
			cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25), // fansCount
			cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26), // focusCount
			cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27), // level
			cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28), // starLevel
			cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // bindMobile
			cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30) // babyInfo
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, UserInfo entity, int offset) {
		entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
		entity.sid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
		entity.uid = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
		entity.profile = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.qqNumber = cursor.isNull(offset + 4) ? 0 : cursor.getLong(offset + 4);
		entity.token = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
		entity.source = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
		entity.createTime = cursor.isNull(offset + 7) ? 0 : cursor.getLong(offset + 7);
		entity.myProfiles = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
		entity.firstAccess = cursor.isNull(offset + 9) ? false : cursor.getShort(offset + 9) != 0;
		entity.thirdPratyId = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
		entity.picAddress = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
		entity.nickName = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
		entity.signature = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
		entity.secret = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
		entity.accessToken = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
		entity.expiresIn = cursor.isNull(offset + 16) ? 0 : cursor.getLong(offset + 16);
		entity.last_profile = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
		entity.availableTime = cursor.isNull(offset + 18) ? 0 : cursor.getLong(offset + 18);
		entity.scope = cursor.isNull(offset + 19) ? 0 : cursor.getInt(offset + 19);
		entity.pgc_act = cursor.isNull(offset + 20) ? false : cursor.getShort(offset + 20) != 0;
		entity.pgc_modify = cursor.isNull(offset + 21) ? false : cursor.getShort(offset + 21) != 0;
		entity.pgc_cid = cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22);
		entity.pgc_status = cursor.isNull(offset + 23) ? 0 : cursor.getInt(offset + 23);
		entity.tlsSig = cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24);
		entity.fansCount = cursor.isNull(offset + 25) ? 0 : cursor.getInt(offset + 25);
		entity.focusCount = cursor.isNull(offset + 26) ? 0 : cursor.getInt(offset + 26);
		entity.level = cursor.isNull(offset + 27) ? 0 : cursor.getInt(offset + 27);
		entity.starLevel = cursor.isNull(offset + 28) ? 0 : cursor.getInt(offset + 28);
		entity.bindMobile = cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29);
		entity.babyInfo = cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30);
	}

	@Override
	protected Long updateKeyAfterInsert(UserInfo entity, long rowId) {
		entity.id = rowId;
		return rowId;
	}

	@Override
	public Long getKey(UserInfo entity) {
		return entity != null ? entity.id : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
