package com.belvilor.android.general_child.im.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMMessage;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.ui.widget.CircleImageView;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import unnamed.AvatarLoader;
import unnamed.PrefUtils;
import unnamed.VoiceSendDialog;
import unnamed.ImMessageUtils;
import unnamed.ImMessageDialog;
import unnamed.TtsManager;

/**
 * 会话列表页面-会话列表项
 */
public class CardFindFriendView extends AbstractCard<CardContent.Card> implements View.OnClickListener {
    // 用户头像背景
    private RoundedImageView bgImage;
    // 用户头像
    private CircleImageView avatarView;
    // 用户性别
    private ImageView genderView;
    // 用户昵称
    private TextView nicknameView;
    // 用户年龄
    private TextView ageView;
    // 未读消息标签
    private ImageView newMsgView;
    // 录音按钮
    private ImageView recordVoiceView;

    public CardFindFriendView(Context context, String refer) {
        super(context, refer);
        initView();
    }

    public void initView() {
        inflate(activity, R.layout.list_item_find_friend_view, this);
        bgImage = (RoundedImageView) findViewById(R.id.img_im_bg);
        avatarView = (CircleImageView) findViewById(R.id.cir_im_avatar);
        genderView = (ImageView) findViewById(R.id.img_gender);
        nicknameView = (TextView) findViewById(R.id.tv_user_nickname);
        ageView = (TextView) findViewById(R.id.tv_user_age);
        newMsgView = (ImageView) findViewById(R.id.img_new_msg);
        recordVoiceView = (ImageView) findViewById(R.id.img_record_voice);
        setOnClickListener(this);
        newMsgView.setOnClickListener(this);
        recordVoiceView.setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // Unlike the other cards, position is not stored here.
        if (card == null || card.conversation == null) {
            return;
        }
        this.card = card;
        bindConversation();
    }

    /**
     * 绑定用户会话
     */
    private void bindConversation() {
        ImConversation conversation = card.conversation;
        // 绑定用户信息
        Baby baby = conversation.getBaby();
        // Without a baby, the user fields keep whatever was bound before. Only the unread marker
        // below is refreshed.
        if (baby != null) {
            AvatarLoader.display(baby.avatar, avatarView);
            if ("boy".equals(baby.gender)) {
                bgImage.setImageResource(R.drawable.ic_male_bg);
                genderView.setImageResource(R.drawable.ic_male);
            } else {
                bgImage.setImageResource(R.drawable.ic_female_bg);
                genderView.setImageResource(R.drawable.ic_female);
            }
            nicknameView.setText(baby.nickname);
            ageView.setText(baby.age);
        }
        // INVISIBLE keeps the marker's space, so the layout does not shift when it appears.
        newMsgView.setVisibility(conversation.hasUnReadMsg() ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // A tap on the card body speaks the nickname. The two buttons have their own actions.
        if (v == this) {
            speakNickname();
        } else if (v == newMsgView) {
            replyUnreadMessage();
        } else if (v == recordVoiceView) {
            startVoiceRecord();
        }
    }

    /**
     * 播放昵称
     */
    private void speakNickname() {
        ImConversation conversation = card.conversation;
        if (conversation != null) {
            // Any speech in progress is stopped first, so nicknames never overlap.
            TtsManager.getInstance().stop();
            TtsManager.getInstance().speak(conversation.getBaby().nickname);
        }
    }

    /**
     * 查看未读消息
     */
    private void replyUnreadMessage() {
        ImMsgInfo imMsgInfo = new ImMsgInfo();
        TIMMessage timMessage = card.conversation.getUnReadMsg();
        // Does nothing when the conversation has no unread message.
        if (timMessage != null) {
            imMsgInfo.setTIMessage(timMessage);
            // 将该未读消息设置为已读
            ImMessageUtils.setConversationRead(card.conversation.getTIMessage().getConversation(), timMessage);
            // 显示消息内容
            ImMessageDialog imMessageDialog = new ImMessageDialog(activity, refer);
            // The pref defaults to true, so the guide is shown until something stores false.
            boolean isGuideShow = PrefUtils.getBoolean("sp_xw_im_send_guide", true);
            if (activity instanceof FindFriendActivity && isGuideShow) {
                // The guide is shown only after this dialog is dismissed, and only inside
                // FindFriendActivity.
                imMessageDialog.setDismissListener(dialog -> ((FindFriendActivity) activity).showGuide(card.conversation, 2));
            }
            imMessageDialog.bind(imMsgInfo);
            // 从未读缓存中移除
            card.conversation.removeFromUnReadCache(timMessage);
            // Rebinding after removing the message from the cache updates the new-message marker
            // to the remaining unread state.
            bindConversation();
            // 通知消息变化
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("action_im_message_change"));
        }
    }

    /**
     * 开始语音录制
     */
    private void startVoiceRecord() {
        // Without baby info, the user is sent to fill it in, with voice type "im", instead of
        // recording.
        if (ImMessageUtils.hasBabyInfo()) {
            VoiceSendDialog voiceSendDialog = new VoiceSendDialog(activity, refer);
            voiceSendDialog.bindAndShow(card.conversation.getBaby(), card.conversation.getMineInfo(), null);
        } else {
            EditBabyInfoActivity.startWithVoiceType(activity, refer, "im");
        }
    }
}
