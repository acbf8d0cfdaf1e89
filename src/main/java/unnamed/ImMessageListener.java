/*
 * Listens for incoming Tencent IM messages. For each one-to-one message it sends a local broadcast
 * and caches the message's voice clip. Listening starts when getInstance() first builds the
 * singleton, because the constructor registers it with TIMManager. VoiceMessageCache then holds
 * each clip under the message's unique id.
 */
package unnamed;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSoundElem;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.im.model.ImMsgInfo;

import java.util.List;

public class ImMessageListener implements TIMMessageListener {

    private static ImMessageListener instance;

    public static ImMessageListener getInstance() {
        if (instance == null) {
            instance = new ImMessageListener();
        }
        return instance;
    }

    private ImMessageListener() {
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage msg : list) {
            //好友发来消息，才需要检测
            if (TIMConversationType.C2C == msg.getConversation().getType()) {
                // The broadcast is sent once per matching message, not once per batch.
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
                cacheSound(msg);
            }
        }
        return false;
    }

    private void cacheSound(TIMMessage msg) {
        ImMsgInfo info = new ImMsgInfo();
        info.setTIMessage(msg);
        if (!info.isSystemMsg()) {
            // Sound from non-system messages is fetched to a temporary path. On success it is
            // passed to VoiceMessageCache.save and the temporary file is deleted; errors are
            // ignored.
            final String path = info.getTempSoundPath();
            TIMSoundElem soundElem = info.getSoundElem();
            if (soundElem != null) {
                soundElem.getSoundToFile(path, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess() {
                        VoiceMessageCache.getInstance().save(info.getMsgUniqueId(), path);
                        ApkInstaller.deleteFile(path);
                    }
                });
            }
        }

    }
}
