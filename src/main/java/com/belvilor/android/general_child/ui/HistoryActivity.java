/*
 * Shows the play history as a list of video and playlist cards that can be edited and deleted.
 * loadPage goes to the server only when online and logged in. In that case CardLoadTask fetches
 * the first 50 entries, replaces the HisVideo table, saves playlists and topics, and then calls
 * initViews, as every other outcome does. initViews builds the list from
 * CardUtils.loadHistoryCards, so offline and logged-out users see what was stored. deleteSelected
 * removes the selected cards from WatchHistory and from the adapter, then reloads the first page.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUrls;
import unnamed.CardUtils;
import unnamed.DaoManager;
import unnamed.HistoryCardLoader;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.TopicSaver;
import unnamed.WatchHistory;

/**
 * 播放历史 页面
 */
public class HistoryActivity extends BaseKeptActivity {

    @Override
    public String getPageRefer() {
        return "phis";
    }

    public static void start(Activity activity, String sourceRefer) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.putExtra("sourceRefer", sourceRefer);
        activity.startActivity(intent);
    }

    @Override
    protected void deleteSelected() {
        // With a null or empty selection no data changes; only a toast is shown.
        if (selectedCards != null && selectedCards.size() != 0) {
            // isAll is read before the adapter and the selection are changed below.
            boolean isAll = isAllSelected();
            WatchHistory watchHistory = new WatchHistory();

            // The selected cards are removed from watch history first. The adapter is then updated
            // to match without waiting for the reload.
            watchHistory.removeAll(CardUtils.toHisVideos(selectedCards));
            if (isAll) {//全选
                adapter.clearItems();
                // After a full delete, edit mode is toggled as well as the list being cleared.
                toggleEditMode();
            } else {//部分选择
                adapter.getItems().removeAll(selectedCards);
            }
            clearSelection();
            updateSelectAllButton();
            // When logged in, the reload is posted 500 ms later on the list view; otherwise it
            // runs at once.
            if (Session.getInstance().isLogined()) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPage(1);
                    }
                }, 500L);
            } else {
                loadPage(1);
            }
        } else {
            ToastUtils.toast("请选择视频");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMode(2);
        initSourceRefer();
        loadPage(1);
    }

    protected void initSourceRefer() {
        // Pull-to-refresh is turned off. In the title bar only the edit action is shown;
        // select-all, delete and the lock button are hidden.
        recyclerView.setNoRefresh(true);
        titleBar3.titleText.setText(R.string.history);
        titleBar3.action1Text.setText(R.string.all_select);
        titleBar3.action2Text.setText(R.string.delete);
        titleBar3.action3Text.setText(R.string.edit);

        titleBar3.lockButton.setVisibility(View.GONE);
        titleBar3.action1Text.setVisibility(View.GONE);
        titleBar3.action2Text.setVisibility(View.GONE);
        titleBar3.action3Text.setVisibility(View.VISIBLE);
        setLoadStatus(0, getPageRefer());
    }

    @Override
    protected void onLeftButtonClick() {
    }

    @Override
    protected void onRightButtonClick() {
    }

    @Override
    protected void loadPage(int page) {
        // The page argument is not used; both branches load the first page.
        if (NetworkUtils.isConnected(this) && Session.getInstance().isLogined()) {
            new CardLoadTask().start(CardContent.class);
        } else {
            initViews();
        }
    }

    private void initViews() {
        // The list is always built from this call; the server task only refreshes the stores it
        // reads from before calling here.
        List<CardContent.Card> cards = CardUtils.loadHistoryCards();
        if (ToastUtils.isEmpty(cards)) {
            setLoadStatus(1, getPageRefer());
            adapter.clearItems();
        } else {
            // 本地列表card数目也大于50
            if (cards.size() > 50) {
                // The cap of 50 matches the size the server request asks for.
                cards = cards.subList(0, 50);
            }
            setLoadStatus(3, getPageRefer());
            // While a selection exists the list is not replaced, so the selected card objects stay
            // in the adapter and only new cards are appended. Video cards ("v") match by wid and
            // playlist cards ("bodan") by id; cards of any other type never match and are always
            // appended. E.g. if the adapter holds wids A and B and the local list has A, B and C,
            // only C is added.
            if (adapter.getDataCount() > 0 && selectedCards.size() > 0) {
                List<CardContent.Card> cardsTemp = new ArrayList<>();
                List<CardContent.Card> cardsRet = adapter.getItems();
                for (CardContent.Card c1 : cards) {
                    boolean inResult = false;
                    for (CardContent.Card card : cardsRet) {

                        if ("v".equals(c1.ct)) {
                            if (c1.video != null && card.video != null &&
                                    StringUtils.isNotEmpty(c1.video.wid)
                                    && StringUtils.isNotEmpty(card.video.wid)
                                    && c1.video.wid.equals(card.video.wid)) {
                                inResult = true;
                                break;
                            }
                        } else if ("bodan".equals(c1.ct)) {
                            if (c1.playlist != null && card.playlist != null &&
                                    StringUtils.isNotEmpty(c1.playlist.id)
                                    && StringUtils.isNotEmpty(card.playlist.id)
                                    && c1.playlist.id.equals(card.playlist.id)) {
                                inResult = true;
                                break;
                            }
                        }
                    }
                    if (!inResult) {
                        cardsTemp.add(c1);
                    }
                }
                adapter.addItems(cardsTemp);

            } else {
                adapter.setItems(cards);
            }

        }
        adapter.notifyAllChanged();
        updateSelectAllButton();
    }

    final class CardLoadTask extends HistoryCardLoader {

        @Override
        protected void onPreExecute() {
            // The loading status is shown only on an empty list, so existing cards stay visible
            // while a refresh runs.
            if (null != adapter && 0 == adapter.getDataCount()) {
                setLoadStatus(0, getPageRefer());
            }
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            // Always asks for the first 50 entries, starting at offset 0.
            params.addParam("size", 50);
            params.addParam("start", 0);
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().playHistoryUrl);
        }

        private CardLoadTask() {
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // Auth failures and empty responses both fall back to the local list.
            initViews();
        }

        @Override
        protected void onEmpty(int errorCode) {
            initViews();
        }

        @Override
        protected void onCardsLoaded(CardContent result) {
            //存储本地
            if (null != result && !ToastUtils.isEmpty(result.topics)) {
                TopicSaver.saveTopics(result.topics, true);
            }
            // Only a non-empty card list replaces the local store: the HisVideo table is wiped and
            // refilled from the result, and playlists are saved one by one, skipping nulls. An
            // empty result leaves local history as it was.
            if (null != result && !ToastUtils.isEmpty(result.cards)) {
                DaoManager.getDao(HisVideoDao.class).deleteAll();
                List<HisVideo> hisVideos = CardUtils.toHisVideos(result.cards);
                if (!ToastUtils.isEmpty(hisVideos)) {
                    DaoManager.getDao(HisVideoDao.class).saveAll(hisVideos);
                }
                List<PlayList> playLists = CardUtils.toPlayLists(result.cards);
                if (!ToastUtils.isEmpty(playLists)) {
                    for (PlayList pl : playLists) {
                        if (null != pl) {
                            DaoManager.getDao(PlaylistDao.class).saveEntity(pl);
                        }
                    }
                }
                initViews();
            } else {
                initViews();
            }

        }
    }
}
