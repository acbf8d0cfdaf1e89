/*
 * Shows the user's C2C chat conversations as cards in a vertical list, with a pager that holds one
 * detail fragment per conversation in the same order. The base class loads the conversations and
 * hands them to onConversationsLoaded, which fills the card adapter; setupPager then builds the
 * fragments from those cards, and an empty load closes the screen. currentPosition is the shared
 * index of the shown page and its card, and page swipes, selectPage, resetToFirst and incoming
 * messages all update it. A local "action_im_message_change" broadcast redraws every card.
 */
package com.belvilor.android.general_child.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.ImConversation;
import com.belvilor.android.general_child.im.model.ImMsgInfo;
import com.belvilor.android.general_child.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.ToastUtils;
import unnamed.AppBootstrap;
import unnamed.ImVoicePlayer;

public class ImConversationListActivity extends BaseConversationActivity {
    /**
     * Receives "action_im_message_change"; stays null if creating it throws, and
     * unregisterMessageReceiver checks for that.
     */
    private MessageChangeReceiver messageReceiver;

    /* ---------------------------------------Views------------------------------------- */

    private WqRecyclerView conversationList;
    private CustomViewPager viewPager;

    /* ---------------------------------------Data------------------------------------- */

    private List<ImMsgDetailFragment> detailFragments;
    private ConversationPagerAdapter pagerAdapter;
    private PageChangeListener pageChangeListener;
    /**
     * Index of the shown page, also used as the index of its card in the list adapter.
     */
    private int currentPosition = 0;

    /**
     * The caller's refer value travels in the "source_refer" extra.
     */
    public static void start(Context context, String sourceRefer) {
        Intent intent = new Intent(context, ImConversationListActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "pmessage";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSwipeBackEnabled(false);
        setContentView(R.layout.layer_im_msg_record_view);

        // initViews must run before loadConversations, because onConversationsLoaded writes into
        // the list and adapter that initViews creates.
        initViews();
        loadConversations();
        registerMessageReceiver();
    }

    @Override
    protected void onResume() {
        // Reports a page view on every resume, before the base class resumes.
        Analytics.getInstance().onPageView(new String[]{
                "refer:" + getPageName(),
                "source:" + sourceRefer,
                "rseq:" + getReferSeq()});
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessageReceiver();
    }

    private void registerMessageReceiver() {
        try {
            messageReceiver = new MessageChangeReceiver();
            IntentFilter filter = new IntentFilter("action_im_message_change");
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterMessageReceiver() {
        if (messageReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        titleBar.setTitle(getString(R.string.message_record));
        titleBar.setBgResouce(R.color.transparent);

        conversationList = (WqRecyclerView) findViewById(R.id.list_view);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);

        conversationList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // adapter is an inherited field holding the conversation cards; selectPage,
        // onConversationsLoaded, setupPager and onNewMessages all read it.
        adapter = new HomeRecAdapter(activity, getPageName());
        conversationList.setAdapter(adapter);
        conversationList.setSpaceItemDecoration(new SpaceItemDecoration(
                AppBootstrap.dip2px(activity, 10.0F), false, adapter));
        // Pull-to-refresh is off for the list, but onConversationsLoaded still stops any header
        // refresh.
        conversationList.setNoRefresh(true);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Moves the pager without animation and points the fragment at that index to the card's
     * conversation; out-of-range positions do nothing. currentPosition is not set here and changes
     * only through the page-change listener.
     */
    public void selectPage(int position) {
        if (viewPager == null || ToastUtils.isEmpty(detailFragments)) {
            return;
        }
        if (position >= 0 && position < detailFragments.size()) {
            viewPager.setCurrentItem(position, false);
            CardContent.Card card = adapter.getItems().get(position);
            detailFragments.get(position).switchConversation(card.conversation);
        }
    }

    /**
     * Sends the selection back to the top and reloads, which rebuilds the cards and the pager.
     */
    public void resetToFirst() {
        currentPosition = 0;
        loadConversations();
    }

    @Override
    protected int getPageSize() {
        return 1;
    }

    @Override
    protected void onLoadEmpty() {
        // With no conversations there is nothing to show, so the screen closes.
        finish();
    }

    @Override
    protected void onConversationsLoaded(List<ImConversation> conversations) {
        List<CardContent.Card> cards = new ArrayList<>();
        for (ImConversation conversation : conversations) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "msg_record";
            card.conversation = conversation;
            cards.add(card);
        }

        conversationList.stopHeaderRefresh();
        adapter.setItems(cards);
        adapter.notifyAllChanged();

        setupPager();
    }

    private void setupPager() {
        // A new adapter is made on each load, so no fragment from an earlier list is reused.
        pagerAdapter = new ConversationPagerAdapter(getSupportFragmentManager());

        detailFragments = new ArrayList<>(adapter.getDataCount());
        for (int i = 0; i < adapter.getItems().size(); i++) {
            CardContent.Card card = adapter.getItems().get(i);
            if (card != null && card.conversation != null) {
                detailFragments.add(ImMsgDetailFragment.newInstance(card.conversation.getId(),
                        card.conversation));
            }
        }

        // The listener is off while the adapter and current item are set, so restoring
        // currentPosition fires no onPageSelected; the first page view is reported directly below
        // instead.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        // Runs the pending fragment transactions before the current item is chosen.
        pagerAdapter.finishUpdate(viewPager);
        viewPager.setCurrentItem(currentPosition, false);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (detailFragments.get(currentPosition) != null) {
            detailFragments.get(currentPosition).reportViewing(getPageName(), getReferSeq());
        }
    }

    /**
     * Only the first message of the batch is used, and only when it is a C2C message. It is routed
     * to the matching page, and its conversation's card moves to the top of the list. Always
     * returns false.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        // Before the conversations are loaded there is nothing to move; the load shows the message.
        if (isFinishing() || ToastUtils.isEmpty(msgs) || detailFragments == null) {
            return false;
        }

        TIMMessage message = msgs.get(0);
        if (message == null || message.getConversation().getType() != TIMConversationType.C2C) {
            return false;
        }

        ImMsgInfo msgInfo = new ImMsgInfo();
        msgInfo.setTIMessage(message);

        for (ImMsgDetailFragment fragment : detailFragments) {
            if (fragment != null && fragment.isSameConversation(msgInfo)) {
                fragment.appendMessage(msgInfo);
                break;
            }
        }

        // The sender's card moves to index 0, so when the sender is the shown conversation the
        // selection follows it to 0; a card moved from below the shown one pushes it down one.
        int oldIndex = indexOfCard(message.getConversation().getPeer());
        // Example with currentPosition 2: sender card at 2 gives 0; at 5 the removal and insert
        // push the shown card to 3; at 1 the removal lifts it to 1 and the insert brings it back
        // to 2, so it stays unchanged; no card (-1) adds a new one at 0, giving 3.
        if (oldIndex == currentPosition) {
            currentPosition = 0;
        } else if (oldIndex < 0 || oldIndex > currentPosition) {
            currentPosition++;
        }
        if (oldIndex >= 0) {
            adapter.getItems().remove(oldIndex);
        }

        CardContent.Card card = new CardContent.Card();
        card.ct = "msg_record";
        card.conversation = buildConversation(message);
        adapter.insertItem(0, card);
        // The list holds at most 50 cards; after the insert, the last card is dropped.
        if (adapter.getDataCount() > 50) {
            adapter.getItems().remove(adapter.getDataCount() - 1);
        }
        adapter.notifyAllChanged();
        return false;
    }

    /**
     * Keeps currentPosition and the card highlight in step with pager swipes, and hides the
     * fragments around the newly selected page.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {
            // Neighbours are hidden only when the page actually changes; the previously shown page
            // is always hidden, and reportViewing below shows the new page again.
            if (position - 1 >= 0 && currentPosition != position) {
                detailFragments.get(position - 1).onPageHidden();
            }

            if (position + 1 < detailFragments.size() && currentPosition != position) {
                detailFragments.get(position + 1).onPageHidden();
            }

            if (currentPosition >= 0 && currentPosition < detailFragments.size()) {
                detailFragments.get(currentPosition).onPageHidden();
            }

            int lastPosition = currentPosition;
            currentPosition = position;

            // Stops any voice that is playing so audio from the page being left does not continue.
            ImVoicePlayer.getInstance().stopPlayback(true);

            // Redraws the cards at the old and new index so both reflect the changed
            // currentPosition.
            adapter.notifyDataChanged(lastPosition);
            adapter.notifyDataChanged(currentPosition);

            detailFragments.get(position).reportViewing(getPageName(), getReferSeq());
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * 监听消息的变化
     */
    class MessageChangeReceiver extends BroadcastReceiver {
        /**
         * Each detail fragment sends this after loading and marking its messages read, so every
         * card redraws.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && "action_im_message_change".equals(intent.getAction())
                    && adapter != null) {
                adapter.notifyAllChanged();
            }
        }
    }

    /**
     * Pages come straight from detailFragments, so page order always matches fragment order;
     * getCount is 0 before the first load.
     */
    class ConversationPagerAdapter extends FragmentStatePagerAdapter {
        private ConversationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return detailFragments.get(position);
        }

        @Override
        public int getCount() {
            return detailFragments == null ? 0 : detailFragments.size();
        }

        /**
         * Returning null keeps no saved fragment state, so a restored pager starts from the
         * fragments in detailFragments.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
