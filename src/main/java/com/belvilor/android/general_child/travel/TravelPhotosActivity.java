/*
 * Shows the photo album for one Knowledge item as a two-row horizontal grid, loading cards page by
 * page from the user album endpoint. The Knowledge comes from the launch intent, and without it
 * the activity finishes before any view is built. Every load goes through loadPage, which starts a
 * CardLoadTask only while the shared loading flag is false. The task sets that flag in
 * onPreExecute, clears it when a result or failure arrives, and keeps cardContent so that
 * load-more can continue from its last_pos. A local delete broadcast removes the matching card
 * from both cardContent and the adapter, and clearing the whole album empties the list and reloads
 * the first page.
 */
package com.belvilor.android.general_child.travel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.im.model.Knowledge;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.travel.model.TravelPhoto;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.AssignSpaceItemDecoration;

import java.io.Serializable;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppBootstrap;
import unnamed.ApiError;
import unnamed.BaseApiTask;
import unnamed.CommonDialog;
import unnamed.NetworkUtils;
import android.support.annotation.NonNull;
import unnamed.PhotoActionHelper;
import unnamed.RequestParams;
import unnamed.AppUrls;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class TravelPhotosActivity extends BaseActivity implements
        PhotoActionHelper.ActionCallback, LoadStatusView.OnLoadErrorListener {

    /**
     * Latest successful response, or null before the first load and after a clear. Its last_pos is
     * the start offset for the next page.
     */
    private CardContent cardContent;
    private Knowledge knowledge;

    private WqRecyclerView recyclerView;
    private LoadStatusView loadStatusView;
    private HomeRecAdapter adapter;

    private View clearView;
    private PhotoDeleteReceiver receiver;
    private TtsSpeecher ttsSpeecher;

    /**
     * True while a CardLoadTask is running. loadPage drops any request made while it is set, so a
     * pull-down during a load is ignored rather than queued.
     */
    public boolean loading = false;

    /**
     * The knowledge is read back in loadKnowledge with getSerializableExtra under the same
     * "knowledge" key.
     */
    public static void start(final Context context, final String sourceRefer, @NonNull final Knowledge knowledge) {
        Intent intent = new Intent(context, TravelPhotosActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("knowledge", knowledge);
        context.startActivity(intent);
    }

    @Override
    public String getReferName() {
        return "chapter";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow(false);
        setContentView(R.layout.layer_travel_photos);
        loadKnowledge();
        // Without a knowledge there is no tid to request and no name to show, so the activity
        // closes before the views, the receiver or any load are set up.
        if (knowledge == null) {
            finish();
            return;
        }
        initViews();
        registerDeleteReceiver();
        loadPage(1);
    }

    private void loadKnowledge() {
        if (getIntent() != null) {
            knowledge = (Knowledge) getIntent().getSerializableExtra("knowledge");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the early finish in onCreate, Android skips onStart and onResume, so knowledge is
        // non-null whenever this runs.
        Analytics.getInstance().logPageView(new String[]{"refer:" + getReferName(), "source:" + sourceRefer, "rseq:" + getReferSeq(), "info:" + knowledge.tid});
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the empty-album prompt so that it does not keep playing once the page is hidden.
        if (ttsSpeecher != null) {
            ttsSpeecher.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the early finish in onCreate, receiver is still null. unregisterDeleteReceiver
        // checks for that.
        unregisterDeleteReceiver();
        if (ttsSpeecher != null) {
            ttsSpeecher.stop();
        }
    }

    /**
     * 获得分类列表高度
     */
    public static int getListHeight(Context context) {
        // Four fifths of the screen's shorter side minus the title bar, using integer math. For
        // example, a 720 px side and a 96 px bar give (720 - 96) * 4 / 5 = 499. It is static so
        // that CardTravelPhotoView can size its cards from the same height.
        return (ScreenUtils.getMinSide(context) - context.getResources().getDimensionPixelOffset(R.dimen.title_bar_height)) * 4 / 5;
    }

    private void initViews() {
        clearView = findViewById(R.id.view_clear);
        recyclerView = (WqRecyclerView) findViewById(R.id.list_view);
        loadStatusView = (LoadStatusView) findViewById(R.id.load_status_view);
        // Fixing the list height lets two rows of cards, each sized from the same value, fill it
        // exactly.
        recyclerView.getLayoutParams().height = getListHeight(this);

        adapter = new HomeRecAdapter(activity, getReferName());
        // Two spans with HORIZONTAL orientation give two rows that scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false));
        int margin = AppBootstrap.dp2px(activity, 15.0F);
        recyclerView.setSpaceItemDecoration(new AssignSpaceItemDecoration(0, margin, margin, margin));
        recyclerView.setAdapter(adapter);

        // Activity.onStart is the lifecycle call, so the pull-down goes through this adapter.
        recyclerView.setOnPullDownListener(new unnamed.ActionCallback() {
            public void onStart() { onRefresh(); }
            public void onFinish() { onLoadMore(); }
        });
        loadStatusView.setLoadErrorListener(this);
        clearView.setOnClickListener(v -> showClearDialog());

        TextView backBtn = (TextView) findViewById(R.id.view_back);
        // Falls back to the fixed title when the knowledge has no name.
        backBtn.setText(StringUtils.isNotEmpty(knowledge.name) ? knowledge.name : "分类图册");
        backBtn.setOnClickListener(v -> finish());
    }

    public void showClearDialog() {
        CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(activity);
        dialogBuilder.setTitleRes(R.string.clear_all_photo);
        dialogBuilder.setRightButton(getString(R.string.app_cancel), (dialog, which) -> {
        });
        dialogBuilder.setLeftButton(getString(R.string.action_clear), (dialog, which) -> {
            // The helper reports back through onDone or onFail on this activity.
            new PhotoActionHelper().clearKnowledgePhoto(activity, knowledge, TravelPhotosActivity.this);
            Analytics.getInstance().logEvent("btncli", new String[]{"refer:" + getReferName(), "type:clean_album"});
        });
        // No dialog is shown while the activity is finishing.
        if (!activity.isFinishing()) {
            dialogBuilder.create().show();
        }
    }

    private void registerDeleteReceiver() {
        // Failures are only printed. The receiver field may then be set without being registered,
        // and unregisterDeleteReceiver catches the resulting exception.
        try {
            receiver = new PhotoDeleteReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_del_travel_photo");
            LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,
                    intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterDeleteReceiver() {
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the player on first use and stops any current playback first, so repeated empty
     * states do not overlap.
     */
    private void playEmptyTts() {
        if (ttsSpeecher == null) {
            ttsSpeecher = new TtsSpeecher(activity);
        }
        ttsSpeecher.stop();
        ttsSpeecher.play(0, "tts_travel_photo_empty.mp3");
    }

    /**
     * Ignores any broadcast whose "package" extra is not this app's package, broadcasts with an
     * empty or different action, and everything that arrives while the activity is finishing.
     */
    class PhotoDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getStringExtra("package");
            if (context.getPackageName().equals(packageName)) {
                String action = intent.getAction();
                if (StringUtils.isEmpty(action)) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                if ("action_del_travel_photo".equals(action)) {
                    Serializable extra = intent.getSerializableExtra("extra_photo");
                    if (extra != null && extra instanceof TravelPhoto) {
                        TravelPhoto photo = (TravelPhoto) extra;
                        // isSamePhoto needs both picId and audioId, so such a photo can never
                        // match. Before the first successful load there is also nothing to remove.
                        if (StringUtils.isEmpty(photo.picId) || StringUtils.isEmpty(photo.audioId) || cardContent == null) {
                            return;
                        }
                        // cardContent.cards holds only the latest page, while the adapter
                        // accumulates every page. Each is therefore searched on its own, and the
                        // photo may be found in either one or both.
                        int index = findCardIndex(photo, cardContent.cards);
                        if (index >= 0) {
                            cardContent.cards.remove(index);
                        }

                        if (adapter != null) {
                            int index2 = findCardIndex(photo, adapter.getItems());
                            if (index2 >= 0) {
                                adapter.getItems().remove(index2);
                                adapter.notifyDataRemoved(index2);
                                // Removing the last card switches to status 1, the same status
                                // used for an empty album, hides the clear button and reloads the
                                // first page.
                                if (adapter.getDataCount() <= 0) {
                                    clearView.setVisibility(View.GONE);
                                    loadStatusView.setStatus(1, getReferName());
                                    loadPage(1);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns the first index of an "xw_card" card whose photo matches. Null photos, empty
         * lists and lists with no match all give -1.
         */
        private int findCardIndex(TravelPhoto photo, List<CardContent.Card> cards) {
            if (photo == null || ToastUtils.isEmpty(cards)) {
                return -1;
            }

            for (int i = 0; i < cards.size(); i++) {
                CardContent.Card card = cards.get(i);
                if (card == null || !"xw_card".equals(card.ct) || card.travelPhoto == null) {
                    continue;
                }
                if (isSamePhoto(photo, card.travelPhoto)) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Both ids must be non-empty on both sides and equal. For example, an equal picId with a
         * different audioId does not match.
         */
        private boolean isSamePhoto(TravelPhoto photo1, TravelPhoto photo2) {
            if (StringUtils.isEmpty(photo1.picId) || StringUtils.isEmpty(photo1.audioId)) {
                return false;
            }
            if (StringUtils.isEmpty(photo2.picId) || StringUtils.isEmpty(photo2.audioId)) {
                return false;
            }
            return photo1.picId.equals(photo2.picId) && photo1.audioId.equals(photo2.audioId);
        }
    }

    // PhotoActionHelper.ActionCallback
    @Override
    public void onDone() {
        if (adapter != null) {
            // Dropping cardContent makes the next request start at 0 instead of an old last_pos.
            cardContent = null;
            adapter.clearItems();
            adapter.notifyAllChanged();
        }
        loadPage(1);
    }

    @Override
    public void onFail() {

    }

    // pull-down and load-more of the list
    public void onRefresh() {
        loadPage(1);
    }

    public void onLoadMore() {
        loadPage(2);
    }

    // LoadStatusView.OnLoadErrorListener
    @Override
    public void onRetry() {
        loadPage(1);
    }

    @Override
    public void onEmptyClick() {
        loadPage(1);
    }

    // type 1 reloads from the first page, type 2 loads the next page
    private void loadPage(int type) {
        // Only one task runs at a time. A load-more that arrives just after a pull-down is lost,
        // not deferred.
        if (!loading) {
            new CardLoadTask(type).start(CardContent.class);
        }
    }

    /**
     * Before initViews has run there is no recycler to drive, so the first page is loaded
     * directly.
     */
    public void refreshList() {
        if (recyclerView != null) {
            recyclerView.beginRefresh();
        } else {
            loadPage(1);
        }
    }

    /**
     * 卡片加载
     */
    final class CardLoadTask extends BaseApiTask {
        /**
         * 1 for a first-page reload, 2 for the next page, as passed to loadPage.
         */
        private int pageType;

        public CardLoadTask(int type) {
            pageType = type;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            // The loading view replaces the list only when nothing is shown, so existing cards
            // stay visible during a refresh.
            if (pageType == 1 && adapter != null && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(0, getReferName());
            }
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            if (knowledge != null) {
                params.addParam("tid", knowledge.tid);
            }
            // A first page, or a missing previous response, starts at 0. Otherwise the request
            // continues from the last response: last_pos 20 sends start=20 with size 20.
            if (cardContent == null || pageType == 1) {
                params.addParam("start", 0);
            } else {
                params.addParam("start", cardContent.last_pos);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().userAlbumByTypeUrl);
        }

        @Override
        protected void onSuccess(Object obj) {
            onCardLoaded((CardContent) obj);
        }

        @Override
        protected void onAuthFailure(int statusCode) {
            // Authentication failures are handled the same way as other errors.
            onLoadFailed();
        }

        @Override
        protected void onError(int errno, ApiError apiError) {
            onLoadFailed();
        }

        protected void onCardLoaded(CardContent c) {
            loading = false;
            recyclerView.stopRefreshing();
            // A null or unsuccessful response is handled as a failure and keeps the previous
            // cardContent, so the next load-more continues from its last_pos.
            if (c == null || !c.success) {
                onLoadFailed();
                return;
            }
            cardContent = c;
            if (cardContent != null && cardContent.success) {
                // Old items are cleared only once a refresh has succeeded, so a failed refresh
                // keeps the current list.
                if (pageType == 1) {
                    adapter.clearItems();
                    adapter.notifyAllChanged();
                    loadStatusView.setStatus(3, getReferName());
                }
                if (!ToastUtils.isEmpty(cardContent.cards)) {
                    // Stamps this album's tid onto each photo in the page.
                    assignTid();
                    // The count taken before appending is where the insertion starts. With 20
                    // cards shown and 20 new ones, the range 20..39 is reported.
                    int index = adapter.getDataCount();
                    adapter.addItems(cardContent.cards);
                    adapter.notifyDataRangeInserted(index, cardContent.cards.size());
                } else {
                    showEmptyState();
                }
                if (adapter != null && adapter.getDataCount() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
                // A last_pos of -1 means there are no more pages, which turns load-more off.
                recyclerView.setNoLoadMore(cardContent.last_pos == -1);
            }
        }

        private void assignTid() {
            if (knowledge != null) {
                for (CardContent.Card card : cardContent.cards) {
                    if (card == null || card.travelPhoto == null) {
                        continue;
                    }
                    card.travelPhoto.tid = knowledge.tid;
                }
            }
        }

        private void showEmptyState() {
            // The empty status and the audio prompt appear only when a first-page load leaves the
            // list empty. An empty later page keeps the normal status 3.
            if (pageType == 1 && adapter != null && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(1, getReferName());
                playEmptyTts();
            } else {
                loadStatusView.setStatus(3, getReferName());
            }
        }

        private void onLoadFailed() {
            loading = false;
            recyclerView.stopRefreshing();
            // An error view appears only for a first-page load with no cards, using 4 when
            // connected and 2 when offline. Any other failure leaves the list as it is.
            if (pageType == 1 && adapter.getDataCount() == 0) {
                if (NetworkUtils.isConnected(activity)) {
                    loadStatusView.setStatus(4, getReferName());
                } else {
                    loadStatusView.setStatus(2, getReferName());
                }
            }
        }
    }
}
