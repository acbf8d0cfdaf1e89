/*
 * Like, unlike and rename actions for playlists; each sends one request through an inline
 * ApiRequest subclass and reports the outcome by toast, progress dialog and callback. likePlaylist
 * and cancelLike both go through sendLikeRequest, which picks the add or delete URL from the
 * action string and hands back a response code plus the raw body. A result counts as success only
 * when the code is 200 and the body contains "true". On success the PlayList object's flags are
 * updated in place, the stored playlist count is adjusted and ACTION_ATTENTION_CHANGED is
 * broadcast with the playlist attached. Analytics events are logged as soon as the request is
 * started, not after its result.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistActions {

	/**
	 * Intent action broadcast after a successful like or unlike; the PlayList travels in the
	 * extra_playlist extra.
	 */
	public static final String ACTION_ATTENTION_CHANGED = "action_pl_attention_change";

	/**
	 * Action value for liking; sendLikeRequest treats any other value, such as the "0" used by
	 * cancelLike, as a removal.
	 */
	public static final String ACTION_LIKE = "1";

	public static final String TYPE_TOP = "2";

	/**
	 * 广播单品被喜欢取消喜欢的变化
	 * 
	 * @param action
	 * @param playList
	 */
	public static void broadcastAttentionChange(String action, PlayList playList) {
		// An empty action sends nothing.
		if (!StringUtils.isEmpty(action)) {
			Intent intent = new Intent(action);
			intent.putExtra("extra_playlist", playList);
			WaquApplication.getInstance().sendBroadcast(intent);
		}
	}

	public static void likePlaylist(Context context, PlayList playlist, String refer,
			PlaylistLikeCallback callback, String referCid) {
		// Defaults the source to self; the next overload then passes a null video.
		likePlaylist(context, playlist, refer, callback, referCid, "self");
	}

	public static void likePlaylist(Context context, PlayList playlist, String refer,
			PlaylistLikeCallback callback, String referCid, String sourceFrom) {
		likePlaylist(context, playlist, null, refer, callback, referCid, sourceFrom);
	}

	/**
	 * 单品喜欢
	 * 
	 * @param context
	 * @param playlist
	 * @param video
	 * @param refer
	 * @param callback
	 * @param referCid
	 * @param sourceFrom
	 */
	public static void likePlaylist(final Context context, final PlayList playlist, Video video,
			String refer, final PlaylistLikeCallback callback, String referCid, String sourceFrom) {
		// Returns silently on a null playlist, before the network check. It shows a toast and
		// stops when offline or already liked, so no request is sent for a playlist that is
		// already liked.
		if (playlist == null) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		if (playlist.liked) {
			ToastUtils.showToast(context, playlist.type == 2 ? R.string.top_playlist_liked
					: R.string.playlist_liked, Toast.LENGTH_SHORT);
			return;
		}
		// Type 2 playlists get their own top_playlist strings throughout this method.
		final ProgressDialog dialog = ProgressDialogUtils.showProgress(context,
				playlist.type == 2 ? R.string.top_playlist_liking : R.string.playlist_liking);
		PrefUtils.putInt("playlist_type", 2);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(
				R.drawable.load_refresh_progress_big));

		sendLikeRequest(ACTION_LIKE, playlist.id, new ResponseCallback() {

			@Override
			public void onResult(int responseCode, String responseVal) {
				// context must be an Activity, because it is cast here; the dialog is only
				// dismissed while that Activity is not finishing.
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				if (responseCode == 200 && !StringUtils.isEmpty(responseVal)) {
					// Any body containing the substring true counts as success. Errors from
					// sendLikeRequest arrive with a null body and fall to the outer else.
					if (responseVal.contains("true")) {
						playlist.liked = true;
						// Only type 6 playlists become pinned on like; all others get isPinned
						// false.
						playlist.isPinned = 6 == playlist.type;
						playlist.inSubFlow = true;

						ToastUtils.showToast(context, playlist.type == 2 ? R.string.top_playlist_like_success
								: R.string.playlist_like_success, Toast.LENGTH_SHORT);
						// 广播喜欢情况
						PlaylistActions.broadcastAttentionChange(
								PlaylistActions.ACTION_ATTENTION_CHANGED, playlist);
						if (callback != null) {
							callback.onLiked();
						}
						// The stored count tracks only playlists that are not type 2, so a stored
						// 4 becomes 5 after liking an ordinary playlist.
						if (playlist.type != 2) {
							PrefUtils.putInt("playlist_count",
									PrefUtils.getInt("playlist_count", 0) + 1);
						}
					} else {
						ToastUtils.showToast(context, playlist.type == 2 ? R.string.top_playlist_like_fail
								: R.string.playlist_like_fail, Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtils.showToast(
							context,
							playlist.type == 2 ? R.string.top_playlist_like_fail
									: R.string.playlist_like_fail, Toast.LENGTH_SHORT);
				}
			}
		});

		// Falls back to getTopic when the topic field is unset.
		Topic topic = null;
		if (playlist.topic == null) {
			topic = playlist.getTopic();
		} else {
			topic = playlist.topic;
		}

		if (topic != null) {
			if (!DaoManager.getDao(TopicDao.class).exists(topic.cid)) {
				if (!PrefUtils.getAppTag().equals("general_child")) {
					String rootTopis = PrefUtils.getString("app_root_topic_ids", "");
					// 检查结果未使用
					if (rootTopis.contains(topic.cid)) {
					}
				}
			}
		}
		// Both branches log the same lqd event; the video's wid is added only when a video was
		// passed in.
		if (video != null) {
			Analytics.getInstance().logEvent(
					"lqd",
					new String[] { "qdid:" + playlist.id, "refer:" + refer,
							"referCid:" + (StringUtils.isEmpty(referCid) ? "" : referCid),
							"sfrom:" + sourceFrom, "wid:" + video.wid, "ctag:" + playlist.ctag });
		} else {
			Analytics.getInstance().logEvent(
					"lqd",
					new String[] { "qdid:" + playlist.id, "refer:" + refer,
							"referCid:" + (StringUtils.isEmpty(referCid) ? "" : referCid),
							"sfrom:" + sourceFrom, "ctag:" + playlist.ctag });
		}
	}

	/**
	 * 取消喜欢单品
	 * 
	 * @param context
	 * @param playlist
	 */
	public static void cancelLike(final Context context, final PlayList playlist, String refer,
			final PlaylistLikeCallback callback, String referCid) {
		// Here the network is checked before the null playlist, the reverse of likePlaylist, and
		// there is no guard for a playlist that is not liked.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}
		if (playlist == null) {
			return;
		}
		final ProgressDialog dialog = ProgressDialogUtils.showProgress(context, R.string.playlist_cancel_liking);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(
				R.drawable.load_refresh_progress_big));

		sendLikeRequest("0", playlist.id, new ResponseCallback() {

			@Override
			public void onResult(int responseCode, String responseVal) {
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				if (responseCode == 200 && !StringUtils.isEmpty(responseVal)) {
					if (responseVal.contains("true")) {
						playlist.liked = false;
						playlist.isPinned = false;
						playlist.inSubFlow = false;
						UserInfo userInfo = null;
						try {
							userInfo = Session.getInstance().getUserInfo();
						} catch (SessionException e) {
							LogUtils.logException(e);
						}
						// Cached ids are one string of id; entries, so a1;b2; with id a1 becomes
						// b2;. The result is stored back for the same user, and userInfo stays
						// null if the session lookup failed.
						String cachedIds = PrefUtils.getLikedPlaylistIds(userInfo);
						if (!TextUtils.isEmpty(cachedIds) && cachedIds.contains(playlist.id)) {
							cachedIds = cachedIds.replace(playlist.id + ";", "");
							PrefUtils.saveLikedPlaylistIds(userInfo, cachedIds);
						}
						// 广播喜欢情况
						PlaylistActions.broadcastAttentionChange(
								PlaylistActions.ACTION_ATTENTION_CHANGED, playlist);
						if (callback != null) {
							callback.onCancelled();
						}
						// Mirrors the increment in likePlaylist, again skipping type 2.
						if (playlist.type != 2) {
							PrefUtils.putInt("playlist_count",
									PrefUtils.getInt("playlist_count", 0) - 1);
						}
						ToastUtils.showToast(context, R.string.playlist_cancel_success, Toast.LENGTH_SHORT);
					} else {
						ToastUtils.showToast(context, R.string.playlist_cancel_fail, Toast.LENGTH_SHORT);
					}
				} else {
					ToastUtils.showToast(context, R.string.playlist_cancel_fail, Toast.LENGTH_SHORT);
				}
			}
		});

		// Logged as ulqd as soon as the request is started, whatever its outcome.
		Analytics.getInstance().logEvent(
				"ulqd",
				new String[] { "qdid:" + playlist.id, "refer:" + refer,
						"referCid:" + (StringUtils.isEmpty(referCid) ? "" : referCid) });
	}

	/**
	 * Called only on success, onLiked after a like and onCancelled after an unlike; failures give
	 * no callback.
	 */
	public interface PlaylistLikeCallback {
		void onLiked();

		void onCancelled();
	}

	/**
	 * 喜欢取消喜欢请求
	 * 
	 * @param action
	 * @param playlistId
	 */
	public static void sendLikeRequest(final String action, final String playlistId,
			final ResponseCallback callback) {
		new ApiRequest() {

			@Override
			protected void onSuccess(Object resultObj) {
				handleResponse((String) resultObj);
			}

			@Override
			protected String generalUrl() {
				// The like action goes to addQudanUrl, and any other action goes to delQudanUrl.
				return ACTION_LIKE.equals(action) ? AppUrls.getInstance().addQudanUrl
						: AppUrls.getInstance().delQudanUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				// The add endpoint takes the id as pidArray and the delete endpoint as pid; common
				// params are added after either.
				if (ACTION_LIKE.equals(action)) {
					params.put("pidArray", playlistId);
				} else {
					params.put("pid", playlistId);
				}
				CommonParams.fillCommonParams(params);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorVal) {
				if (callback != null) {
					// Passes the error value as the response code with a null body, which the
					// callers read as failure.
					callback.onResult(errorVal, null);
				}
			}

			@Override
			protected void onError(int errorCode, ApiError error) {
				if (callback != null) {
					callback.onResult(errorCode, null);
				}
			}

			protected void handleResponse(String result) {

				if (callback != null) {
					// A successful request is always reported as code 200 with the raw body,
					// leaving the true check to the caller.
					callback.onResult(200, result);
				}

			}
		}.start(1);
	}

	public interface SimpleCallback {
		public void onComplete();
	}

	/**
	 * 重命名清单
	 * 
	 * @param playlistId
	 * @param newName
	 */
	public void renamePlaylist(final Activity activity, final String playlistId,
			final String newName, final SimpleCallback callback) {
		// A null activity or an empty name stops here with a toast, before any dialog is shown or
		// request sent.
		if (activity == null || StringUtils.isEmpty(newName)) {
			ToastUtils.showToast(activity, "参数错误", Toast.LENGTH_SHORT);
			return;
		}
		final ProgressDialog dialog = ProgressDialogUtils.showProgress(activity, "正在修改趣单名称...");
		new ApiRequest() {

			@Override
			protected void onSuccess(Object resultObj) {
				handleResponse((String) resultObj);
			}

			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().renameQudanUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				CommonParams.fillCommonParams(params);
				params.put("qdid", playlistId);
				params.put("name", newName);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorVal) {
				showResult(false, "名称修改失败,请重试");
			}

			@Override
			protected void onError(int errorCode, ApiError error) {
				showResult(false, "名称修改失败,请重试");
			}

			protected void handleResponse(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					// Success is read from the success field of the JSON body. Otherwise the
					// server's msg is shown, or a default text when msg is absent.
					if (obj.optBoolean("success")) {
						showResult(true, "名称修改成功");
					} else {
						showResult(false, obj.optString("msg", "名称修改失败,请重试"));
					}
				} catch (JSONException e) {
					showResult(false, "名称修改失败,请重试");
					LogUtils.logException(e);
				}
			}

			private void showResult(boolean success, String msg) {
				// While the Activity is finishing nothing happens here, so the callback is skipped
				// even on success.
				if (!activity.isFinishing()) {
					dialog.dismiss();
					if (success && callback != null) {
						callback.onComplete();
					}
					ToastUtils.showToast(activity, msg, Toast.LENGTH_SHORT);
				}
			}

		}.start(1);
	}
}
