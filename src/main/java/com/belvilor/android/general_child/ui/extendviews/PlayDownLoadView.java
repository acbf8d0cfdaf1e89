/*
 * Shows a download panel over the play screen: storage usage figures, a count of kept videos, and
 * a two-column grid of related video cards that can all be queued for download at once.
 * Construction inflates the layout, fills the storage bar and starts the first card request. Later
 * pages load when the grid's load-more callback fires. Each request runs as a CardLoadTask whose
 * parameters come from the host PlayActivity's play list or current video, and its result is
 * appended to the shared adapter. The panel and the task share the isLoading flag and the stored
 * cardContent, whose last_pos is the paging cursor.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.CardContent.Card;
import com.belvilor.android.general_child.ui.DownloadActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.ApiError;
import unnamed.ApkInstaller;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.BodanManager;
import unnamed.CardUtils;
import unnamed.CommonDialog;
import unnamed.ToastUtils;
import unnamed.DaoManager;
import unnamed.KeepVideoHelper;
import unnamed.LaunchCallback;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.TopicSaver;

public class PlayDownLoadView extends BaseLayout implements View.OnClickListener, ActionCallback {

    private WqRecyclerView mRecyclerView;

    public HomeRecAdapter adapter;
    /**
     * Set when a request starts and cleared on success or failure; onFinish reads it so a
     * load-more trigger during an in-flight request doesn't start a second one.
     */
    private boolean isLoading = false;

    private LaunchCallback hideListener;
    /**
     * Last response received; its last_pos is the start offset for the next page, and -1 there
     * means there are no more pages.
     */
    private CardContent cardContent;
    private PlayActivity playActivity;
    private TextView lookDownloadText,downloadNumberText,downloadResolutionText,allDownloadText,appCacheText,otherAppCacheText,
            surplusCacheText;
    private ProgressBar progressBar;
    private LoadStatusView loadStatusView;

    public PlayDownLoadView(Context context, String srefer) {
        super(context, srefer);
        initView();
    }

    /**
     * The host context must be a PlayActivity or the cast throws. The views must exist before the
     * storage figures are written and before the first page request touches the adapter and status
     * view.
     */
    private void initView(){
        this.playActivity = (PlayActivity) getContext();
        initViews();
        updateCacheInfo();
        loadData(1);
    }

    private void initViews(){
        LayoutInflater.from(activity).inflate(R.layout.view_play_download, this);

        lookDownloadText = (TextView) findViewById(R.id.tv_look_download);
        downloadNumberText = (TextView) findViewById(R.id.tv_download_number);
        downloadResolutionText = (TextView) findViewById(R.id.tv_download_resolu);
        allDownloadText = (TextView) findViewById(R.id.tv_all_download);
        appCacheText = (TextView) findViewById(R.id.tv_app_cache);
        otherAppCacheText = (TextView) findViewById(R.id.tv_other_app_cache);
        surplusCacheText = (TextView) findViewById(R.id.tv_surplus_cache);
        mRecyclerView = (WqRecyclerView) findViewById(R.id.rv_video_list);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadStatusView = (LoadStatusView) findViewById(R.id.view_load_status);

        // Two columns with vertical scrolling. Pull-to-refresh is off, so new data only arrives
        // through auto load-more, which calls onStart and onFinish on this view.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        adapter = new HomeRecAdapter(playActivity, playActivity.getSourceRefer());
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setAutoLoadMore();
        mRecyclerView.setNoPullRefresh(true);
        mRecyclerView.setOnPullDownListener(this);
        bindClickListeners();
    }

    /**
     * Other apps' usage is what remains of used space after this app's cache: total minus free
     * minus cache. Example: 64 GB total, 20 GB free and 4 GB of cache give 40 GB for other apps; a
     * negative result is clamped to zero.
     */
    private void updateCacheInfo() {

        setDownNum();

        long surplusCacheNumber;
        long cacheNumber = CardUtils.getCacheSize();
        long totalSize = CardUtils.getTotalStorage();
        long available = ApkInstaller.getFreeSpace();
        surplusCacheNumber = totalSize - available - cacheNumber;
        if (surplusCacheNumber <= 0){
            surplusCacheNumber = 0;
        }

        appCacheText.setText("小蛙：" + ApkInstaller.formatSize(cacheNumber));
        otherAppCacheText.setText("其他应用：" + ApkInstaller.formatSize(surplusCacheNumber));
        surplusCacheText.setText("剩余空间：" + ApkInstaller.formatSize(available));

        // The bar uses a 0 to 1000 scale for used space. Example: 64 GB total and 16 GB free give
        // p = 0.75 and progress 750. If the ratio is above 1 or is NaN (zero divided by zero), the
        // comparison fails and the bar is set to 999.
        float p = (float)(totalSize-available)/(float) totalSize;
        progressBar.setMax(1000);

        if (p <= 1){
            p *= 1000;
            progressBar.setProgress((int)p);
        }else {
            progressBar.setProgress(999);
        }

    }

    /**
     * Re-reads the kept-video count and redraws every card, so the cards show any download change
     * made elsewhere.
     */
    public void refresh(){
        setDownNum();
        if(adapter != null){
            adapter.notifyAllChanged();
        }
    }

    /**
     * The count is read fresh from the KeepVideo table on each call, so it covers every kept
     * video, not only those in this grid; with none, the badge is hidden rather than showing 0.
     */
    public void setDownNum(){
        if (downloadNumberText != null){
            //已下载个数
            List<KeepVideo> list = DaoManager.getDao(KeepVideoDao.class).loadAll();
            if (ToastUtils.isEmpty(list)){
                downloadNumberText.setVisibility(View.GONE);
            }else {
                downloadNumberText.setText(String.valueOf(list.size()));
                downloadNumberText.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Hiding also notifies the listener, if one is set, so the host can react to the panel
     * closing.
     */
    public void hide() {
        setVisibility(View.GONE);
        if (hideListener != null) {
            hideListener.onPanelHidden();
        }
    }

    public void setHideListener(LaunchCallback hideListener) {
        this.hideListener = hideListener;
    }


    /**
     * fromAction 1 requests the first page from offset 0 and replaces the list; 2 requests the
     * next page from cardContent.last_pos and appends it.
     */
    private void loadData(int fromAction) {
        CardLoadTask task = new CardLoadTask(fromAction);
        task.start(CardContent.class);
    }

    private void bindClickListeners(){
        lookDownloadText.setOnClickListener(this);
        downloadResolutionText.setOnClickListener(this);
        allDownloadText.setOnClickListener(this);
        // The panel root itself is clickable, so a tap on the area outside the inner controls
        // reaches onClick with v == this.
        setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // A tap on the root area closes the panel; the three text views open the downloads screen,
        // show a resolution toast, or start a bulk download.
        if (v == this) {
            hide();
        }else if (v == lookDownloadText){
            DownloadActivity.startFromSource(playActivity, title);
        }else if (v == downloadResolutionText){
            ToastUtils.showToast("清晰度");
        }else if (v == allDownloadText){
            // A bulk download needs at least one loaded card and at least one video not already
            // kept; otherwise a toast explains why and no dialog appears.
            if (adapter == null || adapter.getDataCount() == 0){
                ToastUtils.showToast("没有视频可以下载");
                return;
            }
            final List<Video> videos = getVideoTypeList();
            if (ToastUtils.isEmpty(videos)){
                ToastUtils.showToast("当前列表中的视频都在下载中啦！");
                return;
            }
            CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(playActivity);
            builder.setTitle("确定要下载" + videos.size() + "个视频吗？");
            // The confirm action is on the left button. It keeps the collected videos, fetches
            // play-list data for them, then redraws the cards and the kept count so the new
            // download state is visible.
            builder.setLeftButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    KeepVideoHelper.keepVideos(activity,null,videos,title);
                    new BodanManager().fetchBodanForVideos(videos);
                    adapter.notifyAllChanged();
                    setDownNum();
                }
            });
            builder.setRightButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // The dialog is only shown while the host activity is alive; on a finishing activity
            // it is skipped.
            if (playActivity == null || playActivity.isFinishing()){
                return;
            }
            builder.create().show();
        }
    }

    /**
     * Collects videos from cards whose ct is "v", that have a video with a non-empty wid and no
     * KeepVideo row yet, so already-kept videos are not queued twice. Returns null when there is
     * no adapter or no items, and an empty list when every video is already kept; the caller
     * treats both as nothing to download.
     */
    private List<Video> getVideoTypeList() {
        if(adapter != null){
            List<Card> items = adapter.getItems();
            if (!ToastUtils.isEmpty(items)) {
                List<Video> pingboList = new ArrayList<Video>();
                for (Card card : items) {
                    if (card != null && "v".equals(card.ct) && card.video != null && StringUtils.isNotEmpty(card.video.wid)) {
                        KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(card.video.wid);
                        if (keepVideo == null) {
                            pingboList.add(card.video);
                        }
                    }
                }
                return pingboList;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        mRecyclerView.stopHeaderRefresh();
        mRecyclerView.setNoPullRefresh(true);
    }

    /**
     * Called by the grid when the user scrolls to its end. A request already in flight is left
     * alone. Once the server has marked the last page (last_pos == -1), load-more is turned off
     * and a no-more-data toast is shown; otherwise the next page is requested.
     */
    @Override
    public void onFinish() {
        if(isLoading)
            return;
        if(cardContent != null && cardContent.last_pos == -1){
            mRecyclerView.stopFooterRefresh();
            mRecyclerView.setNoLoadMore(true);
            ToastUtils.showToast(playActivity, R.string.no_more_data, Toast.LENGTH_SHORT);
            return;
        }
        loadData(2);
    }

    /**
     * Besides updating the status view, this stops any refresh animation. Refreshing is allowed
     * only for status 3, which the task sets once results arrive, and is disabled for every other
     * status.
     */
    protected void setLoadStatus(int status, String refer) {
        loadStatusView.setStatus(status, refer);
        mRecyclerView.stopRefreshing();
        if (status != 3) {
            mRecyclerView.setNoRefresh(true);
        } else {
            mRecyclerView.setNoRefresh(false);
        }
    }

    /**
     * One request per load. type is the fromAction value, 1 for the first page and 2 for a
     * following page, and decides both the start offset and whether results replace or extend the
     * list.
     */
    class CardLoadTask extends BaseApiTask {

        private int type;

        private CardLoadTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            // The status view changes only for an initial load into an empty grid, so paging keeps
            // the existing cards on screen.
            if(type == 1
                    && adapter != null && adapter.getDataCount() == 0){
                setLoadStatus(0, playActivity.getSourceRefer());
            }
        }

        @Override
        protected String generalUrl() {
            RequestParams rp = new RequestParams();
            // Pages hold up to 30 cards. The source is chosen in order: the activity's play list
            // if present (its id as qdid, wid empty), else the current video (its wid, and its
            // bodanId or playlist as qdid), else empty wid and qdid. cid comes from the chosen
            // source's topic when it has one.
            rp.addParam("size", 30);

            if(playActivity.getPlayList() != null){
                rp.addParam("wid", "");
                rp.addParam("qdid", playActivity.getPlayList().id);
                Topic topic = playActivity.getPlayList().getTopic();
                if(topic != null && StringUtils.isNotEmpty(topic.cid)){
                    rp.addParam("cid", topic.cid);
                }
            } else if(playActivity.getCurrentVideo() != null){
                if(StringUtils.isNotEmpty(playActivity.getCurrentVideo().wid)){
                    rp.addParam("wid", playActivity.getCurrentVideo().wid);
                }else{
                    rp.addParam("wid", "");
                }

                if(StringUtils.isNotEmpty(playActivity.getCurrentVideo().bodanId)){
                    rp.addParam("qdid", playActivity.getCurrentVideo().bodanId);
                }else if(StringUtils.isNotEmpty(playActivity.getCurrentVideo().playlist)){
                    rp.addParam("qdid", playActivity.getCurrentVideo().playlist);
                }else{
                    rp.addParam("qdid", "");
                }
                Topic topic = playActivity.getCurrentVideo().getTopic();
                if(topic != null && StringUtils.isNotEmpty(topic.cid)){
                    rp.addParam("cid", topic.cid);
                }
            } else {
                rp.addParam("wid", "");
                rp.addParam("qdid", "");
            }
            // Type 1 always starts at 0; type 2 starts at the previous response's last_pos, and no
            // start is sent if no response has arrived yet.
            if(type == 1){
                rp.addParam("start", 0);
            }else if(cardContent != null){
                if(type == 2){
                    rp.addParam("start", cardContent.last_pos);
                }
            }
            // This adds the current video's topic cid only when no play list is set, so a play
            // list's cid is never replaced by the video's.
            if (playActivity.getPlayList() == null && playActivity.getCurrentVideo() != null) {
                Topic topic= playActivity.getCurrentVideo().getTopic();
                if (topic != null && StringUtils.isNotEmpty(topic.cid)) {
                    rp.addParam("cid", topic.cid);
                }
            }
            return AppUrls.getInstance().buildRequestUrl(rp.getParams(), AppUrls.getInstance().vrvCardsUrl);
        }

        @Override
        protected void onAuthFailure(int errorType) {

            handleFailure();
        }

        @Override
        protected void onError(int statusCode, ApiError apiError) {

            handleFailure();
        }

        @Override
        protected void onSuccess(Object data) {
            handleResult((CardContent) data);
        }

        /**
         * Clears isLoading first so load-more can fire again, and keeps the response as the new
         * paging cursor; received topics are saved before the cards are placed.
         */
        protected void handleResult(CardContent content) {
            isLoading = false;
            mRecyclerView.stopRefreshing();
            cardContent = content;
            if(cardContent != null && !ToastUtils.isEmpty(cardContent.topics)){
                TopicSaver.saveTopics(cardContent.topics, false);
            }
            // A first-page result replaces whatever is shown and switches the status view to
            // content.
            if (type == 1) {
                adapter.clearItems();
                adapter.notifyAllChanged();
                setLoadStatus(3, playActivity.getSourceRefer());
            }
            if (cardContent != null && !ToastUtils.isEmpty(cardContent.cards)) {
                // referWid is the current video's wid, or empty when no video is playing.
                adapter.setReferWid(playActivity.getCurrentVideo() == null ? "" : playActivity.getCurrentVideo().wid);

                // The count before appending is the index of the first new card, so only the
                // inserted range is notified. Example: 30 cards shown and 30 more received give
                // startIdx 30 and a 30-item range.
                int startIdx = adapter.getDataCount();
                // When playing from a play list, each video card gets the play list id as bodanId,
                // so videos queued from this grid carry their play list; other cards pass through
                // unchanged.
                if (playActivity != null && playActivity.getPlayList() != null && StringUtils.isNotEmpty(playActivity.getPlayList().id)) {
                    final String bodanId = playActivity.getPlayList().id;
                    List<Card> cards = new ArrayList<Card>();
                    for (Card card : cardContent.cards) {
                        if (card != null && "v".equals(card.ct)) {
                            if (card.video != null) {
                                card.video.bodanId = bodanId;
                            }
                        }
                        cards.add(card);
                    }
                    adapter.addItems(cards);
                    adapter.notifyDataRangeInserted(startIdx, cards.size());
                } else {
                    adapter.addItems(cardContent.cards);
                    adapter.notifyDataRangeInserted(startIdx, cardContent.cards.size());
                }
            } else {
                showEmptyState();
            }
            // After the cards are placed, load-more is switched off if this was the last page.
            updateLoadMoreState();
        }

        private void updateLoadMoreState() {
            if (cardContent != null && cardContent.last_pos == -1) {
                mRecyclerView.setNoLoadMore(true);
            }
        }

        /**
         * With no cards received, a first load into an empty grid shows status 1; a paging result
         * or a non-empty grid returns to the content status.
         */
        private void showEmptyState() {
            if (type == 1 && adapter != null && adapter.getDataCount() == 0) {
                setLoadStatus(1, playActivity.getSourceRefer());
            } else {
                setLoadStatus(3, playActivity.getSourceRefer());
            }
        }

        /**
         * Only an initial load into an empty grid changes the status view: to 4 when a network is
         * available and 2 when not. A failed page request leaves the loaded cards and the status
         * as they were.
         */
        private void handleFailure() {
            isLoading = false;
            mRecyclerView.stopRefreshing();
            if (type == 1 && adapter != null
                    && adapter.getDataCount() == 0) {
                adapter.clearItems();
                adapter.notifyAllChanged();
                setLoadStatus(NetworkUtils.isNetworkAvailable(playActivity) ? 4 : 2,
                        playActivity.getSourceRefer());
            }

        }
    }
}
