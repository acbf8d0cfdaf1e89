/*
 * Helpers for one-to-one IM messages that carry both children's profiles. An outgoing voice
 * message first gets a custom element holding a JSON object with "fromUser" and "toUser" entries,
 * built from Baby models by buildBabyElem and buildBabyJson. The sound element follows, then
 * offline-push settings taken from the current session user. parseBabyInfo turns such a custom
 * element back into an ImBabyInfo. Other helpers tell whether the session user has a complete
 * child profile, total the unread count of one-to-one conversations and report a conversation as
 * read.
 */
package unnamed;

import android.net.Uri;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.im.model.ImBabyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImMessageUtils {

    /**
     * True only when the session user exists and its child has both a non-empty nickname and a
     * non-empty age.
     */
    public static boolean hasBabyInfo() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null && userInfo.getBabyInfo() != null) {
            Baby baby = userInfo.getBabyInfo();
            if (baby != null && StringUtils.isNotEmpty(baby.nickname) && StringUtils.isNotEmpty(baby.age)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 未读消息的数量
     */
    public static long getUnreadCount() {
        long cnt = 0;

        // Returns 0 without reading the SDK conversation list while the session is not logged in.
        if (!ImLoginManager.getInstance().isLoggedIn()) {
            return cnt;
        }

        List<TIMConversation> conversations = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation conversation : conversations) {
            // Only one-to-one conversations are counted; other conversation types add nothing.
            if (conversation.getType() == TIMConversationType.C2C) {
                TIMConversationExt extConversation = new TIMConversationExt(conversation);
                cnt = cnt + extConversation.getUnreadMessageNum();
            }
        }

        return cnt;
    }

    /**
     * 将该会话设置成已读
     */
    public static void setConversationRead(TIMConversation conversation, TIMMessage lastMessage) {
        TIMConversationExt extConversation = new TIMConversationExt(conversation);

        markRead(extConversation, lastMessage);
    }

    /**
     * 将该会话设置成已读
     */
    public static void markRead(TIMConversationExt extConversation, TIMMessage lastMessage) {
        if (extConversation == null || lastMessage == null) {
            return;
        }

        // The read report is sent only when there are unread messages, so a fully read
        // conversation costs no SDK call; failures are only logged.
        if (extConversation.getUnreadMessageNum() > 0) {
            extConversation.setReadMessage(lastMessage, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.log("------会话已读上报失败," + i + ", desc = " + s);
                }

                @Override
                public void onSuccess() {
                    LogUtils.log("------会话已读上报成功");
                }
            });
        }
    }

    /**
     * 发送语音消息
     */
    public static void sendVoiceMessage(Baby toBaby, Baby fromBaby, final String path, long duration, TIMValueCallBack<TIMMessage> callBack) {
        TIMMessage msg = new TIMMessage();
        // The profile element goes first, ahead of the sound element.
        msg.addElement(buildBabyElem(toBaby, fromBaby));    // 设置宝贝信息

        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(path);
        elem.setDuration(duration);
        msg.addElement(elem);

        // toBaby must not be null, since its sid names the peer. When the SDK returns no
        // conversation, the message is not sent and callBack is never invoked.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, toBaby.sid);  // 设置私聊会话

        if (conversation != null) {
            setOfflinePush(msg, "[语音]");
            conversation.sendMessage(msg, callBack);
        }
    }

    /**
     * 设置离线通知
     */
    public static void setOfflinePush(TIMMessage msg, String descr) {
        // Without a session user, the message gets no offline-push settings at all.
        if (Session.getInstance().getCurUserInfo() == null) {
            return;
        }

        Baby babyInfo = Session.getInstance().getCurUserInfo().getBabyInfo();
        TIMMessageOfflinePushSettings setting = new TIMMessageOfflinePushSettings();
        Map<String, Object> ext = new HashMap<String, Object>();

        // When the user has no child profile, the settings get no description and the ext map
        // stays empty.
        if (babyInfo != null) {
            setting.setDescr(babyInfo.nickname + ":" + descr);
            ext.put("sid", babyInfo.sid);
            ext.put("nickName", babyInfo.nickname);
            ext.put("picAddress", babyInfo.avatar);
            ext.put("type", "15");
        }

        // The ext map is serialised to JSON, URI-encoded and then stored as bytes.
        setting.setExt(Uri.encode(JsonUtils.toJson(ext)).getBytes());
        setting.setEnabled(true);
        msg.setOfflinePushSettings(setting);
    }

    /**
     * 解析宝贝信息
     */
    public static ImBabyInfo parseBabyInfo(TIMElem elem) {
        if (elem != null) {
            try {
                // Never returns null. A non-custom element, a parse that yields null or a thrown
                // exception each ends in a new empty ImBabyInfo.
                String json = "";
                if (elem instanceof TIMCustomElem) {
                    json = new String(((TIMCustomElem) elem).getData(), "utf-8");
                }
                ImBabyInfo babyInfo = JsonUtils.fromJson(json, ImBabyInfo.class);
                if (babyInfo == null) {
                    babyInfo = new ImBabyInfo();
                }
                return babyInfo;
            } catch (Exception e) {
                LogUtils.log(e);
            }
        }
        return new ImBabyInfo();
    }

    /**
     * 构建宝贝信息
     */
    public static TIMCustomElem buildBabyElem(Baby toBaby, Baby fromBaby) {
        TIMCustomElem elem = new TIMCustomElem();
        try {
            // If encoding fails, the element is returned with no data set, so the message still
            // carries an empty custom element.
            elem.setData(buildBabyJson(toBaby, fromBaby).toString().getBytes("utf-8"));
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return elem;
    }

    /**
     * 构建宝贝信息json
     */
    private static JSONObject buildBabyJson(Baby toBaby, Baby fromBaby) {
        JSONObject json = new JSONObject();
        try {
            // A null child leaves its key out, so a message with no sender profile has only
            // "toUser".
            if (fromBaby != null) {
                JSONObject babyObj = new JSONObject();
                babyObj.put("sid", fromBaby.sid);
                babyObj.put("nickname", fromBaby.nickname);
                babyObj.put("avatar", fromBaby.avatar);
                babyObj.put("gender", fromBaby.gender);
                babyObj.put("age", fromBaby.age);
                json.put("fromUser", babyObj);
            }

            if (toBaby != null) {
                JSONObject babyObj = new JSONObject();
                babyObj.put("sid", toBaby.sid);
                babyObj.put("nickname", toBaby.nickname);
                babyObj.put("avatar", toBaby.avatar);
                babyObj.put("gender", toBaby.gender);
                babyObj.put("age", toBaby.age);
                json.put("toUser", babyObj);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return json;
    }
}
