package com.belvilor.android.framework.session;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.UserInfo;

import unnamed.DaoManager;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.SessionException;
import unnamed.StringUtils;

/**
 * The current user and the storage root. The user is a row of the user table; its row id is kept
 * in the preferences so the same user comes back after a restart.
 */
public class Session {

	private static final String KEY_USER_ID = "session_cur_user_id";
	private static final String KEY_ROOT_PATH = "session_root_path";

	private static Session instance;

	private UserInfo curUser;

	public static synchronized Session getInstance() {
		if (instance == null) {
			instance = new Session();
		}
		return instance;
	}

	public UserInfo getUserInfo() throws SessionException {
		UserInfo user = getCurUserInfo();
		if (user == null) {
			throw new SessionException("no user in session");
		}
		return user;
	}

	public synchronized UserInfo getCurUserInfo() {
		if (curUser == null) {
			long id = PrefUtils.getLong(KEY_USER_ID, -1L);
			if (id >= 0) {
				try {
					curUser = DaoManager.getDao(UserInfoDao.class).load(id);
				} catch (RuntimeException e) {
					LogUtils.logError(e);
				}
			}
		}
		return curUser;
	}

	public boolean isLogined() {
		UserInfo user = getCurUserInfo();
		return user != null && !user.isSidUser();
	}

	/**
	 * Makes the user current and stores it. A user with the same uid as a stored one takes over
	 * that row.
	 */
	public synchronized void login(UserInfo user) {
		if (user == null) {
			return;
		}
		UserInfoDao dao = DaoManager.getDao(UserInfoDao.class);
		if (user.id == null && curUser != null && curUser.id != null
				&& StringUtils.isNotEmpty(user.uid) && user.uid.equals(curUser.uid)) {
			user.id = curUser.id;
		}
		dao.insertOrReplace(user);
		PrefUtils.putLong(KEY_USER_ID, user.id);
		curUser = user;
	}

	public String getDbName(String profile) {
		return profile + ".db";
	}

	/**
	 * The root of the app's files on storage. Until one is saved it is the cache directory, which
	 * RootPathHelper then moves to a storage volume.
	 */
	public String getRootPath() {
		String path = PrefUtils.getString(KEY_ROOT_PATH, "");
		if (StringUtils.isEmpty(path)) {
			path = Application.getContext().getCacheDir().getAbsolutePath();
		}
		return path;
	}

	public void saveRootPath(String path) {
		PrefUtils.putString(KEY_ROOT_PATH, path);
	}

	public synchronized void release() {
		curUser = null;
	}
}
