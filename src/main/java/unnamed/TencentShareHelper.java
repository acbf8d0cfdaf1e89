/*
 * Wraps a single Tencent SDK client for sharing to QQ and Qzone. Each share builds a parameter
 * Bundle and passes an anonymous TencentShareListener. The listener broadcasts share success or
 * failure app-wide and closes a BlutoothShareActivity on finishing. onActivityResult must be
 * forwarded from the host activity so the SDK can deliver login and share results. Token expiry is
 * read back from the preference that TencentShareListener writes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.BlutoothShareActivity;

import java.util.ArrayList;

public class TencentShareHelper {

    private static final String SHARE_SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static TencentShareHelper instance;
    private Tencent tencent;

    /**
     * Creates the SDK client with the app id from resources and the application context.
     */
    private TencentShareHelper() {
        if (tencent == null) {
            tencent = Tencent.createInstance(Application.getContext().getString(R.string.tencent_hl_appid), Application.getContext());
        }
    }

    public static synchronized TencentShareHelper getInstance() {
        if (instance == null) {
            instance = new TencentShareHelper();
        }
        return instance;
    }

    /**
     * 获取token的超时时间
     */
    public long getExpiresInSeconds() {
        // Stored expiry in epoch ms minus now, in whole seconds: an expiry 7,200,000 ms ahead
        // gives 7200. A past or never-stored expiry gives a negative value.
        long millisecond = PrefUtils.getLong("tencent_expires_in", 0L) - System.currentTimeMillis();
        return millisecond / 1000;
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ(final Activity activity, String title, String content, String imageUrl, String targetUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", content);
        params.putString("appName", activity.getString(com.belvilor.android.R.string.app_name));
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString("imageUrl", imageUrl);
        }
        tencent.shareToQQ(activity, params, new TencentShareListener() {

            @Override
            public void onComplete(Object response) {
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_success"));
            }

            @Override
            public void onError(UiError e) {
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                onShareFinished(activity);
                super.onError(e);
            }

            @Override
            public void onCancel() {
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                onShareFinished(activity);
                super.onCancel();
            }
        });
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone(final Activity activity, String title, String content, String imageUrl, String targetUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", content);
        params.putInt("req_type", 1);
        ArrayList<String> imgs = new ArrayList<String>(1);
        // The image list always has exactly one entry, even when imageUrl is empty.
        imgs.add(imageUrl);
        params.putStringArrayList("imageUrl", imgs);
        tencent.shareToQzone(activity, params, new TencentShareListener() {

            @Override
            public void onComplete(Object response) {
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_success"));
                // Unlike shareToQQ, completion here also closes the share activity.
                onShareFinished(activity);
            }

            @Override
            public void onError(UiError e) {
                onShareFinished(activity);
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                super.onError(e);
            }

            @Override
            public void onCancel() {
                onShareFinished(activity);
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                super.onCancel();
            }
        });
    }

    /**
     * Closes the screen only when it is a BlutoothShareActivity that is not already finishing.
     */
    private void onShareFinished(Activity activity) {
        if (activity != null && !activity.isFinishing() && activity instanceof BlutoothShareActivity) {
            ((BlutoothShareActivity) activity).exitWithAnimation(true);
        }
    }

    /**
     * Does nothing until the client exists; it passes every result to the SDK first, then handles
     * login and share request codes separately.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new TencentShareListener());
            // login result
            if (requestCode == 10100) {
                if (resultCode == 11101) {
                    Tencent.handleResultData(data, new TencentShareListener());
                }
            }
            // QQ and Qzone share results
            if (requestCode == 10103
                    || requestCode == 10104) {
                // Any other result for a share counts as a failure.
                if (resultCode == Activity.RESULT_OK) {
                    Tencent.handleResultData(data, new TencentShareListener());
                } else {
                    // A cancelled or failed share return broadcasts failure without going through
                    // the SDK.
                    WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                }
            }
        }
    }
}
