/*
 * Wraps the WeChat SDK to check whether WeChat is ready, share a webpage to a chat or to the
 * timeline, and request login authorisation. Every operation builds a fresh API object through
 * createApi, which registers the app id read from string resources. Failures show a toast and send
 * the "action_share_fail" broadcast, except a share that throws, which only broadcasts and logs.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

public class WeixinShareHelper {

    public static IWXAPI createApi() {
        IWXAPI api = WXAPIFactory.createWXAPI(Application.getInstance(), Application.getInstance().getString(R.string.weixin_appid), false);
        // Registering the app id lets WeChat accept requests from this app.
        api.registerApp(Application.getInstance().getString(R.string.weixin_appid));
        return api;
    }

    /**
     * A toast distinguishes "not installed" from "too old"; true is returned only when both checks
     * pass.
     */
    public static boolean isWeixinReady() {
        boolean ready = false;
        IWXAPI api = WeixinShareHelper.createApi();
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(WaquApplication.getInstance(), "请安装微信!", Toast.LENGTH_SHORT);
        } else if (!api.isWXAppSupportAPI()) {
            ToastUtils.show(WaquApplication.getInstance(), "请升级微信!", Toast.LENGTH_SHORT);
        } else {
            ready = true;
        }
        return ready;
    }

    public static boolean shareWebpage(String title, Bitmap thumbImg,
            String description, String webURL, boolean circleOfFriend) {
        boolean done = false;
        // A null thumbnail returns false at once, with no toast or broadcast.
        if (thumbImg != null) {
            try {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webURL;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                // The thumbnail is forced to 150×150 with filtering, so its aspect ratio is not
                // preserved.
                msg.setThumbImage(Bitmap.createScaledBitmap(thumbImg, 150, 150, true));
                msg.description = description;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id of this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // circleOfFriend selects the timeline; otherwise the message goes to a chat
                // session.
                req.scene = circleOfFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                done = WeixinShareHelper.createApi().sendReq(req);
                // A false result from sendReq shows a toast and broadcasts a failure.
                if (!done) {
                    ToastUtils.show(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
                    WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                }
            } catch (Exception e) {
                WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
                LogUtils.logException(e);
            }
        }
        return done;

    }

    public static void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        // This scope asks for the user's profile information; the state string is sent with the
        // request.
        req.scope = "snsapi_userinfo";
        req.state = "waqu_auth";
        if(!WeixinShareHelper.createApi().sendReq(req)) {
        	// Auth failure reuses the same broadcast action as a failed share.
        	WaquApplication.getInstance().sendBroadcast(new Intent("action_share_fail"));
            ToastUtils.show(WaquApplication.getInstance(), "请安装微信或升级微信", Toast.LENGTH_SHORT);
        }
    }
}
