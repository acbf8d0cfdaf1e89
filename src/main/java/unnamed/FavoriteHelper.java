/*
 * Adds videos to and removes them from the user's server-side favorites, then mirrors the new
 * saved flag into the local keep and history tables. favorVideo wraps one video in a list and
 * posts it through sendFavorRequest, whose callbacks all end in FavorResponseHandler.onResult.
 * cancelFavorVideo and cancelFavorVideos post one or several wids to the delete URL and parse the
 * reply inline. Each path checks the network, logs an analytics event, may show a progress dialog,
 * and on success sets Video.saved, updates local rows and notifies the FavorCallback. Every
 * response path casts the context to Activity.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.FavoriteContent;
import com.belvilor.android.general_child.ui.PlayActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavoriteHelper {
	/**
	 * onFavorSuccess follows a successful add and onCancel a successful removal. Neither is called
	 * on any failure.
	 */
	public interface FavorCallback {
		void onFavorSuccess();
		void onCancel();
	}
	/**
	 * 收藏兜单视频
	 */
	public static void favorVideo(final Context context, Video video, final String refer, final boolean showTip, final FavorCallback listener) {
		// With no network, nothing is logged or sent and the listener is never called. The toast
		// appears only when showTip is true.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if(showTip)
				ToastUtils.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		Analytics.getInstance().logEvent("likv",
				new String[]{"wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "type:1"});
		// The dialog stays null when showTip is false, which is why the handler checks it before
		// dismissing.
		ProgressDialog dialog = null;
		if(showTip) {
			dialog = ProgressDialogUtils.showProgress(context, R.string.video_favor_loading);
			dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.load_refresh_progress_big));
		}
		// A single video goes through the same list-based request that several would.
		List<Video> wids = new ArrayList<>();
		wids.add(video);
		sendFavorRequest(wids, new FavorResponseHandler(context, dialog, wids, refer, showTip, listener));
	}

	/**
	 * Receives every outcome of sendFavorRequest: status 200 with the body on success, or the
	 * error code with a null body on auth failure or error. It reports failure, with a toast only
	 * if allowed, for an empty body, an unparseable body or success false.
	 */
	static class FavorResponseHandler extends ResponseCallback {
		private Context context;
		private FavorCallback listener;
		private ProgressDialog dialog;
		private List<? extends Video> videos;
		private String refer;
		private boolean showToast;

		private FavorResponseHandler(Context context, ProgressDialog dialog, List<? extends Video> videos, String refer, boolean showTip, FavorCallback listener) {
			this.context = context;
			this.dialog = dialog;
			this.videos = videos;
			this.refer = refer;
			this.showToast = showTip;
			this.listener = listener;
		}

		@Override
		public void onResult(int status, String response) {
			// The cast throws ClassCastException if context is not an Activity. The dialog is
			// dismissed only while the activity is not finishing.
			if(!((Activity)context).isFinishing()) {
				if(dialog != null)
					dialog.dismiss();
			}

			if(StringUtils.isEmpty(response)) {
				if(showToast)
					ToastUtils.showToast(context, context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
				return;
			}

			FavoriteContent result = JsonUtils.fromJson(response, FavoriteContent.class);
			if(result == null) {
				if(showToast)
					ToastUtils.showToast(context, context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
				return;
			}

			if(result.success) {
				if(result.qudan != null && !result.qudan.makeQudan){
					if (!((Activity)context).isFinishing() && context instanceof PlayActivity) {
					}
					if(showToast)
						ToastUtils.showToast(context, context.getString(R.string.favor_success), Toast.LENGTH_SHORT);
				}else{
					if(showToast)
						ToastUtils.showToast(context, context.getString(R.string.favor_success), Toast.LENGTH_SHORT);
				}
				// Local rows are updated before the listener runs, so the callback already sees
				// saved set to true.
				syncSavedFlags(videos);
				
				if (listener != null) {
					listener.onFavorSuccess();
				}
			} else {
				if(showToast)
					ToastUtils.showToast(context, context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Mutates the caller's Video objects, setting saved on each, then copies the flag into any
	 * existing keep and history rows.
	 */
	private static void syncSavedFlags(List<? extends Video> videos) {
		if (!ToastUtils.isEmpty(videos)) {
			for (Video v : videos) {
				v.saved = true;
				syncKeepAndHistoryRecords(v);
			}
		}
	}

	/**
	 * 收藏兜单视频
	 */
	private static void sendFavorRequest(final List<? extends Video> videos, final ResponseCallback listener) {
		new ApiRequest() {
			@Override
            protected void onSuccess(Object response) {
                handleResponse((String) response);
            }
			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().multiSaveVideoToQudanUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> arrayMap = new ArrayMap<>();
				// videoArray holds one wid:cid:playlist entry per video, joined by semicolons,
				// with an empty field for a missing topic or playlist. For example, wid a with cid
				// 7 and playlist p, plus wid b with neither, gives "a:7:p;b::".
				arrayMap.put("videoArray", buildVideoArray());
				arrayMap.put("bodanVaild", "true");
				// Added last, so any common key with the same name would replace the fields above.
				CommonParams.fillCommonParams(arrayMap);
				return arrayMap;
			}

			private String buildVideoArray() {
				StringBuilder sb = new StringBuilder();
				// An empty list yields an empty string; the request is still sent.
				if(ToastUtils.isEmpty(videos)) {
					return sb.toString();
				}
				int size = videos.size();
				for(int i = 0; i < size; i++) {
					Video v = videos.get(i);
					if(i != 0) {
						sb.append(";");
					}
					sb.append(v.wid).append(":").append(v.getTopic() == null? "" : v.getTopic().cid).append(":")
					.append(StringUtils.isNotEmpty(v.playlist)? v.playlist : "");
				}
				return sb.toString();
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if(listener != null) {
					listener.onResult(errorCode, null);
				}
			}

			@Override
			protected void onError(int errorCode, ApiError error) {
				if(listener != null) {
					listener.onResult(errorCode, null);
				}
			}

			protected void handleResponse(String response) {
				if(listener != null) {
					// Success always reports a fixed status of 200.
					listener.onResult(200, response);
				}
			}
		}.start(1);
	}

	/**
	 * 取消收藏兜单视频
	 */
	public static void cancelFavorVideo(final Context context, final Video video, final String refer, boolean showTip, final FavorCallback listener) {
		// Unlike favorVideo, the network toast and the progress dialog here appear regardless of
		// showTip.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		Analytics.getInstance().logEvent("delfile",
				new String[]{"wid:" + video.wid, "refer:" + refer, "type:1"});
		final ProgressDialog dialog = ProgressDialogUtils.showProgress(context, R.string.video_cancel_favor_loading);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.load_refresh_progress_big));
		new ApiRequest() {
			@Override
            protected void onSuccess(Object response) {
				handleResponse((String) response);
			}
			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().delMakeQudanVideoUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> arrayMap = new ArrayMap<>();
				arrayMap.put("wid", video.wid);
				CommonParams.fillCommonParams(arrayMap);
				return arrayMap;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// An auth failure only dismisses the dialog: no toast is shown and the listener is
				// not called.
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}
			}

			@Override
			protected void onError(int errorCode, ApiError error) {
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
			}

			protected void handleResponse(String response) {
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}

				if(StringUtils.isEmpty(response)) {
					ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jo = new JSONObject(response);
						// Success needs a "success" key whose value org.json reads as true. A
						// missing key or false takes the fail toast and leaves saved unchanged.
						if (jo.has("success") && jo.optBoolean("success")) {
							ToastUtils.showToast(context, context.getString(R.string.cancel_favor_success), Toast.LENGTH_SHORT);
							video.saved = false;
							syncKeepAndHistoryRecords(video);
							if (listener != null) {
								listener.onCancel();
							}
						} else {
							ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						LogUtils.logError(e);
					}
				}
			}
		}.start(1);
	}
	/**
	 * 取消收藏兜单视频
	 */
	public static void cancelFavorVideos(final Context context, final List<Video> videos, final String refer, boolean showTip, final FavorCallback listener) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		// Wids are joined with commas and no trailing comma, e.g. a, b, c gives "a,b,c". An empty
		// list sends an empty wid. The favor request uses semicolons instead.
		final StringBuffer videoIds = new StringBuffer();
		for(int i=0;i<videos.size();i++){
			if (i == videos.size() - 1) {
				videoIds.append(videos.get(i).wid);
			}else{
				videoIds.append(videos.get(i).wid+",");
			}
		}

		Analytics.getInstance().logEvent("delfile",
				new String[]{"wid:" + videoIds.toString(), "refer:" + refer, "type:1"});
		final ProgressDialog dialog = ProgressDialogUtils.showProgress(context, R.string.video_cancel_favor_loading);
		dialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.load_refresh_progress_big));
		new ApiRequest() {
			@Override
            protected void onSuccess(Object response) {
                handleResponse((String) response);
            }
			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().delMakeQudanVideoUrl;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> arrayMap = new ArrayMap<>();
				// Uses the same wid key and URL as cancelFavorVideo, only with the comma-joined
				// string.
				arrayMap.put("wid", videoIds.toString());
				CommonParams.fillCommonParams(arrayMap);
				return arrayMap;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}
			}

			@Override
			protected void onError(int errorCode, ApiError error) {
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}
				ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
			}

			protected void handleResponse(String response) {
				if(!((Activity)context).isFinishing()) {
					dialog.dismiss();
				}

				if(StringUtils.isEmpty(response)) {
					ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject jo = new JSONObject(response);
						if (jo.has("success") && jo.optBoolean("success")) {
							ToastUtils.showToast(context, context.getString(R.string.cancel_favor_success), Toast.LENGTH_SHORT);
							// The flags are cleared and copied into keep and history rows, as in
							// the single-video cancel.
							for(Video video:videos){
								video.saved = false;
								syncKeepAndHistoryRecords(video);
							}
							if (listener != null) {
								listener.onCancel();
							}
						} else {
							ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtils.showToast(context, context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						LogUtils.logError(e);
					}
				}
			}
		}.start(1);
	}

	// 同步收藏记录和历史记录中的收藏状态
	@Deprecated
    private static void syncKeepAndHistoryRecords(Video video) {
    	// Loads both rows by wid and writes only those that exist, so a video in neither table
    	// changes nothing locally. The keep row is written with update and the history row with
    	// saveEntity.
    	if (video != null) {
    		KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
    		if (keepVideo != null) {
    			keepVideo.saved = video.saved;
    			DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
    		}
    		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(video.wid);
    		if (hisVideo != null) {
    			hisVideo.saved = video.saved;
    			DaoManager.getDao(HisVideoDao.class).saveEntity(hisVideo);
    		}
    	}
    }


}
