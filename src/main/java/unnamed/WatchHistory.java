/*
 * Keeps watch history in step between the local HisVideo store and the server. save and the two
 * remove methods each encode video ids into a semicolon-separated string, send it through
 * syncToServer with an add or delete flag, and then change the local DAO. Removals also drop the
 * videos from a JSON list of unsynced entries kept in preferences. syncToServer sends nothing
 * unless the session is logged in, and it ignores the server's reply.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WatchHistory {

	private static final String ADD_FLAG = "1";
	private static final String DELETE_FLAG = "0";

	/**
	 * 保存单个HisVideo
	 * 
	 * @param video
	 */
	public void save(HisVideo video) {
		// The record format is wid:playlist:cid:msec:updateTime; with missing fields left blank,
		// so wid w1, no playlist, cid c9, msec 1500 and update time 42 give w1::c9:1500:42;.
		StringBuilder flag = new StringBuilder();
		flag.append(video.wid).append(":");
		flag.append(StringUtils.isEmpty(video.playlist) ? "" : video.playlist);
		flag.append(":");
		flag.append(video.getTopic() == null || StringUtils.isEmpty(video.getTopic().cid) ? "" : video.getTopic().cid);
		flag.append(":").append(video.msec).append(":").append(video.getUpdateTime()).append(";");
		syncToServer(flag.toString(), ADD_FLAG);
		DaoManager.getDao(HisVideoDao.class).update(video);
	}

	/**
	 * 删除单个HisVideo
	 * 
	 * @param video
	 */
	public void remove(HisVideo video) {
		syncToServer(video.wid + ";", DELETE_FLAG);
		DaoManager.getDao(HisVideoDao.class).delete(video);
		List<Video> delList = new ArrayList<Video>();
		delList.add(video);
		removeUnsyncedFlags(delList);
		delList.clear();
	}

	/**
	 * 删除多个HisVideo
	 * 
	 * @param list
	 */
	public void removeAll(Collection<Video> list) {
		// A null or empty collection sends nothing.
		if (list == null || list.isEmpty()) {
			return;
		}
		StringBuilder flag = new StringBuilder();
		List<String> ids = new ArrayList<String>();
		for (Video temp : list) {
			flag.append(temp.wid).append(";");
			ids.add(temp.wid);
		}
		// Drops the trailing separator, so wids a and b are sent as a;b.
		syncToServer(flag.deleteCharAt(flag.length() - 1).toString(), DELETE_FLAG);
		removeUnsyncedFlags(list);
		DaoManager.getDao(HisVideoDao.class).deleteByKeyInTx(ids);
		// The caller's collection is emptied after the delete.
		list.clear();
	}

	private void removeUnsyncedFlags(Collection<Video> list) {
		if (list != null && list.size() > 0) {
			try {
				// Runs only for users whose isSidUser is false; a SessionException is logged and
				// skips the cleanup.
				if (!Session.getInstance().getUserInfo().isSidUser()) {
					String unsyncflags = PrefUtils.getString("flag_uid_unsync_his_data", "");
					if (StringUtils.isNotEmpty(unsyncflags)) {
						List<HisVideo> hisltemp = JsonUtils.fromJson(unsyncflags, new TypeToken<List<HisVideo>>() {
						}.getType());
						if (!ToastUtils.isEmpty(hisltemp)) {
							// Stored HisVideo entries are matched against the given videos by
							// equals. When none remain, the key is set to an empty string rather
							// than an empty JSON array.
							hisltemp.removeAll(list);
							PrefUtils.putString("flag_uid_unsync_his_data", ToastUtils.isEmpty(hisltemp) ? "" : JsonUtils.toJson(hisltemp));
						}
					}
				}
			} catch (SessionException e) {
				LogUtils.logException(e);
			}
		}
	}

	/**
	 * 同步播放记录到服务器
	 */
	public void syncToServer(final String data, final String flag) {
		if (Session.getInstance().isLogined()) {
			new ApiRequest() {

				@Override
				protected void onSuccess(Object resultObj) {
					handleResponse((String) resultObj);
				}

				@Override
				protected String generalUrl() {
					return AppUrls.getInstance().syncPlayHistoryUrl;
				}

				@Override
				protected ArrayMap<String, String> getPostParams() {
					ArrayMap<String, String> params = new ArrayMap<String, String>();
					if (DELETE_FLAG.equals(flag)) {
						params.put("deleteVideoArray", data);
					} else {
						params.put("videoArray", data);
						params.put("bodanVaild", "true");
					}

					// isLogin is sent as the string false for both adds and deletes.
					params.put("isLogin", "false");
					CommonParams.fillCommonParams(params);
					return params;
				}

				// Failures and replies are ignored, so local changes stay in place whether or not
				// the server accepted them.
				@Override
				protected void onAuthFailure(int errorVal) {
				}

				@Override
				protected void onError(int errorCode, ApiError error) {
				}

				protected void handleResponse(String result) {
				}

			}.start(1);
		}
	}
}
