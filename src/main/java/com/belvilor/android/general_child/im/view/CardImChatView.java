/*
 * A chat-list card that shows one message bubble with an avatar and a duration: on the right when
 * the user sent it, otherwise on the left with an unread dot. Tapping the bubble plays the
 * message. System messages are spoken through TtsManager and others play through the ImVoicePlayer
 * singleton. When playback finishes or fails, playNext checks the adapter's next card and plays it
 * only if it is an unread, received, non-system message, so a run of unread messages plays in
 * sequence. Playback callbacks redraw rows through HFRecAdapter.notifyDataChanged, and redrawing
 * restarts this card's animation whenever ImVoicePlayer reports its message as playing.
 */
package com.belvilor.android.general_child.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechError;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.ui.widget.CircleImageView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HFRecAdapter;

import unnamed.Analytics;
import unnamed.AvatarLoader;
import unnamed.StringUtils;
import unnamed.ImVoicePlayer;
import android.support.annotation.NonNull;
import unnamed.TtsManager;
import unnamed.TtsCallback;
import unnamed.ScreenUtils;

/**
 * 会话列表页面-会话列表项
 */
public class CardImChatView extends AbstractCard<CardContent.Card> {
    // 左侧消息布局
    private View leftContent;
    // 播放语音音频
    private View leftSoundContent;
    // 用户头像
    private CircleImageView leftAvatar;
    // 音频播放动画
    private ImageView leftSoundAnim;
    // 语音文件时长
    private TextView leftSoundDuration;
    // 用户是否已读
    private View leftUnread;
    // 右侧消息布局
    private View rightContent;
    private CircleImageView rightAvatar;
    private ImageView rightSoundAnim;
    private TextView rightSoundDuration;
    /**
     * Holds the last animation started on either side; stopSoundAnim stops it whichever side is
     * being reset.
     */
    private AnimationDrawable soundAnimation;

    /**
     * 获取卡片的宽度
     */
    private int getCardWidth() {
        int hp = activity.getResources().getDimensionPixelSize(R.dimen.margin12);
        // Example: long side 1920 and a 24 px margin give (1872 * 2) / 3 = 1248 px, the two thirds
        // left beside a one-third conversation card.
        return (ScreenUtils.getMaxSide(activity) - (hp * 2)) * 2 / 3;
    }

    public CardImChatView(Context context, String refer) {
        super(context, refer);
        initView();
    }

    public CardImChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(activity, R.layout.list_item_card_msg_conversation_view, this);
        leftContent = findViewById(R.id.view_left_content);
        leftSoundContent = findViewById(R.id.view_left_sound_content);
        leftAvatar = (CircleImageView) findViewById(R.id.iv_left_avatar);
        leftSoundAnim = (ImageView) findViewById(R.id.iv_left_sound_anim);
        leftSoundDuration = (TextView) findViewById(R.id.tv_left_sound_duration);
        leftUnread = findViewById(R.id.view_left_unread);
        rightContent = findViewById(R.id.view_right_content);
        rightAvatar = (CircleImageView) findViewById(R.id.iv_right_avatar);
        rightSoundAnim = (ImageView) findViewById(R.id.iv_right_sound_anim);
        rightSoundDuration = (TextView) findViewById(R.id.tv_right_sound_duration);
        // Both listeners read card and position at click time, so they always act on the most
        // recent binding.
        leftSoundContent.setOnClickListener(v -> playMessage(card.imMsgInfo, position));
        findViewById(R.id.view_right_sound_content).setOnClickListener(v -> playMessage(card.imMsgInfo, position));
        // 设置卡片的宽度
        View rootView = findViewById(R.id.root_view);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        int width = getCardWidth();
        // Only the width is forced; the height comes from the layout.
        params.width = width;
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // Stops the animations before the null check, so a reused view never keeps animating for
        // its previous message.
        stopSoundAnims();
        // A missing or unsupported message hides both bubbles and leaves card and position
        // unchanged.
        if (card == null || card.imMsgInfo == null || !card.imMsgInfo.isSupportMsg()) {
            leftContent.setVisibility(INVISIBLE);
            rightContent.setVisibility(INVISIBLE);
            return;
        }
        this.card = card;
        this.position = position;
        bindSides();
    }

    /**
     * 停止播放语音动画
     */
    private void stopSoundAnims() {
        stopSoundAnim(true);
        stopSoundAnim(false);
    }

    /**
     * 绑定消息发送和接收方
     */
    private void bindSides() {
        // Self-sent messages go on the right with no unread dot; received ones go on the left and
        // pass leftUnread so the dot is shown.
        if (card.imMsgInfo.isSelfSend()) {
            leftContent.setVisibility(INVISIBLE);
            rightContent.setVisibility(VISIBLE);
            bindMessage(rightAvatar, rightSoundDuration, null);
        } else {
            leftContent.setVisibility(VISIBLE);
            rightContent.setVisibility(INVISIBLE);
            // System messages get the orange bubble and other received messages get the green one;
            // the right bubble's background is never changed here.
            if (card.imMsgInfo.isSystemMsg()) {
                leftSoundContent.setBackgroundResource(R.drawable.bg_corner_orange_stoke_dorange_lb_rt_rb_8);
            } else {
                leftSoundContent.setBackgroundResource(R.drawable.bg_corner_mb_stoke_green_lb_rt_rb_8);
            }
            bindMessage(leftAvatar, leftSoundDuration, leftUnread);
        }
    }

    /**
     * 绑定消息内容
     */
    private void bindMessage(@NonNull ImageView targetImage, @NonNull TextView targetText, View tagView) {
        Baby baby = card.imMsgInfo.getBaby();
        // Avatar priority: the system icon for system messages, then the sender's avatar URL if it
        // is non-empty, then the default drawable.
        if (card.imMsgInfo.isSystemMsg()) {
            targetImage.setImageResource(R.drawable.ic_im_sys_avatar);
        } else if (baby != null && StringUtils.isNotEmpty(baby.avatar)) {
            AvatarLoader.display(baby.avatar, targetImage, R.drawable.topic_default);
        } else {
            AvatarLoader.displayDrawable(R.drawable.topic_default, targetImage);
        }
        // 显示时长
        int duration = (int) card.imMsgInfo.getDuration();
        // Any duration under one, including zero, is shown as 1.
        duration = duration < 1 ? 1 : duration;
        targetText.setText(String.format(activity.getString(R.string.chat_duration), duration));
        // 是否已读
        if (tagView != null) {
            // The unread dot stays visible until hasRead returns true.
            tagView.setVisibility(card.imMsgInfo.hasRead() ? INVISIBLE : VISIBLE);
        }
        // 音频正在播放动画
        if (ImVoicePlayer.getInstance().isPlayingMsg(card.imMsgInfo)) {
            // The side is chosen by isSelfSend, the same test bindSides uses, so the animation
            // runs on the visible bubble.
            startSoundAnim(card.imMsgInfo.isSelfSend());
        }
    }

    /**
     * 开启播放动画
     */
    private void startSoundAnim(boolean isRight) {
        ImageView target;
        if (isRight) {
            target = rightSoundAnim;
            target.setImageResource(R.drawable.anim_conversation_play_sound_right);
        } else {
            target = leftSoundAnim;
            target.setImageResource(R.drawable.anim_conversation_play_sound_left);
        }
        // The resource set just above must be an animation list for this cast and start to work.
        soundAnimation = (AnimationDrawable) target.getDrawable();
        soundAnimation.start();
    }

    /**
     * 停止播放动画
     */
    private void stopSoundAnim(boolean isRight) {
        // Stops the last animation whichever side it was on, then resets the given side to its
        // static frame; stopSoundAnims calls this for both sides so both images reset.
        if (soundAnimation != null) {
            soundAnimation.stop();
        }
        if (isRight) {
            rightSoundAnim.setImageResource(R.drawable.ic_right_sound_3);
        } else {
            leftSoundAnim.setImageResource(R.drawable.ic_left_sound_3);
        }
    }

    /**
     * 播放下一条未读语音
     */
    private void playNext(int position) {
        if (adapter != null) {
            // Looks only at the row directly after the one that just finished; a null item ends
            // the chain.
            int curPos = position + 1;
            CardContent.Card nextCard = (CardContent.Card) adapter.getItem(curPos);
            // Only cards of type "msg_conversation" can continue playback.
            if (nextCard != null && "msg_conversation".equals(nextCard.ct)) {
                ImMsgInfo msgInfo = nextCard.imMsgInfo;
                // System, self-sent and already-read messages stop the chain; only an unread
                // message from someone else plays next.
                if (msgInfo != null && !msgInfo.isSystemMsg() && !msgInfo.isSelfSend() && !msgInfo.hasRead()) {
                    // Plays through this card instance but with the next row's position, so its
                    // callbacks redraw and chain from that row.
                    playMessage(msgInfo, curPos);
                    if (adapter instanceof HFRecAdapter) {
                        ((HFRecAdapter) adapter).notifyDataChanged(curPos);
                    }
                }
            }
        }
    }

    /**
     * 播放语音消息
     *
     * @param msgInfo  消息内容
     * @param position 所在位置
     */
    private void playMessage(ImMsgInfo msgInfo, int position) {
        // 语音消息
        if (msgInfo != null) {
            if (msgInfo.isSystemMsg()) {
                // Logs a listen event with no properties.
                Analytics.getInstance().logEvent("listen_vm", new String[0]);
                String content = msgInfo.getMsgContent().toString();
                // 语音播放
                TtsManager.getInstance().stop();
                // The listener removes itself on finish or error, so each spoken message triggers
                // playNext once.
                TtsManager.getInstance().addListener(new TtsCallback() {
                    @Override
                    public void onSpeechStart(String id) {

                    }

                    @Override
                    public void onSpeechFinish(String id) {
                        playNext(position);
                        TtsManager.getInstance().removeListener(this);
                    }

                    @Override
                    public void onError(String id, SpeechError error) {
                        playNext(position);
                        TtsManager.getInstance().removeListener(this);
                    }
                });
                // Speaking starts only after the listener is registered.
                TtsManager.getInstance().speak(content);
                // 设置已读
                msgInfo.setRead();
                // A system message counts as read as soon as it starts speaking, and its row is
                // redrawn at once.
                if (adapter != null && adapter instanceof HFRecAdapter) {
                    ((HFRecAdapter) adapter).notifyDataChanged(position);
                }
            } else {
                // 是否是当前播放消息
                if (ImVoicePlayer.getInstance().isCurrentMsg(msgInfo)) {
                    // 是否正在播放中
                    if (ImVoicePlayer.getInstance().isPlaying()) {
                        // Tapping the message that is currently playing stops it; if it is the
                        // current message but not playing, the tap does nothing.
                        ImVoicePlayer.getInstance().stopPlayback(true);
                    }
                } else {
                    // 开始播放
                    ImVoicePlayer.getInstance().play(msgInfo, new TtsSpeecher.ItsSpeechCallback() {
                        @Override
                        public void onStart(int resId) {
                            // A voice message is marked read only once playback starts; redrawing
                            // the row then hides its dot and starts its animation through
                            // bindMessage.
                            msgInfo.setRead();
                            if (adapter instanceof HFRecAdapter) {
                                ((HFRecAdapter) adapter).notifyDataChanged(position);
                            }
                        }

                        @Override
                        public void onEnd() {
                            // playNext runs before this row is redrawn, so the next message starts
                            // and this row's animation is reset.
                            playNext(position);
                            if (adapter instanceof HFRecAdapter) {
                                ((HFRecAdapter) adapter).notifyDataChanged(position);
                            }
                        }

                        @Override
                        public void onError() {
                            playNext(position);
                            if (adapter instanceof HFRecAdapter) {
                                ((HFRecAdapter) adapter).notifyDataChanged(position);
                            }
                        }
                    });
                }
            }
        }
    }
}
