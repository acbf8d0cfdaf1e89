/*
 * Shows a full-width popup for an incoming instant message and plays the message as soon as it
 * appears. System messages are spoken by text-to-speech; other messages play as voice through
 * ImVoicePlayer. bind fills in the text and calls show, show starts playback, and dismiss stops
 * both players and notifies the optional dismiss listener. A backdrop tap closes the popup and the
 * replay button plays the message again. The reply button opens VoiceSendDialog, or
 * EditBabyInfoActivity when no baby info exists.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;

/**
 * 即时消息弹出层
 */
public class ImMessageDialog extends Dialog {

    /**
     * Set only by bind. show, the replay button and the reply button all read it, so bind must run
     * before any of them.
     */
    private ImMsgInfo message;
    private Activity activity;
    private DialogInterface.OnDismissListener dismissListener;
    private TextView msgDetailView;
    private View sysMsgContainer;
    private TextView sysMsgView;
    /**
     * Passed to VoiceSendDialog or EditBabyInfoActivity when the user replies.
     */
    private String source;

    public ImMessageDialog(Activity context, String source) {
        super(context, R.style.all_screen_dialog_style);
        this.activity = context;
        this.source = source;
        initView();
    }

    private void initView() {
        setContentView(R.layout.include_new_im_message_dialog);
        configureWindow();
        //内容区域整体尺寸
        View contentView = findViewById(R.id.content_view);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Sizes the content from the screen's shorter side: the height is 626/750 of it and the
        // width keeps an 858:626 ratio. Example: a 750 px shorter side gives a height of 626 and a
        // width of 858.
        int baseWidth = ScreenUtils.getMinSide(activity) * 626 / 750;
        params.width = baseWidth * 858 / 626;
        params.height = baseWidth;
        msgDetailView = (TextView) findViewById(R.id.tv_msg_detail);
        sysMsgContainer = findViewById(R.id.ll_sys_msg_container);
        sysMsgView = (TextView) findViewById(R.id.tv_sys_msg_detail);
        // The empty listener consumes clicks on the content, so they never reach root_view, whose
        // click dismisses the popup.
        contentView.setOnClickListener((View v) -> {
            //拦截底层事件
        });
        findViewById(R.id.root_view).setOnClickListener((View v) -> {
            dismiss();
        });
        findViewById(R.id.tv_send_voice).setOnClickListener((View v) -> {
            replyByVoice();
        });
        findViewById(R.id.iv_replay).setOnClickListener((View v) -> {
            playMessage();
        });

    }

    /**
     * A null message, or one without a baby, is ignored: the popup stays hidden and any earlier
     * message stays bound.
     */
    public void bind(ImMsgInfo message) {
        if (message == null || message.getBaby() == null) {
            return;
        }
        this.message = message;
        String messageText = buildMessageText();
        if (this.message.isSystemMsg()) {
            msgDetailView.setVisibility(View.GONE);
            sysMsgContainer.setVisibility(View.VISIBLE);
            sysMsgView.setText(messageText);
        } else {
            msgDetailView.setVisibility(View.VISIBLE);
            sysMsgContainer.setVisibility(View.GONE);
            msgDetailView.setText(messageText);
        }
        show();
    }

    public void setDismissListener(@NonNull DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * System messages use their content as it is. Other messages format the new_sound_msg string
     * with the baby's nickname, or give an empty string when there is no nickname.
     */
    private String buildMessageText() {
        String text;
        if (message.isSystemMsg()) {
            text = String.valueOf(message.getMsgContent());
        } else {
            Baby baby = message.getBaby();
            if (baby != null && StringUtils.isNotEmpty(baby.nickname)) {
                text = String.format(activity.getString(R.string.new_sound_msg), baby.nickname);
            } else {
                text = "";
            }
        }
        return text;
    }

    @Override
    public void show() {
        // Playback starts before the popup appears. Nothing happens while the activity is
        // finishing or the popup is already showing, so a repeated bind does not play the message
        // again.
        if (activity != null && !activity.isFinishing() && !isShowing()) {
            playMessage();
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Both players stop on every dismiss, including a backdrop tap and the reply path.
        TtsManager.getInstance().stop();
        ImVoicePlayer.getInstance().stopPlayback(true);
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        if (activity != null) {
            super.dismiss();
        }
    }

    private void playMessage() {
        if (message.isSystemMsg()) {
            String textToSpeech = buildMessageText();
            if (StringUtils.isNotEmpty(textToSpeech)) {
                playVoiceText(textToSpeech);
            }
        } else {
            ImVoicePlayer.getInstance().play(message, null);
        }
    }

    private void playVoiceText(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        TtsManager.getInstance().stop();
        TtsManager.getInstance().speak(text);
        Analytics.getInstance().onEvent("listen_vm", new String[0]);
    }

    /**
     * Clearing the listener first means the dismiss below runs without notifying it.
     */
    private void replyByVoice() {
        dismissListener = null;
        if (ImMessageUtils.hasBabyInfo()) {
            dismiss();
            VoiceSendDialog dialog = new VoiceSendDialog(activity, source);
            dialog.bindAndShow(message.getBaby(), message.getMineInfo(), null);
        } else {
            EditBabyInfoActivity.startWithVoiceType(activity, source, "im");
        }
    }

    /**
     * Removes the decor padding and gives the window full width and content height; a tap outside
     * the content cancels the popup.
     */
    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);
    }
}
