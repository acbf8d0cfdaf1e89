/*
 * Shows one peer's C2C message history in a page of the conversation pager, and offers voice
 * sending and deleting the friend. The peer id and both profiles come from the arguments, and
 * switchConversation can later point the fragment at another peer. Messages load once, when the
 * page has both a view and user visibility. loadMessages fetches the newest pageSize messages, so
 * each pull-down adds 20 to pageSize, up to 200, and reloads the whole window. Each load marks the
 * messages read, replaces the list oldest-first and broadcasts so the host activity redraws its
 * cards; live and sent messages go through appendMessage.
 */
package com.belvilor.android.general_child.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.belvilor.android.framework.store.model.Baby;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.VoiceSendDialog;
import unnamed.BsidInfoFetcher;
import unnamed.ImMessageUtils;
import android.support.annotation.Nullable;
import unnamed.CommonDialog;
import unnamed.ScreenUtils;
import unnamed.ActionCallback;

public class ImMsgDetailFragment extends BaseFragment implements
        VoiceSendDialog.SendCallback, ActionCallback {
    // 每页消息数量
    private static final int PAGE_SIZE = 20;
    private String conversationId;

    private Baby baby;

    private Baby fromBaby;

    private WqRecyclerView recyclerView;
    private ImConversationListActivity activity;
    private HomeRecAdapter adapter;

    // 是否加载更多
    private boolean loadingMore;

    private View rootView;
    private int pageSize = PAGE_SIZE;
    private VoiceSendDialog messageSender;

    /**
     * The peer id and both profiles travel as arguments and are read back in onCreate.
     */
    public static ImMsgDetailFragment newInstance(String id, ImConversation conversation) {
        ImMsgDetailFragment fragment = new ImMsgDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("conversationId", id);
        bundle.putSerializable("baby", conversation.getBaby());
        bundle.putSerializable("from_baby", conversation.getMineInfo());
        fragment.setArguments(bundle);
        return fragment;
    }

    private String getPageName() {
        return "chat";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be ImConversationListActivity, because resetToFirst is called on it after
        // a friend is deleted.
        activity = (ImConversationListActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getArguments().getString("conversationId");
        baby = (Baby) getArguments().getSerializable("baby");
        fromBaby = (Baby) getArguments().getSerializable("from_baby");
    }

    private long seq;

    /**
     * Logs a "chat" page view with the host's refer and sequence, then marks the page shown.
     */
    public void reportViewing(String source, long seq) {
        this.seq = seq;
        Analytics.getInstance().onPageView(new String[]{
                "refer:" + getPageName(),
                "source:" + source,
                "rseq:" + seq});
        onPageShown();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, and it must be detached from its old parent before
        // being returned, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layer_im_msg_record_fragment_view, null);
            initViews();
        }
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }

        // userVisible and dataLoaded are shared with setUserVisibleHint, and whichever call comes
        // second does the single load. Example: the pager sets the hint true before the view
        // exists, isVisible() is still false there, so the load happens here.
        if (userVisible && !dataLoaded) {
            loadMessages();
            dataLoaded = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!dataLoaded && isVisibleToUser && isVisible()) {
            loadMessages();
            dataLoaded = true;
        }
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initViews() {
        recyclerView = (WqRecyclerView) rootView.findViewById(R.id.list_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new HomeRecAdapter(activity, getPageName());
        recyclerView.setAdapter(adapter);
        recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(
                ScreenUtils.dip2px(activity, 12.0F), true, adapter));
        // Older messages come from pull-down at the top rather than from loading more at the
        // bottom.
        recyclerView.setNoLoadMore(true);
        // Fragment.onStart is the lifecycle call, so the pull-down goes through this adapter.
        recyclerView.setOnPullDownListener(new ActionCallback() {
            public void onStart() { onPullDownRefresh(); }
            public void onFinish() { ImMsgDetailFragment.this.onFinish(); }
        });

        rootView.findViewById(R.id.send_msg_view).setOnClickListener(v -> {
            // A stored ban flag blocks sending and shows a notice instead.
            if (PrefUtils.getBoolean("sp_im_is_forbid", false)) {
                ToastUtils.show("操作违规封禁,无法使用当前功能");
            } else {
                sendMessage();
            }
        });

        rootView.findViewById(R.id.tv_delete_friend).setOnClickListener(v -> {
            showDeleteDialog();
        });
    }

    /**
     * Does nothing for the same id. The list is cleared and loaded as on a first load, so it
     * scrolls to the newest message.
     */
    public void switchConversation(ImConversation conversation) {
        if (!conversationId.equals(conversation.getId())) {
            conversationId = conversation.getId();
            baby = conversation.getBaby();
            fromBaby = conversation.getMineInfo();

            adapter.clearItems();
            adapter.notifyAllChanged();

            // The load runs at once here, whether or not dataLoaded or visibility are set.
            loadingMore = false;
            pageSize = PAGE_SIZE;
            loadMessages();
        }
    }

    private void sendMessage() {
        // Sending needs the user's own profile; without it the profile editor opens with the "im"
        // type. The dialog is made once and reused, and it reports back through onSent.
        if (ImMessageUtils.hasBabyInfo()) {
            if (messageSender == null) {
                messageSender = new VoiceSendDialog(activity, getPageName());
            }
            messageSender.bindAndShow(baby, fromBaby, this);
        } else {
            EditBabyInfoActivity.startWithVoiceType(activity, getPageName(), "im");
        }
    }

    private void showDeleteDialog() {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
        builder.setTitleRes(R.string.delete_friend);
        builder.setRightButton(getString(R.string.app_cancel),
                (dialog, which) -> {
                    // no-op
                });
        // The left button confirms; the dialog shows only while the host is still running.
        builder.setLeftButton(getString(R.string.app_sure),
                (dialog, which) -> deleteFriend());
        if (activity != null && !activity.isFinishing()) {
            builder.create().show();
        }
    }

    private void deleteFriend() {
        Analytics.getInstance().onEvent("del_friends", new String[]{"refer:" + getPageName()});
        new BsidInfoFetcher().fetchInfo(conversationId);

        // Deletes the conversation and its local messages by peer id; on success the host reloads
        // its list from the first conversation.
        boolean result = TIMManagerExt.getInstance()
                .deleteConversationAndLocalMsgs(TIMConversationType.C2C, conversationId);
        if (result) {
            ToastUtils.show("删除好友成功！");
            if (activity != null) {
                activity.resetToFirst();
            }
        } else {
            ToastUtils.show("删除好友失败！");
        }
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        TIMConversation conversation = TIMManager.getInstance().
                getConversation(TIMConversationType.C2C, conversationId);
        TIMConversationExt conversationExt = new TIMConversationExt(conversation);
        // A null last message requests the newest pageSize messages, so every load, including
        // pull-down, replaces the whole window.
        conversationExt.getMessage(pageSize, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                handleMessages(timMessages);
            }

            @Override
            public void onError(int i, String s) {
                loadingMore = false;
                recyclerView.stopHeaderRefresh();
                recyclerView.stopFooterRefresh();
            }

            public void handleMessages(List<TIMMessage> messages) {
                recyclerView.stopHeaderRefresh();
                recyclerView.stopFooterRefresh();

                if (ToastUtils.isEmpty(messages)) {
                    return;
                }

                // Messages arrive newest first, since they are reversed for display, so index 0 is
                // the newest and is used for the read mark.
                ImMessageUtils.markRead(conversationExt, messages.get(0));

                // Count before the replace, so the scroll can land on the message that was at the
                // top.
                int dataCount = adapter.getDataCount();
                ArrayList<CardContent.Card> cards = toCards(messages);
                Collections.reverse(cards);

                adapter.setItems(cards);
                adapter.notifyAllChanged();
                if (adapter.getDataCount() > 1) {
                    if (loadingMore) {
                        // Example: 20 shown, 40 loaded gives 20, the old top message, now below
                        // the 20 older ones. Deleted messages are filtered out, so the count can
                        // shrink; an out-of-range result falls back to 0.
                        int position = adapter.getDataCount() - dataCount;
                        if (position < 0 || position >= adapter.getDataCount()) {
                            position = 0;
                        }
                        recyclerView.smoothScrollToPosition(position);
                    } else {
                        // A first load or a switch scrolls to the bottom, where the newest message
                        // is.
                        recyclerView.smoothScrollToPosition(adapter.getDataCount());
                    }
                }
                loadingMore = false;

                // Posted, so the host's cards redraw after this callback has updated the list.
                recyclerView.post(() -> LocalBroadcastManager.getInstance(activity)
                        .sendBroadcast(new Intent("action_im_message_change")));
            }
        });
    }

    /**
     * Messages marked deleted are left out, and the order of the rest is kept.
     */
    private ArrayList<CardContent.Card> toCards(List<TIMMessage> messages) {
        ArrayList<CardContent.Card> cards = new ArrayList<>();
        for (TIMMessage message : messages) {
            if (message.status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            CardContent.Card card = new CardContent.Card();
            card.ct = "msg_conversation";
            ImMsgInfo info = new ImMsgInfo();
            info.setTIMessage(message);
            card.imMsgInfo = info;
            cards.add(card);
        }
        return cards;
    }

    /**
     * Matches on the message's peer id; a null message or an empty id on either side counts as no
     * match.
     */
    public boolean isSameConversation(ImMsgInfo imMsgInfo) {
        if (imMsgInfo != null) {
            String peer = imMsgInfo.getTIMessage().getConversation().getPeer();
            if (!StringUtils.isEmpty(peer)
                    && !StringUtils.isEmpty(conversationId)) {
                return peer.equals(conversationId);
            }
        }
        return false;
    }

    /**
     * 添加非本人的消息
     */
    public void appendMessage(ImMsgInfo imMsgInfo) {
        if (imMsgInfo == null || !isSameConversation(imMsgInfo)) {
            return;
        }

        // pos is the old count, which becomes the new message's index.
        int pos = adapter.getDataCount();
        CardContent.Card card = new CardContent.Card();
        card.ct = "msg_conversation";
        card.imMsgInfo = imMsgInfo;
        adapter.addItem(card);
        adapter.notifyDataInserted(pos);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int lastVisibleItemPostion = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                // Scrolls only when the previous last message is at most 3 rows past the last
                // visible row. Example: 30 messages and 1 header, last visible 28 gives 30 - 28 =
                // 2, so it scrolls; last visible 20 gives 10, so the user's place is kept.
                if ((pos + adapter.getHeaderCount() - 1 - lastVisibleItemPostion) <= 3) {
                    recyclerView.smoothScrollToPosition(adapter.getDataCount());
                }
            }
        }
    }

    // 加载更多
    public void onPullDownRefresh() {
        // pageSize grows 20, 40 … 200; once it reaches 200, a pull-down only stops the spinners.
        if (pageSize < PAGE_SIZE * 10) {
            loadingMore = true;
            // 加载更多
            pageSize = pageSize + PAGE_SIZE;
            loadMessages();
        } else {
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSent(TIMMessage message) {
        ImMsgInfo msgInfo = new ImMsgInfo();
        msgInfo.setTIMessage(message);
        appendMessage(msgInfo);
    }
}
