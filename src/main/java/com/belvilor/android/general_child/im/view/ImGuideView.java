/*
 * Overlays a two-step guide on the IM screen. The listen step points a pulsing hand at the
 * new-message button and speaks a TTS prompt. Tapping that button sets the listen flag to false,
 * hides the overlay and opens a message dialog, and closing that dialog starts the send step. The
 * send step does the same over the record-voice button, then opens a voice-send dialog, or the
 * baby-info editor when no baby info exists. showGuide inflates the stub-backed layout once,
 * refreshes the profile content, then positions the hand and starts the shared animators and TTS
 * player, which hideGuide stops.
 */
package com.belvilor.android.general_child.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.tencent.imsdk.TIMMessage;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import unnamed.AvatarLoader;
import unnamed.ImMessageDialog;
import unnamed.ImMessageUtils;
import unnamed.LogUtils;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;
import android.support.annotation.RequiresApi;
import unnamed.VoiceSendDialog;

/**
 * im界面的引导浮层
 */
public class ImGuideView extends FrameLayout {
    // 收听带回复的引导
    public static final int TYPE_LISTEN_GUIDE = 1;
    // 回复的语音
    public static final int TYPE_SEND_GUIDE = 2;

    // 对话界面
    private BaseActivity activity;
    private String userId;

    // 引导的视图
    private ViewStub guideStub;
    // 流程引导的内容视图
    private View guideView;
    /**
     * Container that setViewLocation moves over the target button and makes visible;
     * refreshGuideContent hides it beforehand.
     */
    private View animContent;
    // 手势的动画视图
    private View handAnim;
    // 背景
    private ImageView bgImage;
    // 头像
    private CircleImageView avatarImage;
    // 性别
    private ImageView genderImage;
    // 昵称
    private TextView nicknameText;
    // 年龄
    private TextView ageText;
    // 收听的按钮
    private ImageView newMsgImage;
    // 语音的按钮
    private ImageView recordVoiceImage;

    // 对话的数据
    private ImConversation conversation;
    // tts播放支持类
    private TtsSpeecher ttsSpeecher;
    // 手势的缩放动画
    private ObjectAnimator scaleXAnimator;
    /**
     * Held so cancelScaleAnimation can stop them; both are non-null only between
     * playScaleAnimation and the next cancel.
     */
    private ObjectAnimator scaleYAnimator;

    /**
     * Every constructor ends in initActivity, including inflation from XML, so the view only works
     * inside a BaseActivity.
     */
    public ImGuideView(@NonNull Context context) {
        super(context);
        initActivity(context);
    }

    public ImGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initActivity(context);
    }

    public ImGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initActivity(context);
    }

    @RequiresApi(value = 21)
    public ImGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initActivity(context);
    }

    /**
     * The context must be a BaseActivity or this cast throws. userId holds the page name, read
     * once here and passed to both dialogs the guide opens as their refer.
     */
    private void initActivity(Context context) {
        this.activity = (BaseActivity) context;
        this.userId = activity.getPageName();
    }

    /**
     * 隐藏引导
     */
    public void hideGuide() {
        // A non-null guideStub marks the layout as inflated; nulling it here means the next
        // showGuide inflates the layout into this frame again.
        if (guideStub != null) {
            guideStub.setVisibility(GONE);
            guideStub = null;
        }
        // Animators and TTS are stopped even when no layout was inflated, so extra hideGuide calls
        // have no further effect.
        cancelScaleAnimation();
        if (ttsSpeecher != null) {
            ttsSpeecher.stop();
        }
    }

    private void cancelScaleAnimation() {
        if (scaleXAnimator != null) scaleXAnimator.cancel();
        if (scaleYAnimator != null) scaleYAnimator.cancel();
        scaleXAnimator = null;
        scaleYAnimator = null;
    }

    /**
     * 首次进行引导的时候才会加载该view
     *
     * @return true 加载成功 false 已经加载过
     */
    private boolean inflateGuideIfNeeded() {
        // The wrapper layout is inflated into this FrameLayout first, then the stub inside it is
        // inflated and replaced by the real guide view, so every child lookup goes through
        // guideView.
        if (guideStub == null) {
            LayoutInflater.from(activity).inflate(R.layout.include_im_guide_viewstub, this);
            guideStub = findViewById(R.id.vs_im_guide);
            guideView = guideStub.inflate();


            // find views.
            animContent = guideView.findViewById(R.id.anim_content_view);
            handAnim = guideView.findViewById(R.id.iv_hand_anim);

            bgImage = guideView.findViewById(R.id.img_im_bg);
            avatarImage = guideView.findViewById(R.id.cir_im_avatar);
            genderImage = guideView.findViewById(R.id.img_gender);
            nicknameText = guideView.findViewById(R.id.tv_user_nickname);
            ageText = guideView.findViewById(R.id.tv_user_age);

            newMsgImage = guideView.findViewById(R.id.img_new_msg);
            recordVoiceImage = guideView.findViewById(R.id.img_record_voice);

            guideView.findViewById(R.id.guide_root_view).setOnClickListener(v -> {
                // 拦截点击事件
            });
            return true;
        }
        return false;
    }

    /**
     * 展示对应的引导
     *
     * @param conversation 对话数据
     * @param type         引导类型
     */
    public void showGuide(ImConversation conversation, int type) {
        // A null conversation leaves the current guide untouched; otherwise the field is replaced
        // and later read by refresh and click handlers.
        if (conversation == null) return;
        this.conversation = conversation;

        switch (type) {
            // Each step runs only while its preference flag is still true (default true). The
            // click handlers set it false, so a step keeps appearing until its button is tapped
            // once. The listen step also needs an unread message.
            case TYPE_LISTEN_GUIDE:
                // 播放收听的引导
                if (PrefUtils.getBoolean("sp_xw_im_listen_guide", true) && conversation.hasUnReadMsg()) {
                    boolean inflate = inflateGuideIfNeeded();
                    refreshGuideContent();
                    // On later calls the views are already laid out, so positioning can read
                    // coordinates at once.
                    if (inflate) {
                        // 首次加载时需要延迟，等布局完成后再获取坐标
                        postDelayed(() -> showListenGuide(), 150);
                    } else {
                        showListenGuide();
                    }
                }
                break;
            // The send step has no unread-message condition, so it also appears when chained from
            // the message dialog's dismissal.
            case TYPE_SEND_GUIDE:
                // 播放发送的引导
                if (PrefUtils.getBoolean("sp_xw_im_send_guide", true)) {
                    boolean inflate = inflateGuideIfNeeded();
                    refreshGuideContent();
                    if (inflate) {
                        postDelayed(() -> showSendGuide(), 150);
                    } else {
                        showSendGuide();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示收听引导
     */
    private void showListenGuide() {
        // setViewLocation must run first to show animContent at its new spot. The listeners are
        // swapped so only the button being pointed at responds; both buttons persist across steps
        // and would otherwise keep an old handler.
        setViewLocation(newMsgImage);
        playScaleAnimation(handAnim);
        // 播放引导文字
        playTtsGuide("tts_im_guide_listen.mp3");

        // 给新消息添加点击事件
        newMsgImage.setOnClickListener(v -> onListenClick());
        recordVoiceImage.setOnClickListener(null);
    }

    /**
     * 展示发送引导
     */
    private void showSendGuide() {
        setViewLocation(recordVoiceImage);
        playScaleAnimation(handAnim);
        // 播放引导文字
        playTtsGuide("tts_im_guide_send.mp3");

        newMsgImage.setOnClickListener(null);
        // 给语音按钮添加点击事件
        recordVoiceImage.setOnClickListener(v -> onSendClick());
    }

    /**
     * 使用tts播放文件中的文字
     *
     * @param guideFileName 需要播放的文件名
     */
    private void playTtsGuide(String guideFileName) {
        if (StringUtils.isEmpty(guideFileName)) return;

        // One TtsSpeecher is reused across steps and stopped before each new prompt, so the two
        // prompts never overlap.
        if (ttsSpeecher == null) {
            ttsSpeecher = new TtsSpeecher(activity);
        } else {
            ttsSpeecher.stop();
        }

        ttsSpeecher.play(0, guideFileName);
    }

    /**
     * 刷新引导视图中的内容数据
     */
    private void refreshGuideContent() {
        // Runs on every showGuide before positioning, so the profile follows the latest
        // conversation. It ends by hiding animContent, so the hand is not seen at its old place
        // until setViewLocation moves it.
        if (conversation == null) return;
        // 获取到对应的baby对象
        Baby baby = conversation.getBaby();
        // When getBaby returns null the profile views keep their previous content. Any gender
        // other than "boy", including null, gets the female background and icon.
        if (baby != null) {
            AvatarLoader.loadAvatar(baby.avatar, avatarImage);

            // 设置性别对应的背景样式
            if ("boy".equals(baby.gender)) {
                bgImage.setImageResource(R.drawable.ic_male_bg);
                genderImage.setImageResource(R.drawable.ic_male);
            } else {
                bgImage.setImageResource(R.drawable.ic_female_bg);
                genderImage.setImageResource(R.drawable.ic_female);
            }

            // 设置昵称和年龄
            nicknameText.setText(baby.nickname);
            ageText.setText(baby.age);
        }

        // 有未读消息时显示新消息按钮
        newMsgImage.setVisibility(conversation.hasUnReadMsg() ? VISIBLE : INVISIBLE);

        // 隐藏内容视图
        animContent.setVisibility(GONE);
    }

    /**
     * 设置引导视图的坐标，根据新消息和语音两个按钮的位置来确定
     *
     * @param targetView 需要定位的目标视图
     */
    private void setViewLocation(View targetView) {
        if (targetView == null) return;

        // 显示动画内容视图
        animContent.setVisibility(VISIBLE);

        // 获取状态栏高度
        int statusHeight = AppBootstrap.getStatusBarHeight(activity);

        // A negative status bar height is clamped to zero so it never pushes the content downward.
        if (statusHeight < 0) {
            statusHeight = 0;
        }

        // 获取坐标的两个值
        int[] location = new int[2];
        // 获取到目标view的参数
        targetView.getLocationOnScreen(location);

        // 设置内容的坐标
        int contentX = location[0] + targetView.getWidth() / 10;
        // The status bar height is subtracted from the screen Y, and the content is offset a tenth
        // of the width right and a third of the height down. Example: a 100x90 button at screen
        // (200, 800) with a 60 px status bar gives contentX 210 and contentY 800 - 60 + 30 = 770.
        int contentY = location[1] - statusHeight + targetView.getHeight() / 3;

        // 设置引导内容的位置
        ViewHelper.setX(animContent, contentX);
        ViewHelper.setY(animContent, contentY);

        LogUtils.log("---IM-Guide---source-X:" + location[0] + ", Y:" + (location[1]));
        LogUtils.log("---IM-Guide---target-X:" + contentX + ", Y:" + contentY);
    }

    /**
     * 设置scale动画
     */
    private void playScaleAnimation(View target) {
        if (target == null) return;

        // Any running pair is cancelled first, so repeated showGuide calls never stack animators
        // on the same view.
        target.clearAnimation();
        cancelScaleAnimation();

        // Keyframes 0.8, 0.8, 1.2, 0.8 over 500 ms: the hand holds at 80% for the first third,
        // grows to 120% by two thirds, then shrinks back. It restarts without end until
        // cancelScaleAnimation.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(target, "scaleX", 0.8f, 0.8f, 1.2f, 0.8f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(target, "scaleY", 0.8f, 0.8f, 1.2f, 0.8f);

        animator1.setDuration(500);
        animator2.setDuration(500);

        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);

        animator1.setRepeatMode(ObjectAnimator.RESTART);
        animator2.setRepeatMode(ObjectAnimator.RESTART);

        animator1.start();
        animator2.start();
        scaleXAnimator = animator1;
        scaleYAnimator = animator2;
    }

    /**
     * 点击新消息的引导收听
     */
    private void onListenClick() {
        // 隐藏引导
        PrefUtils.putBoolean("sp_xw_im_listen_guide", false);
        // The flag is written before anything else, so the listen step is not offered again even
        // if no unread message is found below.
        hideGuide();

        // 播放收听
        ImMsgInfo info = new ImMsgInfo();
        // When getUnReadMsg returns null no dialog opens and the send step is not chained.
        TIMMessage message = conversation.getUnReadMsg();

        if (message != null) {
            info.setTIMessage(message);

            // Copied to a local so the dismiss listener reshows the send step for the conversation
            // that opened this dialog, even if showGuide replaces the field meanwhile.
            ImConversation conversation = this.conversation;
            ImMessageDialog dialog = new ImMessageDialog(activity, userId);
            // 关闭后展示发送引导
            dialog.setOnDismissListener(dialog1 -> {
                showGuide(conversation, TYPE_SEND_GUIDE);

            });
            dialog.bind(info);
        }
    }

    /**
     * 点击语音的引导点击语音
     */
    private void onSendClick() {
        // 隐藏引导
        PrefUtils.putBoolean("sp_xw_im_send_guide", false);
        hideGuide();

        // 弹出录音
        if (ImMessageUtils.hasBabyInfo()) {
            // With baby info the recording dialog opens with the baby and the user's own info.
            // Otherwise the baby-info editor starts, tagged with "im".
            VoiceSendDialog dialog = new VoiceSendDialog(activity, userId);
            dialog.bindAndShow(conversation.getBaby(), conversation.getMineInfo(), null);
        } else {
            EditBabyInfoActivity.startWithVoiceType(activity, userId, "im");
        }
    }
}
