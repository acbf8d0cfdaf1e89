/*
 * Records and sends a voice message from one Baby to another. bindAndShow binds both ends and
 * shows the dialog, and show() speaks a prompt through TtsManager. When that prompt finishes or
 * fails, or does not start within 5 s, enableSend starts VoiceRecorder and reveals the send
 * button. Tapping send or reaching the 30 s limit runs stopAndSend(true), which sends through
 * ImMessageUtils. onSent then stores the clip in VoiceMessageCache and uploads it, and finishWith
 * closes this dialog and opens a VoiceResultDialog. The handler field carries the prompt fallback
 * and the recording timeout, and each step clears it before rescheduling.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.voiceline.VoiceLineView;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import java.io.File;

/**
 * 发送语音留言
 */
public class VoiceSendDialog extends ActivityDialog implements VoiceRecorder.VolumeListener, TtsCallback {

    private Baby baby;
    private Baby receiverBaby;
    private CircleImageView avatarView;
    private TextView tipView;
    private VoiceLineView voiceLineView;
    private View sendView;
    private String referFrom;
    private Activity activity;
    private SendCallback sendCallback;
    private TipHandler volumeHandler;
    /**
     * Path of the recording currently being sent. stopAndSend(false) will not delete it, and it is
     * cleared once the send succeeds or fails.
     */
    private String sendingPath;
    private String sendingSid;

    /**
     * Fallback delay: recording starts this long after the prompt is requested, unless
     * onSpeechStart cancels it.
     */
    public static final long SHOW_DELAY_MS = 5 * 1000;
    /**
     * Longest recording; MSG_SEND fires after this delay and sends automatically.
     */
    public static final long RECORD_TIMEOUT_MS = 30 * 1000;
    private static final int MSG_DISMISS = 0;
    private static final int MSG_SEND = 1;

    public VoiceSendDialog(Activity activity, String refer) {
        super(activity, R.style.all_screen_dialog_style);
        this.referFrom = refer;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.include_send_voice_diaolog);
        setupWindow();
        View contentView = findViewById(R.id.content_view);
        contentView.getLayoutParams().width = ScreenUtils.getMaxSide(activity) * 7 / 10;
        avatarView = (CircleImageView) findViewById(R.id.iv_friend_avatar);
        tipView = (TextView) findViewById(R.id.tv_tip);
        voiceLineView = (VoiceLineView) findViewById(R.id.vl_voice_line);
        sendView = findViewById(R.id.ll_send_msg);
        contentView.setOnClickListener((view) -> {
            //点击消除屏幕外点击效果
        });
        findViewById(R.id.root_view).setOnClickListener((view) -> {
            dismiss();
        });

        sendView.setOnClickListener((view) -> {
            stopAndSend(true);
        });
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * Does nothing if either side is null. Hides the send button until recording starts; show()
     * then uses the bound sender for the prompt.
     */
    public void bindAndShow(Baby from, Baby to, SendCallback callback) {
        if (from == null || to == null) {
            return;
        }

        Analytics.getInstance().onEvent("btncli", new String[]{
                "refer:" + referFrom,
                "type:send_vm"
        });
        this.baby = from;
        this.receiverBaby = to;
        this.sendCallback = callback;
        AvatarLoader.loadAvatar(baby.avatar, avatarView, R.drawable.topic_default);
        tipView.setText(getTipText(baby));
        sendView.setVisibility(View.INVISIBLE);
        show();
    }

    /**
     * Uses the nickname when it is set. Otherwise it uses the male pronoun 他 for gender "boy" and
     * 她 for any other value, including null. The result fills the tip_leaveword format string.
     */
    private String getTipText(Baby baby) {
        String nickName = "他";
        if (baby != null) {
            if (StringUtils.isNotEmpty(baby.nickname)) {
                nickName = baby.nickname;
            } else if (!"boy".equals(baby.gender)) {
                nickName = "她";
            }

        }

        return String.format(activity.getString(R.string.tip_leaveword), nickName);
    }

    @Override
    public void show() {
        // baby is null until bindAndShow and again after dismiss(), so the dialog can only be
        // shown once per binding.
        if (activity == null || activity.isFinishing() || baby == null) {
            return;
        }

        // Without a network, no prompt or recording is attempted and the failure result dialog is
        // shown instead.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            finishWith(false);
            return;
        }

        startVolumeTimer();
        startPlayback(getTipText(baby));
        super.show();
    }

    @Override
    public void dismiss() {
        // Teardown order: clear the bound sender, stop the idle waveform ticks, stop the prompt,
        // then stop recording and discard any recording that is not being sent.
        baby = null;
        if (volumeHandler != null) {
            volumeHandler.removeCallbacksAndMessages(null);
        }
        stopRecording();
        stopAndSend(false);
        if (activity != null) {
            super.dismiss();
        }
    }


    /**
     * Restarts the TipHandler tick, which pushes the waveform to its floor value every 200 ms.
     */
    private void startVolumeTimer() {
        if (volumeHandler == null) {
            volumeHandler = new TipHandler(this);
        }

        volumeHandler.removeCallbacksAndMessages(null);
        volumeHandler.sendEmptyMessageDelayed(0, 200);
    }

    private void startPlayback(String tip) {
        if (StringUtils.isEmpty(tip))
            return;

        //播放提示
        TtsManager.getInstance().stop();
        TtsManager.getInstance().addListener(this);
        // The simple class name is passed as the speech key, and the TtsCallback methods below
        // react only to that key.
        TtsManager.getInstance().speakWithParam(tip, VoiceSendDialog.class.getSimpleName());

        //启动延迟时间判断是否开启录音
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_DISMISS, SHOW_DELAY_MS);
    }

    /**
     * Stops the TTS prompt and detaches this listener; the recorder itself is stopped in
     * stopAndSend.
     */
    private void stopRecording() {
        TtsManager.getInstance().removeListener(this);
        TtsManager.getInstance().stop();
    }

    @Override
    public void onSpeechStart(String key) {
        if (VoiceSendDialog.class.getSimpleName().equals(key)) {
            // The prompt has started, so the 5 s fallback is cancelled and recording waits for
            // onSpeechFinish or onError.
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onSpeechFinish(String key) {
        if (VoiceSendDialog.class.getSimpleName().equals(key)) {
            // Posted to the UI thread because enableSend touches views and the handler.
            activity.runOnUiThread(() -> {
                enableSend();
            });
        }
    }

    @Override
    public void onError(String key, SpeechError error) {
        if (VoiceSendDialog.class.getSimpleName().equals(key)) {
            activity.runOnUiThread(() -> {
                enableSend();
            });
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fallback when the prompt has not started within SHOW_DELAY_MS: silence it and
                // record anyway.
                case MSG_DISMISS:
                    stopRecording();
                    enableSend();
                    break;
                case MSG_SEND:
                    //录音超时未终止，则由系统停止发送
                    stopAndSend(true);
                    break;
            }
        }
    };

    //开始录音
    private void enableSend() {
        // Discards any earlier recording first, then records, arms the 30 s auto-send and enables
        // the send button.
        stopAndSend(false);
        VoiceRecorder.getInstance().addListener(this);
        VoiceRecorder.getInstance().startRecording();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(MSG_SEND, RECORD_TIMEOUT_MS);
        sendView.setVisibility(View.VISIBLE);
        sendView.setEnabled(true);
    }

    //停止录音并发送
    private void stopAndSend(boolean send) {
        handler.removeCallbacksAndMessages(null);

        VoiceRecorder.getInstance().removeListener(this);
        VoiceRecorder.getInstance().stopRecording();

        final String outputPath = VoiceRecorder.getInstance().getOutputPath();

        if (send) {
            // Disabled at once so that a second tap cannot start a duplicate send while this one
            // is in flight.
            sendView.setEnabled(false);

            long duration = VoiceRecorder.getInstance().getDurationSeconds();
            if (StringUtils.isNotEmpty(outputPath) && new File(outputPath).exists()) {
                // Recordings under one second are reported as 1 s, e.g. a 0 s result is sent with
                // duration 1.
                if (duration < 1) {
                    duration = 1;
                }

                sendingPath = outputPath;
                sendingSid = baby.sid;
                ImMessageUtils.sendVoiceMessage(baby, receiverBaby, outputPath, duration, new TIMValueCallBack() {
                    @Override
                    public void onSuccess(Object obj) {
                        sendingPath = null;
                        TIMMessage msg = (TIMMessage) obj;
                        handleSent(msg);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        sendingPath = null;
                        finishWith(false);
                        // On failure the recording is deleted here; on success onSent deletes it
                        // after passing it to the cache.
                        ApkInstaller.deleteFile(outputPath);
                    }

                    public void handleSent(TIMMessage msg) {
                        onSent(msg, outputPath);
                    }
                });
            } else {
                finishWith(false);
            }
        } else {
            // A plain stop deletes the leftover recording unless it is the one still being sent,
            // so dismiss() can run during an in-flight send without removing its file.
            if (StringUtils.isNotEmpty(outputPath) && new File(outputPath).exists() && !outputPath.equals(sendingPath)) {
                ApkInstaller.deleteFile(outputPath);
            }
        }

    }

    private void onSent(TIMMessage msg, String outputPath) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        String from = userInfo != null ? userInfo.sid : "";
        // The message's unique id, as text, keys the cache entry. The upload uses the cached
        // copy's path, which is empty if saving failed.
        String key = String.valueOf(msg.getMsgUniqueId());
        VoiceMessageCache.getInstance().save(key, outputPath);
        ApkInstaller.deleteFile(outputPath);

        String path = VoiceMessageCache.getInstance().getPath(key);
        UploadManager.getInstance().uploadSoundMessage(path, from, sendingSid);

        if (sendCallback != null) {
            sendCallback.onSent(msg);
        }
        // dismiss() sets baby to null, so the sid captured when sending is used above.
        finishWith(true);
    }

    private void reportSend(boolean result) {
        Analytics.getInstance().onEvent("send_vm", new String[]{
                "refer:" + (StringUtils.isNotEmpty(referFrom) ? referFrom : ""),
                "r:" + (result ? 1 : 0)});
    }

    /**
     * Reports r:1 or r:0 to analytics, closes this dialog, then opens the result dialog on the
     * same activity.
     */
    private void finishWith(boolean result) {
        reportSend(result);
        dismiss();
        new VoiceResultDialog(activity, referFrom, result).show();
    }


    @Override
    public void onVolume(int volumePercent) {
        LogUtils.log("---IM Record volumePercent : "+volumePercent);
        // Scales the recorder's percentage by 4/5 with integer division and clamps it to 4–40,
        // e.g. 100 → 80 → 40, 7 → 5, 3 → 2 → 4.
        int percent = volumePercent * 4 / 5;
        if (percent < 4) {
            percent = 4;
        }

        if (percent > 40) {
            percent = 40;
        }
        LogUtils.log("111---IM Record volumePercent : "+percent);

        setVolume(percent);
    }

    public void setVolume(int value) {
        voiceLineView.setVolume(value);
    }

    /**
     * Holds its dialog weakly. Each tick sets the waveform to 4 and reposts itself 200 ms later,
     * until dismiss() clears it or the dialog is gone. It therefore keeps running alongside
     * onVolume updates during recording.
     */
    static class TipHandler extends WeakOwnerHandler<VoiceSendDialog> {
        private TipHandler(VoiceSendDialog owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getOwner() != null) {
                getOwner().setVolume(4);
                removeCallbacksAndMessages(null);
                sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    public interface SendCallback {
        void onSent(TIMMessage msg);
    }

}
