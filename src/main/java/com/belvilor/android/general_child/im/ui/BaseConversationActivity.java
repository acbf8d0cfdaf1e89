package com.belvilor.android.general_child.im.ui;

import android.os.Bundle;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the user's C2C conversations, each with its latest getPageSize() messages, and hears new
 * messages while the screen lives.
 */
public abstract class BaseConversationActivity extends BaseActivity implements TIMMessageListener {

	protected HomeRecAdapter adapter;

	/**
	 * Bumped by each load, so the answers of an older load are dropped.
	 */
	private int loadGeneration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TIMManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		TIMManager.getInstance().removeMessageListener(this);
		super.onDestroy();
	}

	/**
	 * Messages loaded per conversation.
	 */
	protected abstract int getPageSize();

	protected abstract void onLoadEmpty();

	/**
	 * The conversations holding messages, latest first.
	 */
	protected abstract void onConversationsLoaded(List<ImConversation> conversations);

	protected void loadConversations() {
		final int generation = ++loadGeneration;
		List<TIMConversation> all = TIMManagerExt.getInstance().getConversationList();
		final List<TIMConversation> conversations = new ArrayList<>();
		for (TIMConversation conversation : all) {
			if (conversation.getType() == TIMConversationType.C2C) {
				conversations.add(conversation);
			}
		}
		if (conversations.isEmpty()) {
			onLoadEmpty();
			return;
		}
		final ImConversation[] loaded = new ImConversation[conversations.size()];
		final int[] pending = {conversations.size()};
		for (int i = 0; i < conversations.size(); i++) {
			final int index = i;
			final TIMConversationExt conversationExt = new TIMConversationExt(conversations.get(i));
			conversationExt.getMessage(getPageSize(), null, new TIMValueCallBack<List<TIMMessage>>() {
				@Override
				public void onSuccess(List<TIMMessage> messages) {
					if (messages != null && !messages.isEmpty()) {
						loaded[index] = new ImConversation(conversations.get(index).getPeer(), messages,
								conversationExt.getUnreadMessageNum());
					}
					onLoaded();
				}

				@Override
				public void onError(int code, String desc) {
					onLoaded();
				}

				private void onLoaded() {
					if (--pending[0] == 0 && generation == loadGeneration && !isFinishing()) {
						deliver(loaded);
					}
				}
			});
		}
	}

	private void deliver(ImConversation[] loaded) {
		List<ImConversation> list = new ArrayList<>();
		for (ImConversation conversation : loaded) {
			if (conversation != null) {
				list.add(conversation);
			}
		}
		// Newest conversation first; a stable sort keeps the SDK order on ties.
		Collections.sort(list, (a, b) -> Long.compare(b.getTIMessage().timestamp(), a.getTIMessage().timestamp()));
		if (list.isEmpty()) {
			onLoadEmpty();
		} else {
			onConversationsLoaded(list);
		}
	}

	/**
	 * Where the card of the peer's conversation stands in the adapter, or -1.
	 */
	protected int indexOfCard(String peer) {
		for (int i = 0; i < adapter.getDataCount(); i++) {
			CardContent.Card card = adapter.getItem(i);
			if (card != null && card.conversation != null && peer.equals(card.conversation.getId())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The conversation of a message just received or sent.
	 */
	protected ImConversation buildConversation(TIMMessage message) {
		TIMConversation conversation = message.getConversation();
		List<TIMMessage> messages = new ArrayList<>();
		messages.add(message);
		long unread = message.isSelf() ? 0 : new TIMConversationExt(conversation).getUnreadMessageNum();
		return new ImConversation(conversation.getPeer(), messages, unread);
	}
}
