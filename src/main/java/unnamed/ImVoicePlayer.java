/*
 * Plays received IM voice messages one at a time through a lazily created TtsSpeecher. play stops
 * whatever is playing, remembers the message as pending along with the caller's callback, then
 * plays the sound. The sound comes from a cached file, or is first downloaded to a temporary path
 * and saved to VoiceMessageCache. The instance is the speech callback itself: it marks the pending
 * message read on start, clears it on end or error, and forwards each event to the caller's
 * callback.
 */
package unnamed;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMSoundElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.semantic.TtsSpeecher;

import java.io.File;

public class ImVoicePlayer implements TtsSpeecher.ItsSpeechCallback {

    private static ImVoicePlayer instance;

    private TtsSpeecher player;
    private ImMsgInfo pendingMsg;
    private TtsSpeecher.ItsSpeechCallback callback;

    /**
     * Built once from the session root path when the class is loaded.
     */
    private static String audioDir = Session.getInstance().getRootPath() + "/im_audio/";

    public static ImVoicePlayer getInstance() {
        if (instance == null) {
            instance = new ImVoicePlayer();
        }
        return instance;
    }

    private ImVoicePlayer() {
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new TtsSpeecher(WaquApplication.getInstance());
        }
        // The callback is set on every call, not only when the player is created.
        player.setTtsSpeechCallback(this);
    }

    public static String getAudioDir() {
        File file = new File(audioDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return audioDir;
    }

    /**
     * 播放语音
     * @param msgInfo 消息
     * @param callback 播放回调
     */
    public void play(ImMsgInfo msgInfo, TtsSpeecher.ItsSpeechCallback callback) {
        if (msgInfo == null || !msgInfo.isVoiceMsg() || msgInfo.getSoundElem() == null) {
            return;
        }

        Analytics.getInstance().logEvent("listen_vm", new String[0]);

        // Stopping comes before the fields are replaced, so an interrupted message's onEnd reaches
        // its own callback rather than the new one.
        stopPlayback(false);

        this.pendingMsg = msgInfo;
        this.callback = callback;

        playPending();
    }

    /**
     * 停止播放
     * @param clearMsg 是否清除缓存消息
     */
    public void stopPlayback(boolean clearMsg) {
        // The TtsManager stop runs even when nothing here is playing; the caller's onEnd fires
        // only if this player was playing.
        TtsManager.getInstance().stop();
        if (isPlaying()) {
            player.stop();

            if (callback != null) {
                callback.onEnd();
            }
        }

        if (clearMsg) {
            this.pendingMsg = null;
        }
    }

    /**
     * 静默停止播放
     * @param clearMsg 是否清除缓存消息
     */
    public void stopQuietly(boolean clearMsg) {
        // Unlike stopPlayback, this does not notify the caller's callback.
        TtsManager.getInstance().stop();
        if (isPlaying()) {
            player.stop();
        }

        if (clearMsg) {
            this.pendingMsg = null;
        }
    }

    public boolean isCurrentMsg(ImMsgInfo msgInfo) {
        // Compares with equals, so an equal but distinct message object also counts as current.
        return msgInfo != null && pendingMsg != null && pendingMsg.equals(msgInfo);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlayingMsg(ImMsgInfo msgInfo) {
        return isCurrentMsg(msgInfo) && isPlaying();
    }

    // 播放缓存的消息
    private void playPending() {
        TIMSoundElem elem = pendingMsg.getSoundElem();
        if (elem == null) {
            return;
        }
        String cachePath = pendingMsg.getSoundPath();
        if (StringUtils.isNotEmpty(cachePath) && new File(cachePath).exists()) {
            playFile(pendingMsg.getDuration(), cachePath);
        } else {
            // The message is captured so that a download finishing after another play call is
            // dropped: each callback checks that it is still the current message.
            final ImMsgInfo current = pendingMsg;
            final String path = current.getTempSoundPath(); // 使用临时文件
            elem.getSoundToFile(path, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    if (isCurrentMsg(current)) {
                        ImVoicePlayer.this.onError();
                    }
                }

                @Override
                public void onSuccess() {
                    if (isCurrentMsg(current)) {
                        VoiceMessageCache.getInstance().save(current.getMsgUniqueId(), path);
                        // The temporary download is deleted after saving, and playback then uses
                        // the message's sound path rather than the temporary one.
                        ApkInstaller.deleteFile(path);

                        playFile(current.getDuration(), current.getSoundPath());
                    }
                }
            });
        }
    }

    // 播放本地文件
    private void playFile(long duration, String filePath) {
        ensurePlayer();

        player.play((int) duration, filePath);
    }

    @Override
    public void onStart(int durationInSeconds) {
        // A voice heard anywhere counts as read everywhere.
        if (pendingMsg != null) {
            pendingMsg.setRead();
        }
        if (callback != null) {
            callback.onStart(durationInSeconds);
        }
    }

    @Override
    public void onEnd() {
        // Clearing it makes isCurrentMsg and isPlayingMsg return false for the finished message.
        pendingMsg = null;

        if (callback != null) {
            callback.onEnd();
        }
    }

    @Override
    public void onError() {
        pendingMsg = null;

        if (callback != null) {
            callback.onError();
        }
    }
}
