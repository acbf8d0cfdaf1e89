/*
 * A list card that shows one IM conversation's contact avatar, gender, nickname and age, plus an
 * unread dot, at a third of the usable long side. When hosted by ImConversationListActivity, the
 * card compares its position with the activity's current position: on a match it turns its
 * background white and hides the unread dot. Clicking it asks the activity to select that page and
 * marks the conversation's message read. Both binding and clicks depend on setCardContent having
 * stored a card that holds a conversation.
 */
package com.belvilor.android.general_child.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.ui.ImConversationListActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import unnamed.AvatarLoader;
import unnamed.StringUtils;
import unnamed.ImMessageUtils;
import unnamed.ScreenUtils;

/**
 * 用户会话面板-会话项目
 */
public class CardConversationView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    // 列表控制器
    private ImConversationListActivity listActivity;
    /**
     * White while this card's position is the selected one, transparent otherwise.
     */
    private View rightBgView;
    // 用户头像
    private CircleImageView avatarView;
    // 用户性别
    private ImageView genderView;
    // 用户昵称
    private TextView nicknameView;
    // 用户年龄
    private TextView ageView;
    // 未读标签
    private View unreadView;

    /**
     * 获取卡片的宽度
     */
    private int getCardWidth() {
        // Example: long side 1920 and a 24 px margin give (1920 - 48) / 3 = 624 px wide and 208 px
        // high.
        int hp = activity.getResources().getDimensionPixelSize(R.dimen.margin12);
        return (ScreenUtils.getMaxSide(activity) - (hp * 2)) / 3;
    }


    public CardConversationView(Context context, String refer) {
        super(context, refer);
        initView();
    }

    public CardConversationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(activity, R.layout.list_item_card_conversation_view, this);
        // listActivity is set only when the hosting context is that activity; otherwise there is
        // no selection highlight and clicks do nothing.
        if (listActivity == null
                && activity instanceof ImConversationListActivity) {
            listActivity = (ImConversationListActivity) activity;
        }
        rightBgView = findViewById(R.id.view_card_right_bg);
        avatarView = (CircleImageView) findViewById(R.id.iv_friend_avatar);
        genderView = (ImageView) findViewById(R.id.iv_friend_gender);
        nicknameView = (TextView) findViewById(R.id.tv_friend_nickname);
        ageView = (TextView) findViewById(R.id.tv_friend_age);
        unreadView = findViewById(R.id.view_unread);
        // 设置卡片的宽高
        View rootView = findViewById(R.id.root_view);
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        int width = getCardWidth();
        params.width = width;
        // Height is one third of width, so the card stays 3:1.
        params.height = width / 3;
        setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // A null card or conversation returns without rebinding, so the view keeps showing
        // whatever it was last bound to.
        if (card == null || card.conversation == null) {
            return;
        }
        this.card = card;
        this.position = position;
        bindConversation();
    }

    /**
     * 绑定用户会话
     */
    private void bindConversation() {
        ImConversation conversation = this.card.conversation;
        // 绑定用户信息
        Baby baby = conversation.getBaby();
        if (baby != null) {
            AvatarLoader.display(baby.avatar, avatarView, R.drawable.topic_default);
            // Any gender other than exactly "boy", including null, gets the lady icon.
            if ("boy".equals(baby.gender)) {
                genderView.setImageResource(R.drawable.ic_gender_man);
            } else {
                genderView.setImageResource(R.drawable.ic_gender_lady);
            }
            nicknameView.setText(StringUtils.isNotEmpty(baby.nickname) ? baby.nickname : "");
            ageView.setText(StringUtils.isNotEmpty(baby.age) ? baby.age : "");
        } else {
            // Every field is reset to defaults here, so a reused view does not show the previous
            // contact.
            avatarView.setImageResource(R.drawable.topic_default);
            genderView.setImageResource(R.drawable.ic_gender_man);
            nicknameView.setText("");
            ageView.setText("");
        }
        // 绑定未读计数
        if (listActivity != null && listActivity.getCurrentPosition() == position) {
            // The selected position hides the dot even when its unread count is above zero.
            unreadView.setVisibility(GONE);
        } else {
            unreadView.setVisibility(conversation.getUnreadMessageNum() > 0 ? VISIBLE : GONE);
        }
        // 绑定背景颜色
        if (listActivity != null && listActivity.getCurrentPosition() == position) {
            rightBgView.setBackgroundResource(R.color.white);
        } else {
            rightBgView.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    public void onClick(View v) {
        // 切换选中页面
        if (listActivity != null) {
            // Page selection happens before the read mark and does not depend on a card being
            // bound.
            listActivity.selectPage(position);
            if (card != null && card.conversation != null) {
                // 标记已读
                TIMConversation tMConversation = card.conversation.getTIMessage().getConversation();
                // Passes an extension wrapper around the message's TIM conversation, together with
                // the stored message itself, to ImMessageUtils.markRead.
                ImMessageUtils.markRead(new TIMConversationExt(tMConversation), card.conversation.getTIMessage());
            }
        }
    }
}
