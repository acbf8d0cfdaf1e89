/*
 * Full-screen video player screen that starts from a single video, a play list, or a video id
 * fetched from the server, and drives a PlayerHelper through a main-thread Handler. The static
 * launch methods drop repeat starts within two seconds, pack the extras and most also send an
 * "ldwc" analytics event; onCreate reads those extras, builds the views, and dispatchPlay picks
 * one of the start paths. Each start path builds the player and reads the saved history position,
 * then posts MSG_RESTORE_POSITION, which hands over the position and starts playback, and
 * MSG_SET_PLAY_TYPE, which sets the related-list mode. Later switches go through playVideo, which
 * replaces currentVideo and the saved position before posting MSG_RESTORE_POSITION again. When a
 * question is offered, a side panel slides; tapping it pauses playback while the question is read.
 */
package com.belvilor.android.general_child.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.KeptVideoContent;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.player.PlayController;
import com.belvilor.android.general_child.player.view.PlayerRelativeView;
import com.belvilor.android.general_child.player.view.PlayerSettingView;
import com.belvilor.android.general_child.ui.extendviews.PlayBaiduAdContain;
import com.belvilor.android.general_child.ui.extendviews.PlayDownLoadView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.ApkInstaller;
import unnamed.AppInitializer;
import unnamed.AppUrls;
import unnamed.BadgeUtils;
import unnamed.BaseApiTask;
import unnamed.DaoManager;
import unnamed.DialogUtils;
import unnamed.DlnaManager;
import unnamed.LaunchCallback;
import unnamed.PlayerHelper;
import unnamed.PrefUtils;
import unnamed.ProgressDialogUtils;
import unnamed.QuestionCardController;
import unnamed.RequestParams;
import unnamed.RootPathHelper;
import unnamed.StringUtils;
import unnamed.TextFormatter;
import unnamed.ToastUtils;
import unnamed.TopicSaver;

/**
 * Also serves as click listener for the question panel and as LaunchCallback, so the setting and
 * download panels report hiding and dismissal back here.
 */
public class PlayActivity extends BaseGameActivity implements View.OnClickListener, LaunchCallback {
    /**
     * Handler message codes: MSG_RESTORE_POSITION starts playback of currentVideo, and
     * MSG_SET_PLAY_TYPE carries the related-list mode in arg1.
     */
    public static final int MSG_CHECK_FINISHING = 1002;
    public static final int MSG_RESTORE_POSITION = 1000;
    public static final int MSG_SET_PLAY_TYPE = 1003;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_THREE = 3;
    public PlayerHelper playerHelper;
    /**
     * Created while the activity is constructed, so messages run one by one on the main thread.
     * That is why a MSG_RESTORE_POSITION posted now always runs before a MSG_SET_PLAY_TYPE delayed
     * by a second.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_RESTORE_POSITION:
                    // Positions under one second are not restored. The position is handed over
                    // before playVideo, which seeks there once the video is prepared.
                    if (savedPosition >= 1000) {
                        playerHelper.getPlayView().setSeekPosition(savedPosition);
                        ToastUtils.show(activity, "自动跳转到上次播放的位置:" + TextFormatter.formatDuration(savedPosition), Toast.LENGTH_LONG);
                    }
                    // refer is the value last set by playVideo, or the launch refer on first play,
                    // so each playback carries the source of its own switch.
                    playerHelper.playVideo(currentVideo, refer);
                    break;
                case MSG_CHECK_FINISHING:
                    if (isFinishing()) {

                    }
                    break;
                case MSG_SET_PLAY_TYPE:
                    // The mode message can arrive a second late, after finish() was called, so the
                    // view is left alone then.
                    if (!isFinishing()) {
                        playerHelper.getPlayView().setRelativeMode(msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 两秒内重复打开视频视为重复启动
    private static boolean isDuplicateLaunch() {
        // The stored time is shared by all launch methods; 0 means nothing recorded yet. Example:
        // last open at 10,000 ms and now 11,500 ms gives a gap of 1,500 < 2,000, so the launch is
        // dropped and the stamp stays at 10,000; repeated taps therefore never extend the window.
        // Math.abs also treats a clock set back by under two seconds as a repeat.
        long lastStartTime = PrefUtils.getLong("sp_open_video_timestamp", 0L);
        boolean isDuplicate = (lastStartTime > 0 && Math.abs(System.currentTimeMillis() - lastStartTime) < 2000L);
        if (!isDuplicate) {
            PrefUtils.putLong("sp_open_video_timestamp", System.currentTimeMillis());
        }
        return isDuplicate;
    }

    /**
     * The shorter overloads fill the missing referCid, query and rseq with "", so the event fields
     * are never built from null.
     */
    public static void launch(Context context, Video video, int position, String refer) {
        launch(context, video, position, refer, "");
    }

    public static void launch(Context context, Video video, int position, String refer, String referCid) {
        launch(context, video, position, refer, referCid, "");
    }

    /**
     * Takes query before position, unlike the other overloads; it forwards query into the query
     * slot with an empty referCid.
     */
    public static void launch(Context context, Video video, String query, int position, String refer) {
        launch(context, video, position, refer, "", query);
    }

    public static void launch(Context context, Video video, int position, String refer, String referCid, String query) {
        launch(context, video, position, refer, referCid, query, "");
    }

    /**
     * Nothing happens for a null video or a repeated launch. sequenceId is stamped before the
     * video goes into the extras, so the player and this event carry the same seq value.
     */
    public static void launch(Context context, Video video, int position, String refer, String referCid, String query, String rseq) {
        if (video != null && !isDuplicateLaunch()) {
            video.sequenceId = System.currentTimeMillis();
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("extra_video", video);
            intent.putExtra("refer", refer);
            // From an Activity the screen is started for result with request code 100, which lets
            // the caller see the RESULT_OK set in finish(); other contexts need
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            Topic topic = video.getTopic();
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
            // qdid prefers the qudan id, then the playlist string, then ""; dl is 1 only when the
            // kept record has keepDownload equal to 2.
            Analytics.getInstance().event("ldwc", new String[]{"type:" + PrefUtils.getString("local_play_first", "ijkplay"), "pos:" + position, "wid:" + video.wid,
                    "refer:" + refer, "ctag:" + video.ctag, "tid:" + (topic == null ? "" : topic.cid),
                    "referCid:" + referCid, "islik:" + rseq, "query:" + query, "bdid:" + video.bdid,
                    "qdid:" + (video.qudan == null ? (StringUtils.isEmpty(video.playlist) ? "" : video.playlist) : video.qudan.id),
                    "seq:" + video.sequenceId, "dd:" + (ApkInstaller.isDownloaded(video.wid) ? 1 : 0),
                    "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0)});
        }
    }

    public static void launch(Context context, PlayList spmList, int position, String refer) {
        launch(context, spmList, position, refer, "", "");
    }

    /**
     * Only the list, its position, refer, referCid and query travel in the intent; no event is
     * sent here.
     */
    public static void launch(Context context, PlayList spmList, int position, String refer, String referCid, String query) {
        if (!isDuplicateLaunch()) {
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("refer", refer);
            intent.putExtra("itemPos", position);
            intent.putExtra("referCid", referCid);
            intent.putExtra("query", query);
            intent.putExtra("extra_bodan", spmList);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * card and card.video are read without a null check, so both must be non-null. The card's
     * start and filterCid travel as extras.
     */
    public static void launchCard(Context context, CardContent.Card card, int position, String refer, String referCid, String query, String rseq) {
        if (!isDuplicateLaunch()) {
            card.video.sequenceId = System.currentTimeMillis();
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("extra_video", card.video);
            intent.putExtra("refer", refer);
            intent.putExtra("start", card.start);
            intent.putExtra("filterCid", card.filterCid);
            intent.putExtra("query", query);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 100);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            Topic topic = card.video.getTopic();
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(card.video.wid);
            Analytics.getInstance().event("ldwc", new String[]{"type:" + PrefUtils.getString("local_play_first", "ijkplay"), "pos:" + position, "wid:" + card.video.wid,
                    "refer:" + refer, "ctag:" + card.video.ctag, "tid:" + (topic == null ? "" : topic.cid),
                    "referCid:" + referCid, "islik:" + rseq, "query:" + query, "bdid:" + card.video.bdid,
                    "qdid:" + (card.video.qudan == null ? (StringUtils.isEmpty(card.video.playlist) ? "" : card.video.playlist) : card.video.qudan.id),
                    "seq:" + card.video.sequenceId, "dd:" + (ApkInstaller.isDownloaded(card.video.wid) ? 1 : 0),
                    "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0)});
        }
    }

    /**
     * Only the ids travel in the intent; the video details are fetched later by loadVideoInfo. The
     * event uses pos:-1 and reports pid as qdid.
     */
    public static void launchByWid(Context context, String wid, String pid, String refer, boolean firstIn) {
        if (!isDuplicateLaunch()) {
            Intent intent = new Intent(context, PlayActivity.class);
            intent.putExtra("wid", wid);
            intent.putExtra("pid", pid);
            intent.putExtra("refer", refer);
            intent.putExtra("isFirstLaunch", firstIn);
            context.startActivity(intent);
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(wid);
            Analytics.getInstance().event("ldwc", new String[]{"type:" + PrefUtils.getString("local_play_first", "ijkplay"), "pos:-1", "wid:" + wid,
                    "refer:" + refer, "ctag:", "tid:", "islik:", "query:", "bdid:", "qdid:" + pid,
                    "seq:", "dd:" + (ApkInstaller.isDownloaded(wid) ? 1 : 0), "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0)});
        }
    }

    /**
     * Replaced by playVideo on each switch, so it always names the source of the current video.
     */
    private String refer;
    public int start;
    public int itemPos;
    private String wid;
    private String pid;
    public String query;
    private Video currentVideo;
    private PlayList playList;
    public String referCid;
    public String filterCid;
    /**
     * Videos pushed by pushHistory, most recent on top; recreated empty by initPlayer.
     */
    private Stack<Video> videoHistory;
    /**
     * Wids added by pushHistory; a set, so each wid counts once.
     */
    private HashSet<String> playedWids;
    /**
     * Wids in play order, repeats included; filled by addCurrentWidToPlayed.
     */
    private List<String> playedWidList;
    /**
     * Resume point in milliseconds from the history record, 0 when none.
     */
    private long savedPosition;
    public boolean firstIn;
    /**
     * Set only when the wid came from the deep-link URI; back and close then open LaunchActivity
     * first.
     */
    public boolean fromDeepLink;

    private RelativeLayout rootView;

    private PlayerSettingView settingView;
    public PlayDownLoadView downloadView;

    private ImageView questionPanel;
    private XiaowaQuestion question;

    @Override
    public String getRefer() {
        // Fixed refer code used for videos chosen inside this screen and for the download panel.
        return "pplayb";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is added before the content is set, so the layout is built without
        // the status bar.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_play_video);
        // Intent fields must be read and views found before dispatchPlay, which reads those fields
        // and looks up the play controller view.
        parseIntent();
        initViews();
        DlnaManager.getInstance();
        RootPathHelper.resolveRootPathOnStartup();
        dispatchPlay();
        BadgeUtils.resetBadgeCount(this);
        // Created after dispatchPlay and only cleared in onDestroy.
        trackedWids = new HashSet<String>();
        initXiaowaView(rootView);
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rl_root_view);
        adContainer = (FrameLayout) findViewById(R.id.frame_ad_contain);
        questionPanel = (ImageView) findViewById(R.id.img_question_panel);

        // Question card bound to the root layout; onVideoChanged hides it when the video changes.
        questionController = new QuestionCardController(this, rootView);
        questionPanel.setOnClickListener(this);
    }

    private FrameLayout adContainer;

    public void addAdView(PlayBaiduAdContain contain) {
        // A view that already has a parent cannot be added again; Android throws
        // IllegalStateException, so an attached container is skipped.
        if (contain != null && contain.getParent() == null) {
            adContainer.addView(contain);
        }
    }

    public void showQuestion(XiaowaQuestion question) {
        this.question = question;

        if (this.question != null) {
            // Moves the panel along x by its own width over 200 ms; slideQuestionOut plays the
            // reverse. Before layout, getWidth() is 0 and the panel does not move.
            ObjectAnimator animator = ObjectAnimator.ofFloat(questionPanel, "translationX", 0, questionPanel.getWidth());
            animator.setDuration(200);
            animator.start();

            Analytics.getInstance().event("chipps", new String[]{"refer:qa_tip", "rseq:" + getReferSeq(), "infoid:" + question.qid,
                    "ctag:" + question.ctag});
        }
    }

    public void slideQuestionOut() {
        // Does nothing without a question, so after onPlaybackStopped clears it a second call is
        // harmless.
        if (question != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(questionPanel, "translationX", questionPanel.getWidth(), 0);
            animator.setDuration(200);
            animator.start();
        }
    }

    /**
     * The question offered belongs to the video that stopped, so its panel slides back.
     */
    public void onPlaybackStopped() {
        slideQuestionOut();
        question = null;
    }

    /**
     * A question card still open for the previous video is closed.
     */
    private void onVideoChanged() {
        if (questionController != null && questionController.isShowing()) {
            questionController.hideQuestionView();
        }
    }

    /**
     * Priority is a wid (deep link or launchByWid), then a play list with an id, then a video with
     * a wid; anything else ends the screen with a toast.
     */
    private void dispatchPlay() {
        if (StringUtils.isNotEmpty(wid)) {
            loadVideoInfo();
        } else if (playList != null && StringUtils.isNotEmpty(playList.id)) {
            // In the list branch currentVideo may still be null, so no history position is read
            // and no playback message is posted; only mode 1 is set.
            initPlayerAndHistory();
            Message msg = new Message();
            msg.what = MSG_SET_PLAY_TYPE;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else if (currentVideo != null && StringUtils.isNotEmpty(currentVideo.wid)) {
            initPlayerAndHistory();
            handler.sendEmptyMessage(MSG_RESTORE_POSITION);
            Message msg = new Message();
            msg.what = MSG_SET_PLAY_TYPE;
            // Example: refer "pbodanlist_home" starts with "pbodanlist", so mode 2 is sent; a null
            // or other refer gives mode 0. The mode follows one second after playback starts.
            if (StringUtils.isNotEmpty(refer) && (refer.startsWith("pmym_f") || refer.startsWith("pbodanlist"))) {
                msg.arg1 = 2;
            } else {
                msg.arg1 = 0;
            }

            handler.sendMessageDelayed(msg, 1000);
        } else {
            showPlayError();
        }
    }

    private void showPlayError() {
        ToastUtils.show(this, "视频无法播放", Toast.LENGTH_SHORT);
        // Closes the screen right after the toast, since there is nothing to play.
        finish();
    }

    private void initPlayerAndHistory() {
        // initPlayer must come first: it creates the played-wid list that later calls add to.
        initPlayer();
        loadHistoryPosition();
    }

    private void loadHistoryPosition() {
        if (currentVideo != null) {
            // With no history record savedPosition is reset to 0.
            HisVideo hv = DaoManager.getDao(HisVideoDao.class).load(currentVideo.wid);
            if (hv != null) {
                savedPosition = hv.msec;
            } else {
                savedPosition = 0;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the video is saved. onRestoreInstanceState runs after onCreate and onStart, so the
        // restored video replaces the one dispatchPlay already used, and later switches start from
        // it.
        outState.putSerializable("video", currentVideo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentVideo = (Video) savedInstanceState.getSerializable("video");
    }

    /**
     * Ignored once finishing. Needs initPlayer to have run, because addCurrentWidToPlayed writes
     * to the list that initPlayer creates.
     */
    public void playCard(CardContent.Card card) {
        if (isFinishing()) {
            return;
        }
        if (card != null && card.video != null) {
            currentVideo = card.video;
        } else {
            // With no card video, falls back to the list's first entry; a null result ends the
            // screen.
            currentVideo = pickFirstVideoFromList();
        }

        if (currentVideo == null) {
            showPlayError();
            return;
        }

        addCurrentWidToPlayed();
        loadHistoryPosition();
        // The position was read just above, so the restore message seeks the newly chosen video;
        // sequenceId is set before the handler runs and so is in place for playback.
        handler.sendEmptyMessage(MSG_RESTORE_POSITION);
        currentVideo.sequenceId = System.currentTimeMillis();
        Topic topic = currentVideo == null ? null : currentVideo.getTopic();
        KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(currentVideo.wid);
        // pos uses itemPos from the intent, the list position of the launch.
        Analytics.getInstance().event("ldwc", new String[]{"type:" + PrefUtils.getString("local_play_first", "ijkplay"), "pos:" + itemPos, "wid:" + currentVideo.wid,
                "refer:" + refer, "ctag:" + currentVideo.ctag, "tid:" + (topic == null ? "" : topic.cid),
                "referCid:" + referCid, "query:" + query, "bdid:" + currentVideo.bdid,
                "qdid:" + (currentVideo.qudan == null ? (StringUtils.isEmpty(currentVideo.playlist) ? "" : currentVideo.playlist) : currentVideo.qudan.id),
                "seq:" + currentVideo.sequenceId, "dd:" + (ApkInstaller.isDownloaded(currentVideo.wid) ? 1 : 0),
                "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0)});
    }

    private Video pickFirstVideoFromList() {
        ScanVideo video = null;
        // Tags the first entry with the list id as bodanId, so it keeps a link to its list.
        if (playList != null && !ToastUtils.isEmpty(playList.videos)) {
            video = playList.videos.get(0);
            video.bodanId = playList.id;
        }
        return video;
    }

    private ProgressDialog loadingDialog;

    private void loadVideoInfo() {
        if (isFinishing()) {
            return;
        }
        // An open dialog means a request is still running, so a second call returns without
        // starting another; a dismissed dialog is reused.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                return;
            } else {
                loadingDialog.show();
            }
        } else {
            loadingDialog = ProgressDialogUtils.showProgress(this, "正在加载视频信息");
        }

        BaseApiTask task = new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                // task.start is given KeptVideoContent.class, so the result is cast to that type.
                onKeptVideoLoaded((KeptVideoContent) result);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("video", wid);
                params.addParam("qdid", pid);
                // Builds the video info URL from the wid and the pid (sent as qdid) read from the
                // intent or the deep link.
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().videoInfoUrl);
            }

            @Override
            protected void onAuthFailure(int status) {
                // Every ending dismisses the dialog if the screen is still alive, then offers the
                // retry dialog.
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
                showLoadErrorDialog();
            }

            @Override
            protected void onError(int status, ApiError error) {
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
                showLoadErrorDialog();
            }

            protected void onKeptVideoLoaded(KeptVideoContent result) {
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
                if (result != null && !ToastUtils.isEmpty(result.videos)) {
                    // Topics are stored before the first returned video becomes current, then the
                    // player is built and mode 0 follows a second after playback.
                    TopicSaver.saveTopics(result.topics, true);

                    currentVideo = result.videos.get(0);

                    initPlayerAndHistory();
                    handler.sendEmptyMessage(MSG_RESTORE_POSITION);
                    Message msg = new Message();
                    msg.what = MSG_SET_PLAY_TYPE;
                    msg.arg1 = 0;
                    handler.sendMessageDelayed(msg, 1000);
                } else {
                    showLoadErrorDialog();
                }
            }

        };
        task.start(KeptVideoContent.class);

    }

    public boolean isCurrentDownloaded(Video video) {
        // True only when the given video is the current one by wid and it has been downloaded;
        // null videos or wids give false.
        return video != null && video.wid != null && currentVideo != null && video.wid.equals(currentVideo.wid) && ApkInstaller.isDownloaded(video.wid);
    }

    private void showLoadErrorDialog() {
        // The first button retries the request through loadVideoInfo, which reuses the loading
        // dialog; the second closes the screen.
        DialogUtils.showConfirmDialog(this, "视频加载错误", "再试试", "看别的",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadVideoInfo();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    /**
     * Fills the launch fields from whichever launch method built the intent; extras a launch did
     * not set read as null, 0 or false.
     */
    public void parseIntent() {
        Intent intent = getIntent();
        refer = intent.getStringExtra("refer");
        currentVideo = (Video) intent.getSerializableExtra("extra_video");
        playList = (PlayList) intent.getSerializableExtra("extra_bodan");
        wid = intent.getStringExtra("wid");
        pid = intent.getStringExtra("pid");
        start = intent.getIntExtra("start", 0);
        filterCid = intent.getStringExtra("filterCid");
        itemPos = intent.getIntExtra("itemPos", 0);
        referCid = intent.getStringExtra("referCid");
        query = intent.getStringExtra("query");
        firstIn = intent.getBooleanExtra("isFirstLaunch", false);

        // 获取deep link的URI
        Uri uri = getIntent().getData();
        // The URI is used only when no wid and no video came in the extras, so an explicit launch
        // wins.
        if (uri != null && StringUtils.isEmpty(wid) && currentVideo == null) {
            if ("waquchild".equals(uri.getScheme())) {
                fromDeepLink = true;

                // The wid and the list id come from the "wid" and "qdid" query parameters; either
                // may be null.
                wid = uri.getQueryParameter("wid");
                pid = uri.getQueryParameter("qdid");

                // For this one apk type, pending events are flushed and a launch event is sent
                // with source mqing.
                if (!StringUtils.isEmpty(PrefUtils.getApkType()) && "general_and".equals(PrefUtils.getApkType())) {
                    AppInitializer.flushEvents(false);
                    Analytics.getInstance().event("lh", new String[]{"refer:" + getRefer(), "source:mqing"});
                }
            }
        }
    }

    /**
     * Each call starts a fresh history, played set and played list, so state from an earlier start
     * is dropped.
     */
    private void initPlayer() {
        videoHistory = new Stack<Video>();
        playedWids = new HashSet<String>();
        playedWidList = new ArrayList<String>();
        addCurrentWidToPlayed();
        PlayController playController = (PlayController) findViewById(R.id.play_controller);
        playerHelper = new PlayerHelper(playController);
        // Any earlier player is released before the callback is attached.
        playerHelper.releasePlayer();
        playerHelper.setListener(new PlayerCallback());
    }

    private void addCurrentWidToPlayed() {
        if (currentVideo != null) {
            // The wid is appended even if already present, so the list keeps play order with
            // repeats.
            playedWidList.add(currentVideo.wid);
        }
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public PlayList getPlayList() {
        return playList;
    }

    public HashSet<String> getPlayedWids() {
        return playedWids;
    }

    public List<String> getPlayedWidList() {
        return playedWidList;
    }

    /**
     * Returns playerHelper.getPlayMode(); the player must already be built.
     */
    public int getPlayPosition() {
        return playerHelper.getPlayMode();
    }

    /**
     * The stack is created on demand, but playedWids must already exist from initPlayer.
     */
    public void pushHistory() {
        if (videoHistory == null) {
            videoHistory = new Stack<Video>();
        }
        videoHistory.push(currentVideo);
        playedWids.add(currentVideo.wid);
    }

    public PlayList getEmptyPlayList() {
        return null;
    }

    /**
     * A flag of 0 gives click type -5 (auto play); any other flag gives -4 (click play). With no
     * view, no related list or no next video, only a toast is shown.
     */
    public void playNext(int flag) {
        if (isFinishing() || playerHelper.getPlayView() == null || playerHelper.getPlayView().getRelativeView() == null || playerHelper.getPlayView().getRelativeView() == null) {
            ToastUtils.show(this.activity, "没有下一个啦！", Toast.LENGTH_SHORT);
        } else {
            Video video = playerHelper.getPlayView().getRelativeView().getNextVideo();
            if (video == null) {
                ToastUtils.show(this.activity, "没有下一个啦！", Toast.LENGTH_SHORT);
            } else {
                // The helper is told a new play is starting before playVideo switches the video.
                playerHelper.onPlayStarted(false, false);
                playVideo(video, flag == 0 ? -5 : -4, getRefer());
                PlayerRelativeView prv = playerHelper.getPlayView().getRelativeView();
                if (prv != null) {
                    // Scrolls the related list so the new video is visible.
                    prv.scrollToCurrent();
                }
            }
        }
    }

    public PlayerSettingView getSettingView() {
        return settingView;
    }

    /**
     * Built once and reused; re-added only when detached, and hiding is reported to onPanelHidden.
     */
    public void showSettingView() {
        if (settingView == null) {
            settingView = new PlayerSettingView(this);
            settingView.setHideListener(this);
        }
        if (settingView.getParent() == null) {
            rootView.addView(settingView);
        }
        settingView.show();
    }

    public PlayDownLoadView getDownloadView() {
        return downloadView;
    }

    public void showDownloadView() {
        if (downloadView == null) {
            // Built once with this screen's refer code; refreshed again in onResume.
            downloadView = new PlayDownLoadView(this, getRefer());
            downloadView.setHideListener(this);
        }
        if (downloadView.getParent() == null) {
            rootView.addView(downloadView);
        }

        downloadView.show();
    }

    public void playVideo(Video video, int clickType, String refer) {
        // The old wid is kept before currentVideo is replaced, so the ldwc event can report which
        // video led here; currentVideo must be non-null.
        String referWid = this.currentVideo.wid;
        // Pending events and an open question card are dealt with before the switch, so they still
        // belong to the old video.
        uploadAnalyticsEvents();
        onVideoChanged();

        video.sequenceId = System.currentTimeMillis();
        // The position is read here for the incoming video, since loadHistoryPosition reads
        // currentVideo, which still holds the old one.
        HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(video.wid);
        if (hisVideo != null) {
            savedPosition = hisVideo.msec;
        } else {
            savedPosition = 0;
        }
        this.refer = refer;

        // clickType：-2、-4 为点击播放，-3、-5 为自动播放
        if (playerHelper != null && playerHelper.getPlayView() != null) {
            // Example: clickType -5 sets auto play on and click play off; -4 does the reverse; a
            // value of 0 or more turns both off.
            playerHelper.getPlayView().setAutoPlayFLay(clickType == -3 || clickType == -5);
            playerHelper.getPlayView().setClickPlayFLay(clickType == -2 || clickType == -4);
        }

        this.currentVideo = video;
        // Posted after currentVideo is replaced, so the handler plays the new video from
        // savedPosition.
        handler.sendEmptyMessage(MSG_RESTORE_POSITION);

        reportPlayStart(video, clickType, referWid);
    }

    private void reportPlayStart(Video video, int flag, String referWid) {
        // Negative flags are play types; others are list positions. -2 and -3 send "pp" with ptype
        // 1 for -2; -4 and -5 send "pn" with ptype 1 for -4, so -5 gives ptype 0.
        if (flag < 0) {
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
            if (flag == -2 || flag == -3) {
                Analytics.getInstance().event("pp", new String[]{"wid:" + video.wid, "ctag:" + video.ctag, "seq:" + video.sequenceId,
                        "refer:" + refer, "ptype:" + (flag == -2 ? 1 : 0),
                        "qdid:" + (StringUtils.isEmpty(video.playlist) ? "" : video.playlist), "dd:" + (ApkInstaller.isDownloaded(video.wid) ? 1 : 0),
                        "dl:" + (kv != null && kv.keepDownload == 2 ? 1 : 0)});
            } else {
                Analytics.getInstance().event("pn", new String[]{"wid:" + video.wid, "ctag:" + video.ctag, "seq:" + video.sequenceId,
                        "refer:" + refer, "ptype:" + (flag == -4 ? 1 : 0),
                        "qdid:" + (StringUtils.isEmpty(video.playlist) ? "" : video.playlist), "dd:" + (ApkInstaller.isDownloaded(video.wid) ? 1 : 0),
                        "dl:" + (kv != null && kv.keepDownload == 2 ? 1 : 0)});
            }
        } else {
            Topic topic = video.getTopic();
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
            // For a list position the event carries pos and the wid of the video played before.
            Analytics.getInstance().event("ldwc", new String[]{"type:" + PrefUtils.getString("local_play_first", "ijkplay"), "pos:" + flag, "wid:" + video.wid,
                    "refer:" + refer, "ctag:" + video.ctag, "tid:" + (topic == null ? "" : topic.cid),
                    "qdid:" + (StringUtils.isEmpty(video.playlist) ? "" : video.playlist),
                    "seq:" + video.sequenceId, "referWid:" + referWid, "dd:" + (ApkInstaller.isDownloaded(video.wid) ? 1 : 0),
                    "dl:" + ((kv != null && kv.keepDownload == 2) ? 1 : 0)});
        }
    }

    public void reportAutoPlay(Video video) {
        if (video != null) {
            KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
            // Sends ptype -5 as a fixed value; nothing is sent for a null video.
            Analytics.getInstance().event("pn", new String[]{"wid:" + video.wid, "ctag:" + video.ctag, "seq:" + video.sequenceId,
                    "refer:" + refer, "ptype:-5",
                    "qdid:" + (StringUtils.isEmpty(video.playlist) ? "" : video.playlist), "dd:" + (ApkInstaller.isDownloaded(video.wid) ? 1 : 0),
                    "dl:" + (kv != null && kv.keepDownload == 2 ? 1 : 0)});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The download panel is refreshed since downloads may change while the screen is away.
        if (downloadView != null) {
            downloadView.refresh();
        }
        // Playback resumes only when no dialog is showing, so a dialog left open keeps the video
        // paused.
        if (!isDialogShowing()) {
            releaseMemory();
        }
    }

    public void releaseMemory() {
        if (playerHelper != null) {
            // Restarts playback through the helper; nothing happens before the player is built.
            playerHelper.startPlayback();
        }
    }

    @Override
    public void onGameReady() {

    }


    @Override
    public void onPause() {
        super.onPause();
        if (playerHelper != null) {
            playerHelper.pausePlayback();
        }
    }

    private HashSet<String> trackedWids;

    @Override
    public void onDestroy() {
        if (trackedWids != null) {
            trackedWids.clear();
        }
        // Once the helper exists its play view is read without a null check; only the play layout
        // is checked.
        if (playerHelper != null && playerHelper.getPlayView().getPlayLayout() != null) {
            playerHelper.getPlayView().getPlayLayout().releasePlayer();
        }
        // Releases the DLNA manager first obtained in onCreate.
        DlnaManager.getInstance().release();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // With a player, back goes to the helper and the screen is not closed here; without one, a
        // deep-link start opens LaunchActivity before finishing.
        if (playerHelper != null) {
            playerHelper.onResumeCheck();
        } else {
            if (fromDeepLink) {
                LaunchActivity.start(activity);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    private boolean questionAnswered;

    @Override
    public void finish() {
        // RESULT_OK is set only after a question panel tap, for callers that started this screen
        // with request code 100.
        if (questionAnswered) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onPanelHidden() {
        if (playerHelper != null && playerHelper.getPlayView() != null) {
            // A hidden panel lets the controls hide on their own schedule.
            playerHelper.getPlayView().scheduleHide();
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only for the question panel, with a question set and all its audio cached;
        // otherwise the tap is ignored.
        if (v == questionPanel && question != null && question.isAudioAllCached()) {
            // Marked as answered at the tap, so finish() reports RESULT_OK from then on.
            questionAnswered = true;

            if (playerHelper != null) {
                playerHelper.pausePlayback();
            }
            setXiaowaVisible(true);
            readQuestion(question);
            slideQuestionOut();
        }
    }

    @Override
    public void onDismiss() {
        // Ends the question: its view is hidden and playback resumes.
        setXiaowaVisible(false);
        if (playerHelper != null) {
            playerHelper.startPlayback();
        }
    }

    /**
     * Listener that PlayerHelper calls back; only onControlsToggle does anything.
     */
    class PlayerCallback implements PlayerHelper.PlayerHelperListener {

        private PlayerCallback() {
        }

        @Override
        public void onModeChanged(int mode) {
        }

        @Override
        public void onPlayStart() {
        }

        @Override
        public void onControlsToggle(boolean show) {
            // A toggle with show set to true closes the screen; a deep-link start opens
            // LaunchActivity first so the user lands in the app.
            if (show) {
                if (fromDeepLink) {
                    LaunchActivity.start(activity);
                    finish();
                } else {
                    finish();
                }
            }
        }

    }

}
