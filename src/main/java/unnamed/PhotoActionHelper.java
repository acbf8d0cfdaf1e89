/*
 * Runs two photo actions against the server: clearing all photos of a knowledge item, and deleting
 * one travel photo. Each action uses an anonymous BaseApiTask that shows a progress dialog, posts
 * the common parameters plus its own fields, and reports back through a toast and the
 * ActionCallback. In both actions, onSuccess funnels into handleResult, which checks the
 * ResultInfoContent success flag, while onAuthFailure and onError share handleFailure. A
 * successful delete also broadcasts the photo locally and drops only its cached audio, whereas a
 * successful clear empties the whole audio cache.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.im.model.Knowledge;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

public class PhotoActionHelper {
    /**
     * Receives the outcome of one action: onDone after the server flags success, and onFail from
     * the fail-message path. Callers may pass null to get only the toasts.
     */
    public interface ActionCallback {
        void onDone();

        void onFail();
    }


    /**
     * 清空照片
     */
    public void clearKnowledgePhoto(final Activity activity, final Knowledge knowledge, final ActionCallback callback) {
        // Without a tid there is nothing to post, so the call ends here with no dialog, no request
        // and no callback.
        if (knowledge == null || StringUtils.isEmpty(knowledge.tid)) {
            return;
        }

        // This dialog is shared by every completion path below, and each path dismisses it only
        // while the activity is not finishing.
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgress(activity, R.string.clear_photo);
        progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.load_refresh_progress_big));
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().cleanAlbumByTypeUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> arrayMap = CommonParams.createCommonParams();
                // This is the only action-specific field; the tid was checked non-empty above.
                arrayMap.put("tid", knowledge.tid);
                return arrayMap;
            }

            @Override
            protected void onAuthFailure(int code) {
                handleFailure();
            }

            @Override
            protected void onError(int code, ApiError error) {
                handleFailure();
            }

            protected void handleResult(ResultInfoContent info) {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                // A null body and success false both count as failure; the server's msg, when
                // present, becomes the toast text.
                if (info != null && info.success) {
                    handleSuccess();
                } else {
                    showFailMessage(info != null ? info.msg : null);
                }
            }

            // Auth and API errors carry no server text, so the generic clear-failure string is
            // shown. Here onFail fires even when the activity is finishing.
            private void handleFailure() {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                showFailMessage(null);
            }

            private void handleSuccess() {
                ToastUtils.show(activity.getString(R.string.clear_photo_success));

                if (callback != null) {
                    callback.onDone();
                }

                // Clearing all photos affects every cached audio file, so the whole cache is
                // emptied, after the callback has run.
                AudioFileCache.getInstance().clearCache();
            }

            private void showFailMessage(String msg) {
                // Falls back to the clear-failure string when msg is null or empty, for example a
                // response with success false and no msg.
                ToastUtils.show(!StringUtils.isNotEmpty(msg) ? activity.getString(R.string.clear_photo_fail) : msg);

                if (callback != null) {
                    callback.onFail();
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * 删除照片
     */
    public void deletePhoto(final Activity activity, final TravelPhoto photo, final ActionCallback callback) {
        // A null photo ends the call with no dialog and no callback.
        if (photo == null) {
            return;
        }

        // Computed once so that the URL and the parameters agree. With a tid, the typed endpoint
        // gets data plus tid; otherwise the plain multi-delete endpoint gets data alone.
        final boolean hasTid = StringUtils.isNotEmpty(photo.tid);

        final ProgressDialog progressDialog = ProgressDialogUtils.showProgress(activity, R.string.del_photo);
        progressDialog.setIndeterminateDrawable(activity.getResources().getDrawable(R.drawable.load_refresh_progress_big));
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                return hasTid ? AppUrls.getInstance().multiDelCardByTypeUrl : AppUrls.getInstance().multiDelCardUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> arrayMap = CommonParams.createCommonParams();
                // The single photo is wrapped in a one-element array, so the data field is a JSON
                // array even for one delete.
                arrayMap.put("data", JsonUtils.toJson(new TravelPhoto[]{photo}));
                if (hasTid) {
                    arrayMap.put("tid", photo.tid);
                }
                return arrayMap;
            }

            @Override
            protected void onAuthFailure(int code) {
                handleFailure();
            }

            @Override
            protected void onError(int code, ApiError error) {
                handleFailure();
            }

            protected void handleResult(ResultInfoContent info) {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }

                if (info != null && info.success) {
                    handleSuccess();
                } else {
                    showFailMessage(info != null ? info.msg : null);
                }
            }

            // Unlike the clear action, this path skips both the fail toast and onFail when the
            // activity is finishing, so the caller then receives neither callback.
            private void handleFailure() {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                    showFailMessage(null);
                }
            }

            private void handleSuccess() {
                ToastUtils.show(activity.getString(R.string.del_photo_success));

                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for this action see the deleted photo, with the package name as an extra.
                Intent intent = new Intent("action_del_travel_photo");
                String pkgName = activity.getPackageName();
                intent.putExtra("package", pkgName);
                intent.putExtra("extra_photo", photo);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                if (callback != null) {
                    callback.onDone();
                }

                // Only the deleted photo's audio entry is removed, keyed by its audioUrl.
                AudioFileCache.getInstance().removeCache(photo.audioUrl);
            }

            private void showFailMessage(String msg) {
                ToastUtils.show(!StringUtils.isNotEmpty(msg) ? activity.getString(R.string.del_photo_fail) : msg);

                if (callback != null) {
                    callback.onFail();
                }
            }
        }.start(1, ResultInfoContent.class);
    }
}
