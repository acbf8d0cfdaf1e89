package com.belvilor.android.general_child.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.view.ImGuideView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppBootstrap;
import unnamed.ImVoicePlayer;
import unnamed.ToastUtils;
import unnamed.TtsManager;

/**
 * 找朋友: one card per friend the child talks with. A card speaks the friend's name, plays the
 * unread message and records a reply; the guide overlay shows how, once. The title's action opens
 * the message record.
 */
public class FindFriendActivity extends BaseConversationActivity implements LoadStatusView.OnLoadErrorListener {

	private WqRecyclerView friendList;
	private LoadStatusView loadStatusView;
	private ImGuideView guideView;

	public static void start(Activity activity, String sourceRefer) {
		Intent intent = new Intent(activity, FindFriendActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		activity.startActivity(intent);
	}

	@Override
	public String getPageName() {
		return "find_friends";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_find_friend);
		initViews();
		loadStatusView.setStatus(LoadStatusView.Status.LOADING, getPageName());
		loadConversations();
	}

	@Override
	protected void onResume() {
		Analytics.getInstance().onPageView(new String[]{
				"refer:" + getPageName(),
				"source:" + sourceRefer,
				"rseq:" + getReferSeq()});
		super.onResume();
		if (adapter != null) {
			adapter.notifyAllChanged();
		}
	}

	/**
	 * Messages may have been heard on another screen meanwhile: the cards are loaded again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadConversations();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ImVoicePlayer.getInstance().stopPlayback(true);
		TtsManager.getInstance().stop();
	}

	private void initViews() {
		titleBar.setTitle(getString(R.string.make_friend));
		titleBar.setBgResouce(R.color.transparent);
		titleBar.actionText.setText(R.string.message_record);
		titleBar.actionText.setVisibility(View.VISIBLE);
		titleBar.actionText.setOnClickListener(v -> ImConversationListActivity.start(activity, getPageName()));
		friendList = (WqRecyclerView) findViewById(R.id.recycle_friend);
		loadStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
		guideView = (ImGuideView) findViewById(R.id.igv_im_guide);
		loadStatusView.setLoadErrorListener(this);

		friendList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		adapter = new HomeRecAdapter(activity, getPageName());
		friendList.setAdapter(adapter);
		friendList.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dip2px(activity, 16.0F), false, adapter));
		friendList.setNoRefresh(true);
	}

	/**
	 * Shows the guide of the given type over the screen for this conversation.
	 */
	public void showGuide(ImConversation conversation, int type) {
		if (guideView != null && !isFinishing()) {
			guideView.showGuide(conversation, type);
		}
	}

	@Override
	protected int getPageSize() {
		return 20;
	}

	@Override
	protected void onLoadEmpty() {
		adapter.clearItems();
		adapter.notifyAllChanged();
		loadStatusView.setStatus(LoadStatusView.Status.EMPTY, getPageName());
	}

	@Override
	protected void onConversationsLoaded(List<ImConversation> conversations) {
		List<CardContent.Card> cards = new ArrayList<>();
		ImConversation unread = null;
		for (ImConversation conversation : conversations) {
			cards.add(toCard(conversation));
			if (unread == null && conversation.hasUnReadMsg()) {
				unread = conversation;
			}
		}
		loadStatusView.setStatus(LoadStatusView.Status.NONE, getPageName());
		adapter.setItems(cards);
		adapter.notifyAllChanged();
		// An unread message first teaches listening; otherwise sending.
		if (unread != null) {
			showGuide(unread, ImGuideView.TYPE_LISTEN_GUIDE);
		} else {
			showGuide(conversations.get(0), ImGuideView.TYPE_SEND_GUIDE);
		}
	}

	private CardContent.Card toCard(ImConversation conversation) {
		CardContent.Card card = new CardContent.Card();
		card.ct = CardContent.CARD_TYPE_IM;
		card.conversation = conversation;
		return card;
	}

	/**
	 * A friend's new message marks the friend's card and moves it first; a new friend gets a card.
	 */
	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		if (isFinishing() || ToastUtils.isEmpty(msgs) || adapter == null) {
			return false;
		}
		for (TIMMessage message : msgs) {
			if (message == null || message.getConversation() == null
					|| message.getConversation().getType() != TIMConversationType.C2C) {
				continue;
			}
			int index = indexOfCard(message.getConversation().getPeer());
			CardContent.Card found;
			if (index >= 0) {
				found = adapter.getItems().remove(index);
				found.conversation.addToUnReadCache(message);
			} else {
				found = toCard(buildConversation(message));
			}
			adapter.insertItem(0, found);
		}
		loadStatusView.setStatus(LoadStatusView.Status.NONE, getPageName());
		adapter.notifyAllChanged();
		return false;
	}

	@Override
	public void onRetry() {
		loadConversations();
	}

	@Override
	public void onEmptyClick() {
		loadConversations();
	}
}
