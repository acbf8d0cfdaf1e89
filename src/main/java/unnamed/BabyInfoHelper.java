/*
 * Wraps four baby-profile network requests, each as an anonymous BaseApiTask that supplies the URL
 * and, for the three POST-style tasks, the form fields. loadBabyInfo and saveBabyInfo share one
 * pattern: they show a progress dialog (optional for loading, always for saving), and on a
 * successful response they write the baby into the current session UserInfo, re-serialize it to
 * JSON in babyInfo, persist it through UserInfoDao, and then call BabyInfoCallback. Both pass the
 * caller's action string back unchanged, so callers can tell results apart. updateChildName and
 * updateChildAge each send one field and ignore every outcome. The two action constants are not
 * read anywhere in this class.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.content.BabyInfoContent;

public class BabyInfoHelper {

    public static final String GET_BABY_INFO_ACTION = "get_baby_info";
    public static final String SET_BABY_INFO_ACTION = "set_baby_info";

    /**
     * onSuccess fires only when the response is non-null and success is true. An error, an auth
     * failure or an unsuccessful or null response leads to onFailure.
     */
    public interface BabyInfoCallback {
        void onSuccess(String actionFlag, BabyInfoContent response);
        void onFailure(String actionFlag);
    }

    /**
     * 加载用户宝宝信息
     */
    public void loadBabyInfo(Activity activity, String action, boolean showProgress, BabyInfoCallback callback) {
        // The dialog goes into a final local so the anonymous task can dismiss it. It stays null
        // when showProgress is false, and both dismiss sites check for that.
        ProgressDialog progressDialog = null;
        if (showProgress) {
            progressDialog = ProgressDialogUtils.showProgress(activity, "正在获取信息...");
            progressDialog.show();
        }
        final ProgressDialog finalProgress = progressDialog;
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object r) {
                handleContent((BabyInfoContent) r);
            }

            @Override
            protected String generalUrl() {
                // The RequestParams here is empty, so only what buildRequestUrl adds goes into the
                // URL. This task has no getPostParams override, unlike the other three.
                RequestParams params = new RequestParams();
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().getBabyInfoUrl);
            }

            @Override
            protected void onAuthFailure(int errCode) {
                notifyFailure();
            }

            @Override
            protected void onError(int errCode, ApiError error) {
                notifyFailure();
            }

            protected void handleContent(BabyInfoContent response) {
                // The dialog is dismissed only while the activity is still alive, so a window
                // whose activity is going away is not touched.
                if (finalProgress != null && activity != null && !activity.isFinishing()) {
                    finalProgress.dismiss();
                }
                // A successful response with a null babyInfo still reaches onSuccess, and so does
                // one that arrives with no current user; only the local cache update is skipped.
                if (response != null && response.success) {
                    if (response.babyInfo != null) {
                        UserInfo userInfo = Session.getInstance().getCurUserInfo();
                        if (userInfo != null) {
                            userInfo.baby = response.babyInfo;
                            // UserInfo holds the baby twice, as the object and as its JSON string.
                            // Both are refreshed before update so the stored row matches the
                            // session copy.
                            userInfo.babyInfo = JsonUtils.toJson(userInfo.baby);
                            DaoManager.getDao(UserInfoDao.class).update(userInfo);
                        }
                    }
                    if (callback != null) {
                        callback.onSuccess(action, response);
                    }
                } else {
                    notifyFailure();
                }
            }

            // Shared by onAuthFailure, onError and a failed response, so each of the three
            // dismisses the dialog and reports onFailure with the same action.
            private void notifyFailure() {
                if (finalProgress != null && activity != null && !activity.isFinishing()) {
                    finalProgress.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(action);
                }
            }
        }.start(BabyInfoContent.class);
    }

    /**
     * A null baby or an empty nickname returns at once, so the callback gets neither onSuccess nor
     * onFailure. The result handlers cast context to Activity, so it has to be an Activity.
     */
    public void saveBabyInfo(final Context context, final String action, final Baby babyInfo, final BabyInfoCallback callback) {
        if (babyInfo == null || StringUtils.isEmpty(babyInfo.nickname)) {
            return;
        }

        // Unlike loadBabyInfo, the dialog is always created here, and the handlers dismiss it
        // without a null check.
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgress(context, "正在保存宝宝信息...");
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object r) {
                handleSaveResult((BabyInfoContent) r);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().setBabyInfoUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                // The common parameters come first; the four baby fields are added on top under
                // the keys nickName, avatar, gender and age.
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                params.put("nickName", babyInfo.nickname);
                // A null or empty avatar is sent as an empty string; gender and age are sent as
                // they are.
                params.put("avatar", StringUtils.isNotEmpty(babyInfo.avatar) ? babyInfo.avatar : "");
                params.put("gender", babyInfo.gender);
                params.put("age", babyInfo.age);
                return params;
            }

            @Override
            protected void onAuthFailure(int errCode) {
                // The message stays empty while the device is connected, so handleSaveError falls
                // back to its generic failure text. Only an offline device gets the network hint.
                String msg = "";
                if (!NetworkUtils.isConnected(context)) {
                    msg = "请检查网络连接";
                }
                handleSaveError(msg);
            }

            @Override
            protected void onError(int errCode, ApiError error) {
                String msg = "";
                if (!NetworkUtils.isConnected(context)) {
                    msg = "请检查网络连接";
                }
                handleSaveError(msg);
            }

            protected void handleSaveResult(BabyInfoContent response) {
                if (!((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
                // On success the local Baby is created if the user has none, and then six fields
                // are copied into it one by one rather than replacing the object. The avatar is
                // copied even when it was sent as an empty string.
                if (response != null && response.success) {
                    ToastUtils.show("保存成功");
                    UserInfo userInfo = Session.getInstance().getCurUserInfo();
                    if (userInfo != null) {
                        if (userInfo.getBabyInfo() == null) {
                            userInfo.baby = new Baby();
                        }
                        userInfo.baby.nickname = babyInfo.nickname;
                        userInfo.baby.birthday = babyInfo.birthday;
                        userInfo.baby.gender = babyInfo.gender;
                        userInfo.baby.avatar = babyInfo.avatar;
                        userInfo.baby.age = babyInfo.age;
                        userInfo.baby.babySetAge = babyInfo.babySetAge;
                        userInfo.babyInfo = JsonUtils.toJson(userInfo.baby);
                        DaoManager.getDao(UserInfoDao.class).update(userInfo);
                    }
                    if (callback != null) {
                        callback.onSuccess(action, response);
                    }
                } else {
                    // The server's msg becomes the toast when present. A null response passes an
                    // empty string, which turns into the default text.
                    handleSaveError(response != null ? response.msg : "");
                }
            }

            private void handleSaveError(String errMsg) {
                // This is a double negative: it replaces the message whenever errMsg is empty.
                if (!StringUtils.isNotEmpty(errMsg)) {
                    errMsg = "保存失败";
                }
                ToastUtils.show(errMsg);

                if (!((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
                if (callback != null) {
                    callback.onFailure(action);
                }
            }
        }.start(1, BabyInfoContent.class);
    }

    /**
     * Fire-and-forget: an empty name returns at once, and every result handler is empty, so
     * nothing is reported to the caller and the local session is left unchanged.
     */
    public void updateChildName(String childName) {
        if (StringUtils.isEmpty(childName)) {
            return;
        }
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object r) {
                handleContent((BabyInfoContent) r);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().setBabyChildNameUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                // Besides the common parameters, the only field sent is childName.
                params.put("childName", childName);
                return params;
            }

            @Override
            protected void onAuthFailure(int errCode) {
            }

            @Override
            protected void onError(int errCode, ApiError error) {
            }

            protected void handleContent(BabyInfoContent response) {
            }
        }.start(1, BabyInfoContent.class);
    }

    /**
     * This works like updateChildName: an empty value is ignored, and the result is neither
     * reported nor cached.
     */
    public void updateChildAge(String childAge) {
        if (StringUtils.isEmpty(childAge)) {
            return;
        }
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object r) {
                handleContent((BabyInfoContent) r);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().setBabyChildAgeUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                // The age goes under the key childAgeStr, as the string it was passed in.
                params.put("childAgeStr", childAge);
                return params;
            }

            @Override
            protected void onAuthFailure(int errCode) {
            }

            @Override
            protected void onError(int errCode, ApiError error) {
            }

            protected void handleContent(BabyInfoContent response) {
            }
        }.start(1, BabyInfoContent.class);
    }
}
