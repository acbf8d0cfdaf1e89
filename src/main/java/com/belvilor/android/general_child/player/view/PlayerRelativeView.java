/*
 * Shows the related-video card list beside the player inside a PlayActivity, and picks the next
 * video to play from that list. setMode chooses where cards come from: MODE_FIXED fills the
 * adapter from locally kept cards, while MODE_DEFAULT and MODE_PLAYLIST start a CardRequest whose
 * results replace, prepend to or append to the adapter depending on the load type. Each successful
 * request records prePos and nextPos. The pull callbacks onStart and onFinish send these back as
 * the start of the previous or next page, and -1 means there is no further page in that direction.
 * The shared loading flag stops a second page request from starting while one is still running.
 * Clicks on the header icons and on cards are passed on to the activity and its playerHelper.
 */
package com.belvilor.android.general_child.player.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.BodanContent;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.CardContent.Card;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.semantic.SpeechAssistant;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.VoiceSearchActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.util.List;

import unnamed.AdPreviewController;
import unnamed.ActionCallback;
import unnamed.ApiError;
import unnamed.AnimUtils;
import unnamed.AvatarLoader;
import unnamed.BaseApiTask;
import unnamed.BodanManager;
import unnamed.CardItemListener;
import unnamed.CardUtils;
import unnamed.CartManager;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.AppUrls;
import unnamed.StringUtils;
import unnamed.TopicSaver;

/**
 * @Description: 相关视频
 */
public class PlayerRelativeView extends RelativeLayout implements View.OnClickListener,
        BodanManager.BodanCallback, CardItemListener, ActionCallback, SpeechAssistant.OnSpeechListener,
        LoadStatusView.OnLoadErrorListener {

    /**
     * Modes stored by setMode. The mode field starts at -1, which matches none of these, so until
     * a mode is set generalUrl builds the per-video query and onStart/onFinish take their paging
     * branch.
     */
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_PLAYLIST = 1;
    public final static int MODE_FIXED = 2;

    //前一页的位置 - 下一页的位置
    private int prePos, nextPos;

    private WqRecyclerView recyclerView;
    private HomeRecAdapter adapter;
    private PlayActivity activity;
    private LoadStatusView statusView;
    private TextView titleView;
    private ImageView backView, downloadView, settingView,
            shootView, speechView, toyView;

    /**
     * Holds the last response from a CardRequest. It is set on success, where it may be null, and
     * cleared on error.
     */
    private CardContent cardContent;
    private Product product;
    /**
     * Set in onPreExecute and reset in each of the success, error and auth-failure callbacks, so a
     * pull gesture cannot start a second page load while one is running.
     */
    private boolean loading = false;
    private int mode = -1;

    public PlayerRelativeView(Context context) {
        super(context);
        initView();
    }

    public PlayerRelativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlayerRelativeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Casts the context to PlayActivity, so this view only works when inflated in that activity.
     * Every later access to the current video, page refer and playerHelper goes through this
     * field.
     */
    private void initView() {
        activity = (PlayActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.layer_relative_view, this);

        recyclerView = (WqRecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        statusView = (LoadStatusView) findViewById(R.id.lv_status);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        backView = (ImageView) findViewById(R.id.iv_player_back);
        downloadView = (ImageView) findViewById(R.id.iv_download_iv);
        shootView = (ImageView) findViewById(R.id.iv_shoot_on_iv);
        settingView = (ImageView) findViewById(R.id.iv_player_setting);
        speechView = (ImageView) findViewById(R.id.iv_speech_assistant);
        toyView = (ImageView) findViewById(R.id.iv_recommend_toy);

        // The adapter gets this view as its CardItemListener, so card taps come back to
        // onCardItemClick.
        adapter = new HomeRecAdapter(activity, activity.getPageRefer(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setAutoLoadMore();

        bindListeners();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        shootView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        toyView.setOnClickListener(this);

        statusView.setLoadErrorListener(this);
        speechView.setOnClickListener(this);

        // Pull gestures at the top and bottom of the list arrive as onStart and onFinish below.
        recyclerView.setOnPullDownListener(this);
    }

    /**
     * Starts an asynchronous card fetch. Type 1 replaces the list, type 2 appends the page at
     * nextPos and type 5 prepends the page at prePos; CardRequest handles each case.
     */
    public void loadContent(int loadType) {
        CardRequest request = new CardRequest(loadType);
        request.start(CardContent.class);
    }

    /**
     * MODE_FIXED turns off refresh and fills the list at once with no network call. MODE_PLAYLIST
     * fetches by the activity's playlist and, through clearCardOnFail, also plays the first video
     * card, or passes null if the load fails. MODE_DEFAULT fetches cards for the current video.
     * Any other value is only stored.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == MODE_FIXED) {
            //关闭下拉刷新
            if (recyclerView != null) {
                recyclerView.setNoRefresh(true);
            }
            fillContent();
        } else if (this.mode == MODE_PLAYLIST) {
            CardRequest request = new CardRequest(1, true);
            request.start(CardContent.class);
        } else if (this.mode == MODE_DEFAULT) {
            loadContent(1);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // The title is read again from the activity on each show, and is empty when nothing is
        // playing.
        setVideoTitle(activity.getCurrentVideo() == null ? "" : activity.getCurrentVideo().title);
    }

    /**
     * 设置标题
     * @param title
     */
    public void setVideoTitle(String title) {
        titleView.setText(StringUtils.isEmpty(title) ? "" : title);
    }

    /**
     * 设置推荐产品
     * @param product
     */
    public void setRecommendToy(Product product) {
        // The product is stored even when it has no picture and the icon is hidden. The toy click
        // and the cart add in onSpeechSuccess still read this field.
        this.product = product;
        if (this.product == null || StringUtils.isEmpty(this.product.pic)) {
            toyView.setVisibility(View.GONE);
            return;
        }

        toyView.setVisibility(View.VISIBLE);
        AvatarLoader.loadImage(this.product.pic, toyView, R.drawable.bg_card_video_default);
    }

    /**
     * Returns the adapter position of the first card with ct "v" whose video wid equals the
     * current video's wid. It returns -1 when the list is empty, when there is no current video or
     * wid, or when no card matches.
     */
    private int getCurPlayVideoIndex() {
        if (adapter == null || ToastUtils.isEmpty(adapter.getItems())) {
            return -1;
        }

        List<Card> cards = adapter.getItems();
        Video video = activity.getCurrentVideo();
        if (video == null || StringUtils.isEmpty(video.wid)) {
            return -1;
        }

        Card tmpCard;
        for (int tmpIndex = 0; tmpIndex < cards.size(); tmpIndex++) {
            tmpCard = cards.get(tmpIndex);
            if (tmpCard != null
                    && "v".equals(tmpCard.ct)
                    && tmpCard.video != null
                    && StringUtils.isNotEmpty(tmpCard.video.wid)
                    && tmpCard.video.wid.equals(video.wid)) {
                return tmpIndex;
            }
        }

        return -1;
    }

    /**
     * 获取卡片列表中的第一个视频
     * @return
     */
    private Video getFirstVideoInList() {
        if (adapter == null || ToastUtils.isEmpty(adapter.getItems())) {
            return null;
        }

        for (Card card : adapter.getItems()) {
            if (card != null && "v".equals(card.ct) && card.video != null) {
                return card.video;
            }
        }

        return null;
    }

    /**
     * 获取指定索引下一集视频
     * @param index
     * @return
     */
    private Video getVideoAfter(int index) {
        // Wraps around to the start of the list. For example, with cards [video A, topic, video
        // B]: index 0 skips the topic and returns B, while index 2 finds nothing after it and
        // returns A from getFirstVideoInList.
        if (adapter == null || ToastUtils.isEmpty(adapter.getItems())) {
            return null;
        }

        List<Card> cards = adapter.getItems();
        Card tmpCard;
        for (int pos = index + 1; pos < cards.size(); pos++) {
            tmpCard = cards.get(pos);
            if (tmpCard != null && "v".equals(tmpCard.ct) && tmpCard.video != null) {
                return tmpCard.video;
            }
        }

        return getFirstVideoInList();
    }

    /**
     * 获取下一集视频
     * @return
     */
    public Video getNextVideo() {
        // When the current video is not in the list, the first video card is returned instead. The
        // result is null only when the list holds no video card.
        int playPos = getCurPlayVideoIndex();
        if (playPos != -1) {
            return getVideoAfter(playPos);
        } else {
            return getFirstVideoInList();
        }
    }

    @Override
    public void onCardItemClick(View view, int pos, Card card) {
        if (card != null
                && "v".equals(card.ct)
                && card.video != null) {
            // The tap starts playback only when isCurrentDownloaded is false for the tapped video.
            // Any exception from the player calls is logged and swallowed, so the tap handler
            // itself does not throw.
            try {
                ScanVideo video = card.video;
                if (!activity.isCurrentDownloaded(video)) {
                    activity.playerHelper.onPlayStarted(false, true);
                    activity.playVideo(video, pos, "pplayb");
                    scrollToCurrent();
                }
            } catch (Exception e) {
                LogUtils.printException(e);
            }
        }
    }

    /**
     * 滚到到当前视频的卡片位置
     */
    public void scrollToCurrent() {
        // Rebinds every row first and then scrolls to the current video's card. If that video is
        // not in the list, nothing scrolls.
        if (adapter != null) {
            adapter.notifyAllChanged();
        }

        int pos = getCurPlayVideoIndex();
        if (pos >= 0 && recyclerView != null) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * Both the retry and empty-state taps restart a type 1 load, which clears the list before
     * adding new cards.
     */
    @Override
    public void onRetry() {
        loadContent(1);
    }

    @Override
    public void onEmptyClick() {
        loadContent(1);
    }

    /**
     * Handles a pull at the top of the list. In fixed mode, or when prePos is -1, the header
     * spinner is stopped and pull refresh is turned off. Otherwise the previous page is requested,
     * unless a load is already running.
     */
    @Override
    public void onStart() {
        if (mode == MODE_FIXED) {
            recyclerView.stopHeaderRefresh();
            recyclerView.setNoPullRefresh(true);
        } else {
            if (prePos == -1) {
                recyclerView.stopHeaderRefresh();
                recyclerView.setNoPullRefresh(true);
            } else {
                //未加载数据
                if (!loading) {
                    loadContent(5);
                }
            }
        }
    }

    /**
     * Handles a pull at the bottom of the list, using nextPos and a type 2 load in the same way
     * that onStart uses prePos.
     */
    @Override
    public void onFinish() {
        if (mode == MODE_FIXED) {
            recyclerView.stopFooterRefresh();
            recyclerView.setNoLoadMore(true);
        } else {
            if (nextPos == -1) {
                recyclerView.stopFooterRefresh();
                recyclerView.setNoLoadMore(true);
            } else {
                //未加载数据
                if (!loading) {
                    loadContent(2);
                }
            }
        }
    }

    /**
     * The status view always gets the new status. Outside fixed mode the refresh spinner is
     * stopped, and refresh stays enabled only for status 3; every other status turns it off.
     */
    public void setLoadStatus(int status, String refer) {
        statusView.setStatus(status, refer);
        if (mode == MODE_FIXED) {
            return;
        }
        recyclerView.stopRefreshing();
        if (status != 3) {
            recyclerView.setNoRefresh(true);
        } else {
            recyclerView.setNoRefresh(false);
        }
    }

    /**
     * Loads kept cards for the current video's bodanId, or for an empty id when the video has
     * none; with no current video the list stays empty. The status goes to 0 before filling, 3
     * after, then 1 if nothing was added, so the last call decides what the status view shows.
     */
    private void fillContent() {
        setLoadStatus(0, activity.getPageRefer());

        adapter.clearItems();
        Video video = activity.getCurrentVideo();
        if (video != null) {
            if (StringUtils.isNotEmpty(video.bodanId)) {
                adapter.addItems(CardUtils.loadKeepVideoCards(video.bodanId));
            } else {
                adapter.addItems(CardUtils.loadKeepVideoCards(""));
            }
        }

        setLoadStatus(3, activity.getPageRefer());

        if (ToastUtils.isEmpty(adapter.getItems())) {
            setLoadStatus(1, activity.getPageRefer());
        }

        adapter.notifyAllChanged();
    }

    /**
     * 播放第一张可播放的卡片
     */
    private void playFirstVideoCard() {
        // Passes the first card with ct "v" and a video to the activity, or null when there is no
        // such card. In every case playCard is called once.
        if (adapter != null && !ToastUtils.isEmpty(adapter.getItems())) {
            Card tmpCard = null;
            List<Card> cards = adapter.getItems();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                if ("v".equals(card.ct) && card.video != null) {
                    tmpCard = card;
                    break;
                }
            }

            playCard(tmpCard);
        } else {
            playCard(null);
        }
    }

    /**
     * 播放卡片
     * @param card
     */
    private void playCard(Card card) {
        if (activity != null) {
            activity.playCard(card);
        }
    }

    /**
     * 语音助手
     * @param type
     */
    public void startSpeech(int type) {
        // Playback is paused before the speech UI opens. Only the type 3 success path and the
        // error path start playback again later.
        activity.playerHelper.pausePlayback();
        activity.startSpeech(type, speechView, this);
    }

    public boolean isSpeechShowing() {
        return activity.speechAssistant != null && activity.speechAssistant.isShowing();
    }

    @Override
    public void onSpeechSuccess(String skey) {
        // For speech type 3, playback resumes and the toy icon is animated after 6000 ms. The
        // recommended product is added to the cart for the current video right away, if both
        // exist. Any other type opens voice search with the recognized key.
        if (activity.speechAssistant.getSpeechType() == 3) {
            postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    activity.playerHelper.startPlayback();
                    AnimUtils.animateScaleRotate(toyView, 1f, 1f, 20f, 600L);
                }
            }, 6000);
            
            
            if (product != null && activity.getCurrentVideo() != null) {
                CartManager manager = new CartManager();
                manager.addSingleToCart(activity, activity.getPageRefer(), product.pid, activity.getCurrentVideo().wid);
            }

        } else {
            VoiceSearchActivity.start(activity, activity.getPageRefer(), skey);
        }
    }

    @Override
    public void onSpeechError(int type) {
        // The type argument goes straight to postDelayed, so its value is the delay in
        // milliseconds before playback restarts.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.playerHelper.startPlayback();
            }
        }, type);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            if (activity.playerHelper != null) {
                activity.playerHelper.onPlayStarted(true, true);
            }
        } else if (v == shootView) {
            if (activity.playerHelper != null && activity.playerHelper.getPlayView() != null) {

                AdPreviewController adPreviewController = activity.playerHelper.getPlayView().getPlayPreView();
                // Switching device is refused with a toast while a preview ad is playing.
                if (adPreviewController != null && adPreviewController.isPlaying()) {
                    ToastUtils.toast("请先等广告播放完哦~");
                } else {
                    activity.playerHelper.getPlayView().onChangeDevice();
                }
            }
        } else if (v == settingView) {
            activity.showSettingView();
        }  else if (v == downloadView) {
            activity.showDownloadView();
        } else if (v == toyView) {
            if (product != null) {
                ProductDetailWebViewActivity.start(activity, product, activity.getPageRefer());
            }
        } else if (v == speechView) {
            startSpeech(0);
        }
    }

    @Override
    public void onBodanLoaded(BodanContent bodan) {
        // Copies the saved flag from every bodan video whose wid equals the current video's wid.
        // Failures in onBodanFailed are ignored.
        if (bodan != null
                && !ToastUtils.isEmpty(bodan.videos)
                && activity != null
                && activity.getCurrentVideo() != null) {
            for (Video tmp : bodan.videos) {
                if (StringUtils.isNotEmpty(tmp.wid)
                        && StringUtils.isNotEmpty(activity.getCurrentVideo().wid)
                        && tmp.wid.equals(activity.getCurrentVideo().wid)) {
                    activity.getCurrentVideo().saved = tmp.saved;
                }
            }
        }
    }

    @Override
    public void onBodanFailed() {

    }

    /**
     * Fetches one page of cards. Every callback reaches the outer view's fields, resets loading
     * and stops the refresh spinner.
     */
    class CardRequest extends BaseApiTask {

        // 1: 首次加载, 2: 加载下一页, 5: 加载上一页
        private int loadType;
        /**
         * Set only by the playlist-mode request. On success it plays the first video card; on
         * error or auth failure it passes null to playCard.
         */
        private boolean clearCardOnFail = false;

        private CardRequest(int loadType) {
            this.loadType = loadType;
        }

        private CardRequest(int loadType, boolean clearCardOnFail) {
            this.loadType = loadType;
            this.clearCardOnFail = clearCardOnFail;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            // The full-page status is shown only for a first load into an empty list, so paging
            // and reloads over existing cards keep the list visible.
            if (loadType == 1 && adapter != null && adapter.getDataCount() == 0) {
                setLoadStatus(0, activity.getPageRefer());
            }
        }

        @Override
        protected String generalUrl() {
            // Always asks for 20 cards. In playlist mode the playlist id goes in qdid with an
            // empty wid. Otherwise wid and qdid come from the current video, with qdid taken from
            // bodanId, then playlist, then empty. A topic cid is added only when present.
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            if (mode == MODE_PLAYLIST && activity.getPlayList() != null) {
                params.addParam("wid", "");
                params.addParam("qdid", activity.getPlayList().id);

                Topic topic = activity.getPlayList().getTopic();
                if (topic != null && StringUtils.isNotEmpty(topic.cid)) {
                    params.addParam("cid", topic.cid);
                }
            } else {
                if (activity.getCurrentVideo() != null) {
                    if (StringUtils.isNotEmpty(activity.getCurrentVideo().wid)) {
                        params.addParam("wid", activity.getCurrentVideo().wid);
                    } else {
                        params.addParam("wid", "");
                    }

                    if (StringUtils.isNotEmpty(activity.getCurrentVideo().bodanId)) {
                        params.addParam("qdid", activity.getCurrentVideo().bodanId);
                    } else if (StringUtils.isNotEmpty(activity.getCurrentVideo().playlist)) {
                        params.addParam("qdid", activity.getCurrentVideo().playlist);
                    } else {
                        params.addParam("qdid", "");
                    }

                    Topic topic = activity.getCurrentVideo().getTopic();
                    if (topic != null && StringUtils.isNotEmpty(topic.cid)) {
                        params.addParam("cid", topic.cid);
                    }
                } else {
                    params.addParam("wid", "");
                    params.addParam("qdid", "");
                }
            }

            // Type 2 sends start=nextPos, and type 5 sends prePage=true with start=prePos. Type 1
            // sends no start.
            if (loadType == 2) {
                params.addParam("start", nextPos);
            }

            if (loadType == 5) {
                params.addParam("prePage", "true");
                params.addParam("start", prePos);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().vrvCardsUrl);
        }

        @Override
        protected void onAuthFailure(int error) {
            loading = false;
            recyclerView.stopRefreshing();

            // After a failed first load into an empty list, status 4 is shown when the network is
            // connected and status 2 when it is not.
            if (loadType == 1 && adapter != null && adapter.getDataCount() == 0) {
                adapter.clearItems();
                adapter.notifyAllChanged();
                setLoadStatus(NetworkUtils.isConnected(activity) ? 4 : 2, activity.getPageRefer());
            }

            if (clearCardOnFail) {
                playCard(null);
            }
        }

        @Override
        protected void onSuccess(Object object) {
            handleResult((CardContent) object);
        }

        @Override
        protected void onError(int error, ApiError err) {
            loading = false;
            recyclerView.stopRefreshing();
            cardContent = null;

            if (loadType == 1 && adapter != null && adapter.getDataCount() == 0) {
                adapter.clearItems();
                adapter.notifyAllChanged();
                setLoadStatus(NetworkUtils.isConnected(activity) ? 4 : 2, activity.getPageRefer());
            }

            if (clearCardOnFail) {
                playCard(null);
            }
        }

        protected void handleResult(CardContent cardContent) {
            loading = false;
            recyclerView.stopRefreshing();
            PlayerRelativeView.this.cardContent = cardContent;

            if (PlayerRelativeView.this.cardContent != null
                    && !ToastUtils.isEmpty(PlayerRelativeView.this.cardContent.topics)) {
                TopicSaver.saveTopics(PlayerRelativeView.this.cardContent.topics, false);
            }

            // A first load clears the existing cards and sets status 3 before any new cards are
            // added.
            if (loadType == 1) {
                adapter.clearItems();
                adapter.notifyAllChanged();
                setLoadStatus(3, activity.getPageRefer());
            }

            if (PlayerRelativeView.this.cardContent != null
                    && !ToastUtils.isEmpty(PlayerRelativeView.this.cardContent.cards)) {
                // The adapter is told which wid the cards relate to, or an empty string when there
                // is no current video.
                adapter.setReferWid( activity.getCurrentVideo() == null ? "" : activity.getCurrentVideo().wid);
                // Prepends the page and moves prePos to the page's start_pos. A start_pos of 0
                // becomes -1; for example, start_pos 40 leaves prePos at 40 for the next upward
                // pull, while 0 turns pull refresh off in updateRefreshState.
                if (loadType == 5) {
                        adapter.insertItems(0, PlayerRelativeView.this.cardContent.cards);
                        adapter.notifyDataRangeInserted(0, PlayerRelativeView.this.cardContent.cards.size());
                        prePos = PlayerRelativeView.this.cardContent.start_pos;
                        if (prePos == 0) {
                            prePos = -1;
                        }
                } else {
                        // Appends after the current count. For example, 20 existing cards plus 20
                        // new ones give an inserted range starting at 20 with size 20. nextPos
                        // takes last_pos, and a first load also sets prePos.
                        int pos = adapter.getDataCount();
                        adapter.addItems(PlayerRelativeView.this.cardContent.cards);
                        adapter.notifyDataRangeInserted(pos, PlayerRelativeView.this.cardContent.cards.size());
                        nextPos = PlayerRelativeView.this.cardContent.last_pos;
                        if (loadType == 1) {
                            prePos = PlayerRelativeView.this.cardContent.start_pos;
                            if (prePos == 0) {
                                prePos = -1;
                            }
                        }
                }
            } else {
                // When no cards come back, an empty first load shows status 1; otherwise status 3
                // keeps the existing list showing.
                if (loadType == 1 && adapter != null && adapter.getDataCount() == 0) {
                    setLoadStatus(1, activity.getPageRefer());
                } else {
                    setLoadStatus(3, activity.getPageRefer());
                }
            }

            updateRefreshState();
            if (clearCardOnFail) {
                playFirstVideoCard();
            }
        }

        /**
         * Can only turn paging off. A -1 position disables that direction, and nothing here turns
         * it back on.
         */
        private void updateRefreshState() {
            if (nextPos == -1) {
                recyclerView.setNoLoadMore(true);
            }

            if (prePos == -1) {
                recyclerView.setNoPullRefresh(true);
            }
        }
    }
}
