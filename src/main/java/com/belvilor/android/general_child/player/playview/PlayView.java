/*
 * Hosts the video player inside the play activity and drives each play from request to stop.
 * playVideo stops the current play, restores the saved position from history and calls
 * preparePlay, whose startPlay shows the loading state, saves history and plays a cached or
 * downloaded file directly, or else checks the network and resolves an online URL on a
 * single-thread executor; the result reaches the player through PlayHandler. Player callbacks
 * (onPrepared, onInfo, onError, onCompletion) update the loading UI, analytics and the
 * recommendation and question timers. resetPlayState, run by stopPlayback, restartPlay and the
 * offline error path, reports watch time and saves the history position. Screen and connectivity
 * receivers live only while the view is attached, and the DLNA callbacks forward control to
 * DlnaManager and resume local playback when casting ends.
 */
package com.belvilor.android.general_child.player.playview;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.PlayAdContent;
import com.belvilor.android.general_child.content.PlayInfoContent;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.player.mc.DlnaController;
import com.belvilor.android.general_child.player.view.PlayerRelativeView;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.extendviews.PlayBaiduAdContain;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.SessionException;
import unnamed.BaseApiTask;
import unnamed.DaoManager;
import unnamed.ToastUtils;
import unnamed.DateUtils;
import unnamed.ApkInstaller;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;
import unnamed.PlaylistPlayUploader;
import unnamed.WeakOwnerHandler;
import unnamed.RequestParams;
import unnamed.AppUrls;
import unnamed.DlnaManager;
import unnamed.WatchHistory;
import unnamed.MediaPlayerWrapper;
import unnamed.PlayerHelper;
import unnamed.PlayerFactory;
import unnamed.ControlsView;
import unnamed.VideoPlayer;
import unnamed.ProxyCacheManager;
import unnamed.PlayControlPanel;
import unnamed.AdPreviewController;
import unnamed.BodanManager;
import unnamed.CommonDialog;
import unnamed.ConfirmDialog;
import unnamed.PlayAdHelper;
import unnamed.PlayInfoRequests;
import unnamed.DeviceUtils;
import unnamed.ApiError;

public class PlayView extends RelativeLayout implements View.OnClickListener,
		ControlsView.VisibilityListener, VideoPlayer.ErrorListener, VideoPlayer.PreparedListener,
		VideoPlayer.InfoListener, VideoPlayer.BufferingListener, VideoPlayer.SeekCompleteListener,
		PlayInfoRequests.PlayInfoCallback,
		DlnaController.DlnaPlayListener {
	/**
	 * Message codes dispatched by PlayHandler.handleMessage; resetPlayState and onPrepared remove
	 * several of them so timers left from a previous video or load do not fire.
	 */
	private static final int MSG_SHOW_ERROR = 100;
	private static final int MSG_PLAY_ONLINE = 101;
	private static final int MSG_AUTO_ROTATE = 103;
	private static final int MSG_SUPER_TIP_SHOW = 104;
	private static final int MSG_SUPER_TIP_HIDE = 105;
	private static final int MSG_SPEED_UPDATE = 106;
	private static final int MSG_SCHEDULE_AD = 107;
	private static final int MSG_AD_DELAY = 108;
	private static final int MSG_HIDE_CONTROLS = 109;
	private static final int MSG_NET_ERROR = 110;
	private static final int MSG_CHECK_HIDE = 112;
	private static final int MSG_RECOMMEND = 113;
	private static final int MSG_QUESTION = 114;

	/**
	 * Shared by all instances; the static block below adds SCREEN_OFF, so one ScreenReceiver sees
	 * both screen events.
	 */
	private static final IntentFilter screenFilter = new IntentFilter(
			"android.intent.action.SCREEN_ON");

	static {
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
	}

	/**
	 * When true, onCompletion and onPlayFinished restart the same video instead of advancing;
	 * resetFlags clears it for each new video.
	 */
	public boolean loopMode = false;
	/**
	 * Read in onPrepared to set speed 0.5 instead of 1; toggleSlow flips it and rebuilds the
	 * player so the new speed takes effect.
	 */
	private boolean slowMode = false;
	/**
	 * Computed in preparePlay; onPrepared only schedules the topic ad message when it is true.
	 */
	private boolean firstPlay = true;
	/**
	 * Wall-clock time of the latest onPrepared; the base for elapsed-time math in onResumePlay and
	 * showBannerAd. MSG_PLAY_ONLINE and resetPlayState set it to 0.
	 */
	private long pauseTime = 0;
	/**
	 * Time the ad response arrived; showBannerAd needs both this and pauseTime above 0.
	 */
	private long adShowTime = 0;
	private int playMode = 0;
	private Video video;
	public WqIjkPlayerView playerView;
	private ExecutorService executor;
	private VideoUrlAuther urlAuther;
	private VideoResolu resolu;
	/**
	 * Position to return to after a pause or seek; onInfo fills it at buffering start when it is 0
	 * and reports and clears it at buffering end. Volatile because it is also written from seekTo
	 * and the receivers.
	 */
	private volatile long seekPoint;
	/**
	 * Position captured at pause or stop; saveHistoryRecord stores it and the mobile-data dialog
	 * seeks back to it.
	 */
	private long lastPosition;
	/**
	 * Holds the start timestamp set in onPrepared until resetPlayState turns it into the elapsed
	 * play time in milliseconds.
	 */
	private long playDuration;
	/**
	 * 0 means no playback has started for this play, which onPrepared checks. onPausePlay stores
	 * the pause timestamp, and onResumePlay turns it into the pause length that resetPlayState
	 * subtracts.
	 */
	private long startTime;
	/**
	 * Start position in ms for the next load; playVideo fills it from history, and playUrl and
	 * loadLocalUrl set it back to 0 once handed to the player.
	 */
	private long seekWhenPrepared;
	/**
	 * Run of consecutive plays from one playlist, kept by saveHistory; onPrepared picks the
	 * playlist ad branch when it holds more than 2 entries.
	 */
	private List<String> historyWids;
	/**
	 * Set when a video completes; preparePlay reads the previous video's value for firstPlay and
	 * saveHistoryRecord then stores -1 as the position.
	 */
	private boolean userPaused;
	/**
	 * Fallback ratio (9/16) that getCurAspectRatio returns when the video has no size string.
	 */
	private float aspectRatio = 0.5625F;
	private boolean autoPlayFlag;
	private boolean clickPlayFlag;
	private boolean inBackground;
	private boolean resolving;
	private boolean playFailed;
	private boolean stopped;
	/**
	 * True from startPlay until onPrepared, so onError's analytics tell whether the failure came
	 * before the first prepare.
	 */
	private boolean prestop = true;
	private PlayActivity activity;
	private PlayHandler handler;
	private PlayControlPanel videoController;
	/**
	 * Each dialog is built once on first need and reused afterwards, so its title and buttons keep
	 * their first-built values.
	 */
	private CommonDialog resumeDialog;
	private CommonDialog mobileDialog;
	private CommonDialog switchDialog;
	private ScreenReceiver screenReceiver;
	private MobileNetReceiver networkReceiver;

	private TextView normalResoluText;

	private ImageButton screenButton;

	private View videoBackground;

	private ImageView loadingImage;

	private TextView loadRateText;

	public Animation rotateAnimation;

	private RelativeLayout videoRoot;

	private PlayerRelativeView relativeView;

	private PlayerHelper playHelper;

	private AdPreviewController playPreView;

	private long loadingStartTime;

	private PlayAdContent playAdContent;

	public PlayBaiduAdContain baiduAd;

	public RelativeLayout dlnaContainer;

	private DlnaController dlnaController;

	private FrameLayout playerContainer;

	/**
	 * Every constructor ends in initView, which casts the context to PlayActivity, so the view can
	 * only be inflated with that activity as its context.
	 */
	public PlayView(Context context) {
		super(context);
		initView();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	@Override
	protected void onAttachedToWindow() {
		// Receivers are registered per attach; the executor is only recreated here when an earlier
		// detach shut it down, since the first one comes from initPlayer.
		super.onAttachedToWindow();
		registerReceivers();
		if (this.executor != null && this.executor.isShutdown()) {
			this.executor = Executors.newFixedThreadPool(1);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Receivers go first so no screen or network broadcast reaches a view that is being torn
		// down; shutdown lets an already queued URL parse finish but accepts no new tasks.
		super.onDetachedFromWindow();
		unregisterReceivers();
		if (this.executor != null) {
			this.executor.shutdown();
		}
		if (playerView != null) {
			playerView.resetPlayer();
		}
		if (baiduAd != null) {
			baiduAd.destroyBanner();
		}
	}

	/**
	 * The handler holds the activity, and the layout must be inflated before initPlayerViews looks
	 * up its child views.
	 */
	private void initView() {
		this.activity = (PlayActivity) getContext();
		this.handler = new PlayHandler(activity);
		LayoutInflater.from(this.activity).inflate(
				R.layout.layer_play_fragment, this);
		this.historyWids = new ArrayList<String>();
		initPlayerViews(this, false);
	}

	public PlayActivity getActivity() {
		return activity;
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void setPlayHelper(PlayerHelper playHelper) {
		this.playHelper = playHelper;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public WqIjkPlayerView getPlayLayout() {
		return playerView;
	}

	/**
	 * Returns the resolved play URL, or "" before resolution or when it failed; onChangeDevice
	 * passes it to the DLNA connection.
	 */
	public String getCurrentVideoUrl() {
		if (this.resolu != null && this.resolu.playUrl != null
				&& StringUtils.isNotEmpty(this.resolu.playUrl.url)) {
			return this.resolu.playUrl.url;
		} else {
			return "";
		}
	}

	public boolean isPlaying() {
		return this.playerView != null && this.playerView.isPlayingVideo();
	}

	/**
	 * -1 whenever the player is not actively playing, including while paused, so callers can tell
	 * no duration is available.
	 */
	public long getDuration() {
		if (this.playerView != null && this.playerView.isPlayingVideo()) {
			return this.playerView.getDuration();
		} else {
			return -1;
		}
	}

	/**
	 * Returns 0 when the player is not playing, like getDuration's -1.
	 */
	public long getCurrentPosition() {
		if (this.playerView != null && this.playerView.isPlayingVideo()) {
			return this.playerView.getCurrentPosition();
		} else {
			return 0;
		}
	}

	public PlayControlPanel getVideoController() {
		return this.videoController;
	}

	public int getPlayMode() {
		return playMode;
	}

	public PlayerHelper getPlayer() {
		return this.playHelper;
	}

	/**
	 * recordSeekPoint runs first so onInfo's buffering-end branch can report how long this seek
	 * took to buffer.
	 */
	public void seekTo(long position) {
		if (playerView != null) {
			this.recordSeekPoint(position);
			this.playerView.seekTo(position);
		}
	}

	public void setSeekPosition(long msec) {
		this.seekWhenPrepared = msec;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isUserPaused() {
		return userPaused;
	}

	public boolean isEmbedded() {
		return false;
	}

	public List<String> getHistorywids() {
		return historyWids;
	}

	public String getPlayType() {
		return this.playerView == null ? "" : this.playerView.getPlayType();
	}

	/**
	 * stopPlayback runs before this.video is replaced so the outgoing video's stats and history
	 * are reported under its own wid and sequence id.
	 */
	public void playVideo(Video video, String pres) {
		this.stopPlayback(false);
		final long sequenceId = System.currentTimeMillis();
		// The chcla event carries both the old (bseq) and the new (aseq) sequence id, which is why
		// the assignment below follows it.
		Analytics.getAnaly().track("chcla", new String[]{"wid:" + video.wid, "type:" + this.getPlayType(),
				"bseq:" + video.sequenceId, "aseq:" + sequenceId});
		video.sequenceId = sequenceId;
		this.resolving = true;
		HisVideo historyVideo = DaoManager.getDao(HisVideoDao.class).load(video.wid);
		// The history msec becomes the start position, 0 when there is no record;
		// saveHistoryRecord writes -1 there for a completed video.
		long sp = historyVideo != null ? historyVideo.msec : 0;
		this.setSeekPosition(sp);
		this.preparePlay(video, pres);
	}

	/**
	 * Uses the stored resolution flag, "normal" when none is saved; unlike playVideo it neither
	 * stops the current play nor restores a history position.
	 */
	public void playVideoDefaultResolu(Video video) {
		String flag = PrefUtils.getString("flag_play_resolution",
				"normal");
		this.preparePlay(video, flag);
	}

	public void preparePlay(Video video, String resolutionFlag) {
		try {
			// Any exception during setup is caught below and shown through MSG_SHOW_ERROR with the
			// generic unknown-error text.
			this.video = video;
			this.resolu = new VideoResolu(this.video.wid, resolutionFlag);

			this.resetFlags();
			// userPaused still holds the previous video's value here because startPlay clears it
			// later, so firstPlay is false only when videos were already played and the last one
			// ran to completion.
			this.firstPlay = activity.getPlayedWids().isEmpty() || !userPaused ? true
					: false;
			this.startPlay(false);

			if (PrefUtils.getUserBoolean(Session.getInstance().getCurUserInfo(),
					"flag_pre_auto_rotate", true)) {
				this.handler.sendEmptyMessageDelayed(MSG_AUTO_ROTATE, 1000);
			}

			// The play info arrives in onPlayInfo; its timers start there if playback is already
			// running, otherwise onPrepared starts them.
			PlayInfoRequests.fetchPlayInfo(this.video.wid, this);

			this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			handler.sendMessage(handler.obtainMessage(MSG_SHOW_ERROR, R.string.VideoView_error_text_unknown));
			LogUtils.printError(e);
		}
	}

	private void restartPlay() {
		// resetPlayState reports the finished pass as a play, and the fresh sequence id keeps the
		// next pass's analytics separate; seekWhenPrepared is normally 0 by now, so the pass
		// starts from the beginning.
		this.resetPlayState();
		this.video.sequenceId = System.currentTimeMillis();
		if (activity != null && !activity.isFinishing()) {
			activity.reportAutoPlay(this.video);
		}
		this.startPlay(false);
	}

	public Video getCurrentVideo() {
		return this.video;
	}

	public void requestOrientation(int orientation) {
		activity.playNext(orientation);
	}

	public boolean isAutoPlay() {
		return this.autoPlayFlag;
	}

	public void setAutoPlayFLay(boolean autoPlayFlag) {
		this.autoPlayFlag = autoPlayFlag;
	}

	public void setClickPlayFLay(boolean clickPlayFlag) {
		this.clickPlayFlag = clickPlayFlag;
	}

	public void detachPlayer() {
		// Pairs with attachPlayer; removing the view from whatever parent holds it lets it be
		// re-added later.
		if (this.playerView != null && this.playerView.getParent() != null) {
			((ViewGroup) this.playerView.getParent()).removeView(this.playerView);
		}
	}

	public void attachPlayer() {
		// The parent check matters because Android throws when adding a view that already has a
		// parent.
		if (this.playerView != null && this.playerView.getParent() == null) {
			this.playerContainer.addView(this.playerView);
		}
	}

	public AdPreviewController getPlayPreView() {
		return playPreView;
	}

	/**
	 * 停止播放,不清除队列，总集数据
	 */
	public void stopPlayback(boolean specific) {
		// resetPlayState runs before pausePlayback so the reported position and duration come from
		// the still-running player; specific is only passed on to the preview controller.
		try {
			this.resetPlayState();
			this.stopped = true;
			if (this.playPreView != null) {
				playPreView.stop(specific);
			}
			if (this.playerView != null) {
				this.playerView.pausePlayback();
			}

			this.activity.onPlaybackStopped();
			this.activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			LogUtils.printError(e);
		}
	}

	private void resetPlayState() {
		// Pending recommend, question, tip, ad and hide timers belong to the outgoing play and are
		// cancelled first; MSG_AD_DELAY is posted at once.
		this.handler.removeMessages(MSG_RECOMMEND);
		this.handler.removeMessages(MSG_QUESTION);
		this.recommendProduct = null;
		this.question = null;
		this.pausedToyTime = 0;
		this.pausedQuestionTime = 0;
		if (this.relativeView != null)
			this.relativeView.setRecommendToy(null);
		this.handler.removeMessages(MSG_SUPER_TIP_SHOW);
		this.handler.removeMessages(MSG_SCHEDULE_AD);
		this.handler.removeMessages(MSG_CHECK_HIDE);
		this.handler.sendEmptyMessage(MSG_AD_DELAY);

		this.lastPosition = this.playerView == null ? 0 : this.playerView
				.getCurrentPosition();
		// At this point playDuration holds the wall-clock time of the first onPrepared call, and
		// startTime holds the last pause length set by onResumePlay. Example: start at 1000, a
		// 2000 ms pause, stop at 10000 gives 10000 - 1000 - 2000 = 7000 ms. If playback never
		// reached onPrepared, the result stays 0.
		this.playDuration = playDuration == 0 ? 0 : System.currentTimeMillis()
				- playDuration - startTime;
		// The st event and the posted watch time are floored at 1; for example 7000 ms posts 7
		// seconds and 400 ms posts 1. saveHistoryRecord must run here, before lastPosition is
		// zeroed below.
		if (video != null) {
			Topic topic = this.video.getTopic();
			Analytics.getAnaly().track("st", new String[]{"seq:" + this.video.sequenceId,
					"type:" + this.getPlayType(),
					"tid:" + (topic == null ? "" : topic.cid), "sd:"
							+ (playDuration > 0 ? playDuration : 1), "refer:"
							+ this.playHelper.getCurrentUrl(), "ctag:" + this.video.ctag,
					"wid:" + this.video.wid, "dd:"
							+ (ApkInstaller.isDownloaded(this.video.wid) ? "1"
									: "0")});
			this.saveHistoryRecord();
			PlayInfoRequests.postWatchTime(this.video.wid,
					playDuration / 1000 > 0 ? playDuration / 1000 : 1);
		}
		// Zeroing startTime lets the next onPrepared recognise a first start and stamp
		// playDuration again.
		this.startTime = 0;
		this.playDuration = 0L;
		this.lastPosition = 0;
		this.seekPoint = 0;
		this.pauseTime = 0;
		this.adShowTime = 0;

		if (baiduAd != null) {
			baiduAd.destroyBanner();
		}
	}

	private void initPlayerViews(View v, boolean isSurface) {
		// Runs at construction with isSurface false and again from startPlay(true) with isSurface
		// true; each run creates a new player view, adds it to the container and rebinds all
		// listeners to it.
		this.normalResoluText = (TextView) v
				.findViewById(R.id.tv_video_switch_normal_resolu);
		// Clicking this hint calls toggleSuperTip through onClick.
		this.normalResoluText
				.setText(Html
						.fromHtml("当前网络不顺畅,建议<font color='#2aa7e7'><u>切换至标清<u></font>"));
		playerView = PlayerFactory.createIjkPlayerView(this.getContext(), isSurface);
		playerView.setPlayView(this);
		this.playerContainer = (FrameLayout) v
				.findViewById(R.id.flayout_player_container);
		this.playerContainer.addView(playerView);
		this.loadRateText = (TextView) v.findViewById(R.id.load_rate);
		this.loadingImage = (ImageView) v.findViewById(R.id.iv_loading);
		this.videoBackground = v.findViewById(R.id.tv_videoview_bg);
		this.screenButton = (ImageButton) v
				.findViewById(R.id.mediacontroller_to_screen);
		this.videoRoot = (RelativeLayout) v.findViewById(R.id.rl_videoview);
		// The linear interpolator keeps the loading spinner turning at a constant rate.
		rotateAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.rotate_animation);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		this.relativeView = (PlayerRelativeView) this
				.findViewById(R.id.layer_relative_view);
		this.dlnaContainer = (RelativeLayout) v.findViewById(R.id.rlayout_dlna_tv);
		bindListeners();
	}
	
	/**
	 * 设置关联控件显示形式
	 * @param mode
	 */
	public void setRelativeMode(int mode){
		// Passes the mode straight to the relative view.
		relativeView.setMode(mode);
	}

	public PlayerRelativeView getRelativeView() {
		return relativeView;
	}

	public void setVideoRlayoutBackGround(int resid) {
		videoRoot.setBackgroundColor(resid);
	}

	public void initPlayer() {
		// Must run before the first play: it creates the control panel, the URL parser and the
		// single-thread executor that startPlay and parseUrl use; any older executor is shut down
		// before being replaced.
		initController(this);
		this.urlAuther = new VideoUrlAuther();
		if (this.executor != null) {
			this.executor.shutdown();
		}
		this.executor = Executors.newFixedThreadPool(1);
	}

	private void setLoading(boolean isLoading) {
		// Binds the current video to the panel and hides the controls after 3 s; the title falls
		// back to "" when no video is set.
		this.videoController.setVideo(this.video);
		this.handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3 * 1000);
		this.relativeView.setVideoTitle(this.video == null ? ""
				: this.video.title);
	}

	private void initController(View anchor) {
		// A new panel is bound to the current playerView, so startPlay(true) must call this again
		// after rebuilding the player.
		videoController = new PlayControlPanel(this, anchor, this.playerView);
		this.videoController.setPanelListener(this.activity);
		this.videoController.hidePanel();
	}

	private void setLoadingState(boolean loadingState) {
		// Low-end devices get a fixed loading drawable; in both cases the rotate animation is
		// attached only while loading.
		if (loadingState) {
			if (DeviceUtils.isLowDevice()) {
				loadingImage.setImageResource(R.drawable.ic_play_loading);
			}
			loadingImage.setVisibility(View.VISIBLE);
		} else {
			loadingImage.setVisibility(View.GONE);
		}
		loadRateText.setVisibility(loadingState ? View.VISIBLE : View.GONE);
		videoBackground.setVisibility(loadingState ? View.VISIBLE : View.GONE);
		// The pause button is hidden while loading so it cannot be pressed before the player is
		// ready.
		this.videoController.setPauseButtonVisibility(loadingState ? View.INVISIBLE
				: View.VISIBLE);
		this.videoController
				.onSeekCompleted(loadingState ? View.INVISIBLE : View.VISIBLE);
		loadingImage.setAnimation(loadingState ? rotateAnimation : null);
	}

	private void saveHistory() {
		// Runs on every startPlay, retries included, so the history record and local-watch flag
		// are rewritten each time a load begins.
		activity.pushHistory();
		HisVideo historyVideo = new HisVideo(video);
        if (ApkInstaller.isDownloaded(video.wid)) {
		    historyVideo.setLocalWatch(1);
        } else {
            historyVideo.setLocalWatch(0);
        }
		DaoManager.getDao(HisVideoDao.class).saveEntity(historyVideo);
		// 上传歌单播放记录
		if (StringUtils.isNotEmpty(video.playlist)) {
			// Only playlist videos upload a playlist play record.
			new PlaylistPlayUploader().uploadPlaylistPlay(video.playlist,
					video.wid);
		}
		BodanManager bodanManager = new BodanManager();
		bodanManager.fetchBodanForHistory(historyVideo, relativeView);

		// Example: plays from playlist A, A, A give historyWids size 3, which triggers
		// onPrepared's ad branch; a following video from B clears the list instead of starting it,
		// so B then needs two plays to reach size 1. A liked empty playlist or a video with no
		// playlist also clears it.
		if (StringUtils.isEmpty(video.playlist)) {
			historyWids.clear();
		} else {
			if ((activity.getEmptyPlayList() != null && activity
					.getEmptyPlayList().liked)) {
				historyWids.clear();
			} else if (historyWids.size() == 0) {
				historyWids.add(video.playlist);
			} else if (TextUtils.equals(historyWids.get(0), video.playlist)) {
				historyWids.add(video.playlist);
			} else {
				historyWids.clear();
			}
		}
	}

	/**
	 * Set from onPlayInfo and cleared by resetPlayState; the handler reads both when MSG_RECOMMEND
	 * or MSG_QUESTION fires.
	 */
	private Product recommendProduct;
	private XiaowaQuestion question;

	@Override
	public void onPlayInfo(PlayInfoContent content) {
		// Timers are started here only if video is already playing. Otherwise onPrepared
		// schedules them.
		if (content.question != null) {
			// The display time is copied onto the question because scheduleRecommend and
			// onResumePlay read showTime.
			content.question.showTime = content.questionDisplayTime;
			setQuestion(content.question);
		}
		setRecommendToy(content.product);
		if (isPlaying()) {
			scheduleRecommend();
		}
	}

	private void setRecommendToy(Product product) {
		// The product is tagged with the activity's current video; a null product clears the toy
		// shown in the relative view.
		this.recommendProduct = product;
		if (this.recommendProduct != null
				&& activity.getCurrentVideo() != null) {
			this.recommendProduct.video = activity.getCurrentVideo();
		}
		if (this.relativeView != null) {
			this.relativeView.setRecommendToy(this.recommendProduct);
		}
	}

	private void setQuestion(XiaowaQuestion question) {
		// Callers pass a non-null question; the audio cache request starts at once, ahead of
		// MSG_QUESTION.
		this.question = question;
		this.question.cacheAudio(null);
	}

	private void resetFlags() {
		// Each new video starts with loop and slow off, and an open settings view is refreshed to
		// show that.
		this.loopMode = false;
		this.slowMode = false;
		this.playFailed = false;
		if (activity.getSettingView() != null) {
			this.activity.getSettingView().updateLoopState();
		}
	}

	public void startPlay(boolean changeType) {
		// startTime 0 marks this as a first start for onPrepared, and the old player is paused
		// before any rebuild or new source.
		this.startTime = 0;
		this.stopped = false;
		this.setLoadingState(true);
		this.playerView.pausePlayback();

		// Only toggleSlow passes true: the old player view leaves its parent, a new one is created
		// with isSurface true, and the panel is rebuilt to point at it.
		if (changeType) {
			if (this.playerView.getParent() != null) {
				((ViewGroup) this.playerView.getParent())
						.removeView(this.playerView);
			}
			this.initPlayerViews(this, true);
			this.initController(this);
		}
		LogUtils.print("------startPlay.wid " + this.video.wid);
		this.setLoading(true);
		this.saveHistory();
		this.userPaused = false;
		// prestop stays true until onPrepared; resolveUrl2 then hands over to startPlayback.
		this.prestop = true;
		this.resolveUrl2();
	}

	/**
	 * Timestamps of a pause that cancelled a pending timer; 0 means no timer was pending, and
	 * onResumePlay uses them to compute the remaining delay.
	 */
	private long pausedToyTime = 0;
	private long pausedQuestionTime = 0;

	private void scheduleRecommend() {
		// Both timers restart from their full delays, given in seconds; for example a product time
		// of 30 fires MSG_RECOMMEND after 30000 ms.
		this.handler.removeMessages(MSG_RECOMMEND);
		this.handler.removeMessages(MSG_QUESTION);
		if (recommendProduct != null) {
			pausedToyTime = 0;
			this.handler.sendEmptyMessageDelayed(MSG_RECOMMEND,
					recommendProduct.time * 1000L);
		}
		if (question != null) {
			pausedQuestionTime = 0;
			this.handler.sendEmptyMessageDelayed(MSG_QUESTION,
					(question.showTime) * 1000L);
		}
	}

	private void requestAd() {
		// Every outcome ends in resolveUrl2: success, auth failure and error all continue to
		// playback, with a 1000 ms timeout and no retry so the ad request delays playback only
		// briefly.
		this.adShowTime = 0;
		this.playAdContent = null;
		final long time = System.currentTimeMillis();
		new BaseApiTask<PlayAdContent>() {
			@Override
			protected void onSuccess(PlayAdContent data) {
				onAdLoaded(data);
			}

			@Override
			protected String generalUrl() {
				RequestParams params = new RequestParams();
				// wid, cid and qdid parameters are added only when present, so with no video the
				// URL carries no parameters.
				if (PlayView.this.video != null) {
					params.addParam("wid", PlayView.this.video.wid);
					Topic topic = PlayView.this.video.getTopic();
					if (topic != null && StringUtils.isNotEmpty(topic.cid)) {
						params.addParam("cid", topic.cid);
					}
					if (StringUtils.isNotEmpty(PlayView.this.video.playlist)) {
						params.addParam("qdid",
								PlayView.this.video.playlist);
					}
				}
				return AppUrls.getInstance().buildRequestUrl(
						params.getParams(),
						AppUrls.getInstance().childPlayAdUrl);
			}

			@Override
			protected void onAuthFailure(int err) {
				resolveUrl2();
			}

			@Override
			protected void onError(int err, ApiError error) {
				resolveUrl2();
			}

			@Override
			protected boolean needRetry() {
				return false;
			}

			@Override
			protected int getTimeOutMs() {
				return 1000;
			}

			protected void onAdLoaded(PlayAdContent data) {
				// The arrival stamp is set before showBannerAd, which needs it above 0.
				PlayView.this.adShowTime = System.currentTimeMillis();
				PlayView.this.playAdContent = data;
				LogUtils.print("-------------during time = "
						+ (PlayView.this.adShowTime - time));
				if (PlayView.this.playAdContent != null
						&& PlayView.this.playAdContent.success) {
					if (PlayAdHelper
							.hasBaiduBanner(PlayView.this.playAdContent)) {
						showBannerAd();
					}
				}
				resolveUrl2();
			}
		}.start(PlayAdContent.class);
	}

	private void resolveUrl2() {
		// resolving is cleared after startPlayback returns, which for online playback is before
		// the background parse finishes.
		startPlayback();
		this.resolving = false;
	}

	public void playUrl(String url) {
		// Reports the chosen resolution index, type and whether the URL is HTTP before the player
		// receives it.
		Analytics.getAnaly().track("psls", new String[]{"wid:" + this.video.wid, "type:"
				+ this.getPlayType(), "index:" + this.resolu.index,
				"seq:" + this.video.sequenceId, "ctag:" + this.video.ctag,
				"ft:" + this.resolu.resoluType, "h:"
						+ (this.resolu.playUrl == null ? "" : ToastUtils
								.isHttpUrl(this.resolu.playUrl.url))});

		// The history start position is handed over once and then zeroed, so a later reload of the
		// same play starts from the player's own position.
		if (this.seekWhenPrepared != 0) {
			this.playerView.setSeekWhenPrepared(this.seekWhenPrepared);
			this.seekWhenPrepared = 0;
		}
		this.playerView.setBackupUrl(url);
	}

	/**
	 * 如果没缓存且没下载，那么就播放在线的url，否则就播放缓存/下载的url
	 */
	public void startPlayback() {
		this.autoPlayFlag = false;
		// The downloaded file wins over the proxy cache; a zero-length file is deleted and
		// playback falls back to the network, where the pending seekWhenPrepared is still applied
		// by playUrl.
		String cacheFile = ProxyCacheManager.getInstance().getCachedFile(this.video.wid);
		if (TextUtils.isEmpty(cacheFile)
				&& !ApkInstaller.isDownloaded(this.video.wid)) {
			this.checkNetworkAndPlay();
		} else {
			this.playerView.setSeekWhenPrepared(this.seekWhenPrepared);
			if (ApkInstaller.isDownloaded(this.video.wid)) {
				cacheFile = ApkInstaller.getLocalFile(this.video.wid).getPath();
			}
			if (new File(cacheFile).length() > 0) {
				this.loadLocalUrl(cacheFile);
			} else {
				ApkInstaller.deleteFile(cacheFile);
				this.checkNetworkAndPlay();
			}
		}
	}

	private void loadLocalUrl(String cacheFile) {
		// A local path goes straight to the player without URL parsing, and the logo is hidden for
		// local playback.
		this.playerView.setDataSource(cacheFile);
		this.seekWhenPrepared = 0;
		if (playerView != null) {
			playerView.setLogoVisible(false);
		}
		File file = new File(cacheFile);
		Analytics.getAnaly().track("snvp", new String[]{"wid:" + this.video.wid, "seq:" + this.video.sequenceId,
				"dd:" + (file.exists() ? "1" : "0")});
	}

	private void checkNetworkAndPlay() {
		// No network shows the error dialog with network set to true. On mobile data without the
		// saved permission, a dialog asks first and returns, so playOnline runs only from its
		// continue button; with the permission a toast is shown and playback goes ahead.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			this.handler.sendMessage(this.handler.obtainMessage(MSG_NET_ERROR,
					R.string.net_error));
		} else {
			if (NetworkUtils.isMobileNetwork()) {
				if (!PrefUtils.getBoolean(
						"flag_switch_mobile_play", false)) {
					ConfirmDialog.Builder builder = new ConfirmDialog.Builder(
							activity);
					builder.setMessage(activity
							.getString(R.string.mobile_net_tip));
					builder.setPositiveButton("继续播放",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Analytics.getAnaly().track("plw", new String[]{"wid:" + video.wid,
											"type:" + getPlayType(), "seq:"
													+ video.sequenceId,
											"ctag:" + video.ctag, "wait:1"});

									playOnline();
								}
							});
					builder.setNegativeButton("停止播放",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Analytics.getAnaly().track("plw", new String[]{"wid:" + video.wid,
											"type:" + getPlayType(), "seq:"
													+ video.sequenceId,
											"ctag:" + video.ctag, "wait:0"});

									playHelper.onPlayStarted(true, false);
								}
							});
					if (activity != null && !activity.isFinishing()) {
						builder.build().show();
					}
					return;
				} else {
					ToastUtils.show(activity, R.string.mobile_net_tip, Toast.LENGTH_SHORT);
				}
			}
			playOnline();
		}
	}

	private void playOnline() {
		// The rate text ticks from 500 ms and the super-resolution hint shows after 5 s;
		// onPrepared cancels both once the video is ready.
		if (NetworkUtils.isNetworkAvailable(activity)) {
			handler.sendEmptyMessageDelayed(MSG_SPEED_UPDATE, 500);
			if ("super".equals(this.videoController.getResolution())) {
				handler.sendEmptyMessageDelayed(MSG_SUPER_TIP_SHOW, 5 * 1000);
			}
		}
		this.parseUrl(false);
	}

	public void retryNextIndex() {
		// Moves to the next candidate so parseByType tries another address; onError calls this for
		// a failed online play.
		this.resolu.index++;
		this.parseUrl(true);
	}

	public boolean isPrestop() {
		return prestop;
	}

	private void parseUrl(final boolean changeOther) {
		// Parsing runs on the single-thread executor, so parses run one at a time off the caller's
		// thread; resolveUrl then reaches the UI through the handler or runOnUiThread.
		this.executor.execute(() -> {
            if (changeOther) {
                urlAuther.parseByType(video, resolu, true);
            } else {
                urlAuther.parse(video, resolu, true);
            }
            resolveUrl();
        });
	}

	/**
	 * 处理解析得到的播放地址
	 */
	private void resolveUrl() {
		// Runs on the executor thread. While casting, a non-empty URL goes to DlnaManager and the
		// controller updates on the UI thread; otherwise an empty URL posts MSG_SHOW_ERROR and a
		// pfail event, and a real one is wrapped by the proxy cache and sent as MSG_PLAY_ONLINE.
		String videoUrl = this.resolu.playUrl == null ? "" : resolu.playUrl.url;
		LogUtils.print("------------online url: " + videoUrl);
        if (DlnaManager.isCasting && !TextUtils.isEmpty(videoUrl)) {
            DlnaManager.getInstance().castUrl = videoUrl;
            DlnaManager.getInstance().getHandler().removeCallbacksAndMessages(null);
            if (dlnaController!=null) {
                getActivity().runOnUiThread(() -> dlnaController.setVideo(video, resolu, videoController.getResolution(), false));
            }
            DlnaManager.getInstance().startCasting();
        } else {
            if (TextUtils.isEmpty(videoUrl)) {
                handler.removeMessages(MSG_SHOW_ERROR);
                handler.removeMessages(MSG_SUPER_TIP_SHOW);
                Message msg = new Message();
                msg.what = MSG_SHOW_ERROR;
                // obj is either resolu.message or a string resource id, the two types
                // showPlayError handles.
                msg.obj = resolu.message == null ? R.string.VideoView_error_text_unknown : resolu.message;
                handler.sendMessage(msg);
                Analytics.getAnaly().track("pfail", new String[]{"wid:" + this.video.wid, "type:" + this.getPlayType(),
                        "seq:" + this.video.sequenceId, "failstep:1", "info:" + "pup_fail"});
            } else {
                String url = ProxyCacheManager.getInstance().getProxyUrl(videoUrl, video.wid);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("online_url", url);
                msg.setData(data);
                msg.what = MSG_PLAY_ONLINE;
                handler.sendMessage(msg);
            }
        }
	}

	/**
	 * 注册屏幕消息
	 */
	private void registerReceivers() {
		// 注册屏幕广播监听
		this.screenReceiver = new ScreenReceiver();
		// Each attach creates fresh receivers on the activity, and onDetachedFromWindow
		// unregisters them; the screen receiver must exist first because MobileNetReceiver reads
		// its screenOn flag.
		this.activity.registerReceiver(this.screenReceiver, screenFilter);

		// 注册移动网络广播监听
		this.networkReceiver = new MobileNetReceiver();
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		this.activity.registerReceiver(networkReceiver, filter);
	}

	/**
	 * 取消注册的广播
	 */
	private void unregisterReceivers() {
		// 取消注册的系统广播
		if (this.screenReceiver != null) {
			// Null checks cover a detach that happens before any attach.
			this.activity.unregisterReceiver(this.screenReceiver);
		}
		if (this.networkReceiver != null) {
			this.activity.unregisterReceiver(this.networkReceiver);
		}
	}

	private void bindListeners() {
		// Runs for every new player view, so rebuilt players report to this view.
		this.screenButton.setOnClickListener(this);
		this.normalResoluText.setOnClickListener(this);
		this.playerView.setOnInfoListener(this);
		this.playerView.setOnBufferingListener(this);
		this.playerView.setOnPreparedListener(this);
		this.playerView.setOnCompletionListener(this);
		this.playerView.setOnErrorListener(this);
		this.playerView.setOnVisibilityListener(this);
	}

	/**
	 * 恢复播放
	 */
	public void onResumePlay() {
		// While casting, only the keep-screen-on flag is restored. Otherwise the player restarts
		// only if the screen is on and it is not playing: startTime turns into the pause length
		// (paused at 50000, resumed at 53000 gives 3000) and playback resumes at seekPoint.
		if (DlnaManager.isCasting) {//盒子播放
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {//播放器播放
			if (this.playPreView != null) {
				this.playPreView.resume();
			}
			if (screenReceiver != null && screenReceiver.screenOn
					&& !this.playerView.isPlayingVideo()) {
				if (!this.playerView.isPlayingVideo()) {
					this.startTime = System.currentTimeMillis() - startTime;
					seekTo(seekPoint);
					this.playerView.startPlayback();
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else if (this.inBackground) {
					this.seekTo(seekPoint);
					this.playerView.startPlayback();
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			// Remaining delay equals the full delay minus the time played before the pause.
			// Example: product time 30, prepared at 10000, paused at 22000 gives 30000 - 12000 =
			// 18000 ms; a result of 0 or less fires after 500 ms.
			if (pausedToyTime > 0 && recommendProduct != null) {
				long toyDelay = recommendProduct.time * 1000L
						- (pausedToyTime - pauseTime);
				handler.removeMessages(MSG_RECOMMEND);
				handler.sendEmptyMessageDelayed(MSG_RECOMMEND,
						toyDelay <= 0 ? 500 : toyDelay);
				pausedToyTime = 0;
			}

			if (pausedQuestionTime > 0 && question != null) {
				long questionDelay = question.showTime * 1000L
						- (pausedQuestionTime - pauseTime);
				handler.removeMessages(MSG_QUESTION);
				handler.sendEmptyMessageDelayed(MSG_QUESTION,
						questionDelay > 0 ? questionDelay : 500);
				pausedQuestionTime = 0;
			}
		}

		this.inBackground = false;
	}

	/**
	 * 暂停播放
	 */
	public void onPausePlay() {
		// When not casting, startTime takes the pause timestamp and the current position is kept
		// in both seekPoint and lastPosition for onResumePlay and history. The timers only record
		// a pause time if one was pending, so onResumePlay reschedules only those.
		if (!DlnaManager.isCasting) {//播放器播放
			if (this.playPreView != null) {
				this.playPreView.pause();
			}
			this.startTime = System.currentTimeMillis();
			this.seekPoint = this.lastPosition = this.playerView
					.getCurrentPosition();
			this.playerView.stopPlayback();
			if (handler.hasMessages(MSG_RECOMMEND)) {
				pausedToyTime = System.currentTimeMillis();
				handler.removeMessages(MSG_RECOMMEND);
			}
			if (handler.hasMessages(MSG_QUESTION)) {
				handler.removeMessages(MSG_QUESTION);
				pausedQuestionTime = System.currentTimeMillis();
			}
		}
		// The screen flag and inBackground change even while casting, so rendering and buffering
		// callbacks keep the player stopped.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.inBackground = true;
	}

	private float getCurAspectRatio() {
		// videoSize is "width*height" and the ratio is height over width, kept between 0.5625 and
		// 1.77. Example: "1280*720" gives 0.5625 and "720*1280" gives 1.777, capped to 1.77; a
		// size without '*' gives 0, and no size gives aspectRatio.
		float pect = 1.77f;
		if (this.video != null && !TextUtils.isEmpty(this.video.videoSize)) {
			String[] ws = this.video.videoSize.split("\\*");
			if (ws.length > 1) {
				pect = Float.parseFloat(ws[1]) / Float.parseFloat(ws[0]);
				if (pect > 1.77f) {
					pect = 1.77f;
				} else if (pect < 0.5625f) {
					pect = 0.5625f;
				}
			} else {
				pect = 0;
			}
		} else {
			pect = this.aspectRatio;
		}
		return pect;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// With auto-rotate on and a requested orientation other than 4, only MSG_AUTO_ROTATE is
		// scheduled and the method returns before reporting or calling super; a SessionException
		// falls through to the report.
		try {
			UserInfo user = Session.getInstance().getUserInfo();
			if (activity.getRequestedOrientation() != 4
					&& PrefUtils.getUserBoolean(user,
							"flag_pre_auto_rotate", true)) {
				handler.sendEmptyMessageDelayed(MSG_AUTO_ROTATE, 5000);
				return;
			}
		} catch (SessionException e) {
			LogUtils.printError(e);
		}

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// Wider than tall reports mode 0, otherwise mode 1.
		if ((dm.widthPixels > dm.heightPixels)) {
			reportScreenMode(0, false);
		} else {
			reportScreenMode(1, false);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		// The button only reports the opposite of playMode to analytics; playMode itself is not
		// changed here.
		if (v == screenButton) {// 全屏设置
			if (playMode == 1) {
				reportScreenMode(0, true);
			} else {
				reportScreenMode(1, true);
			}
		}
		if (v == normalResoluText) {
			this.toggleSuperTip();
		}
	}

	public void reportScreenMode(int playMode, boolean needChange) {
		// The parameter shadows the field, so the field is not assigned here; nothing is sent when
		// there is no video.
		if (this.video != null) {
			Analytics.getAnaly().track("pss", new String[]{"click:" + needChange, "type:" + getPlayType(),
					"wid:" + this.video.wid, "ctag:" + this.video.ctag,
					"mode:" + playMode});
		}
	}

	public void recordSeekPoint(long seekPoint) {
		// Stored before tracking so the pseek event carries the new point.
		this.seekPoint = seekPoint;
		if (this.video != null) {
			Analytics.getAnaly().track("pseek", new String[]{
							"wid:" + this.video.wid,
							"type:" + this.getPlayType(),
							"seq:" + this.video.sequenceId,
							"ctag:" + this.video.ctag, "point:" + this.seekPoint});
		}
	}

	private void toggleLoop() {
		// Only videos that allow looping can toggle; the next completion then restarts instead of
		// advancing.
		if (this.video != null && this.video.loop) {
			loopMode = !loopMode;
			this.setLoading(false);
			Analytics.getAnaly().track("pal", new String[]{"wid:" + video.wid, "type:" + getPlayType(),
							"ctag:" + video.ctag});
		}
	}

	/**
	 * The position is captured before startPlay rebuilds the player. The 0.5 speed is applied in
	 * onPrepared.
	 */
	private void toggleSlow() {
		// Only videos that allow slow play can toggle.
		if (this.video != null && this.video.slow) {
			slowMode = !slowMode;
			this.seekWhenPrepared = playerView.getCurrentPosition();
			playHelper.onPlayStarted(false, false);
			startPlay(slowMode);
			Analytics.getAnaly().track("pas", new String[]{"wid:" + video.wid, "type:" + getPlayType(), "ctag:" + video.ctag});
		}
	}

	private void toggleSuperTip() {
		// Clicking the hint on super resolution switches down and hides the hint; on other
		// resolutions it does nothing.
		if ("super".equals(this.videoController.getResolution())) {
			this.videoController.switchResolution(false);
			handler.sendEmptyMessage(MSG_SUPER_TIP_HIDE);
		}
	}
	
	@SuppressWarnings("unused")
	private void clearPending(){
	}

	public void saveHistoryRecord() {
		// Only updates an existing record, which saveHistory creates at startPlay; with no record
		// nothing is saved.
		HisVideo hv = DaoManager.getDao(HisVideoDao.class).load(video.wid);
		if(hv != null){
			// maxWatchDuration is kept in seconds and only grows for downloaded videos; for
			// example lastPosition 95000 raises a stored 60 to 95.
			if(ApkInstaller.isDownloaded(video.wid) && this.lastPosition / 1000 > hv.maxWatchDuration){
				hv.maxWatchDuration = this.lastPosition / 1000;
			}
			// A completed video stores -1, so the next playVideo gets -1 as its start; a zero
			// lastPosition leaves the previous msec.
			if (this.isUserPaused()) {
				hv.msec = -1;
			} else if (this.lastPosition != 0) {
				hv.msec = this.lastPosition;
			}
			hv.setUpdateTime(System.currentTimeMillis());

			WatchHistory watchHistory = new WatchHistory();
			watchHistory.save(hv);
		}
	}

	/**
	 * A non-loop call marks the video as ended, resets the progress, shows the end state and asks
	 * the activity for the next video.
	 */
	@Override
	public void onCompletion(MediaPlayerWrapper mp) {
		// Loop mode reports the finished pass and plays it again without asking the activity for
		// another video.
		if (this.loopMode) {
			this.restartPlay();
		} else {
			userPaused = true;
			playHelper.onPlayStarted(false, false);
			videoController.setSeekProgress(1000);
			videoController.onVideoComplete();
			videoBackground.setVisibility(View.VISIBLE);
			requestOrientation(0);
		}
	}

	/**
	 * Treated as the start of real playback. It stamps pauseTime, applies the speed, ends the
	 * prestop phase and, on the first start of a play (startTime 0), stores the start
	 * timestamp in playDuration for resetPlayState.
	 */
	@Override
	public void onPrepared(MediaPlayerWrapper mp) {
		// The stamp precedes the ad and timer logic that measures from it.
		pauseTime = System.currentTimeMillis();
		setLoadingState(false);
		mp.setSpeed(slowMode ? 0.5f : 1f);
		handler.removeMessages(MSG_SPEED_UPDATE);
		handler.removeMessages(MSG_SUPER_TIP_SHOW);
		// Controls already on screen are shown again with the panel once loading ends.
		if (this.playerView != null && this.playerView.isControlsVisible()) {
			videoController.showAlong(true);
		}

		if (resumeDialog != null && resumeDialog.isShowing()
				&& !activity.isFinishing()) {
			resumeDialog.dismiss();
		}

		if (switchDialog != null && switchDialog.isShowing()
				&& !activity.isFinishing()) {
			switchDialog.dismiss();
		}
		prestop = false;
		// Only the first prepare of a play stamps playDuration and sends stp; a prepare after a
		// pause sees a non-zero startTime and skips both.
		if (startTime == 0) {
			playDuration = (System.currentTimeMillis()); // 刚开始统计下播放时长
			Topic topic = video.getTopic();
			Analytics.getAnaly().track("stp", new String[]{"wid:" + video.wid, "type:" + getPlayType(),
					"tid:" + (topic == null ? "" : topic.cid), "refer:"
							+ playHelper.getCurrentUrl(),
					"dd:" + (ApkInstaller.isDownloaded(video.wid) ? "1" : "0"),
					"h:"
							+ (resolu.playUrl == null ? "" : ToastUtils
									.isHttpUrl(resolu.playUrl.url)), "ft:"
							+ resolu.resoluType, "ctag:" + video.ctag,
					"seq:" + video.sequenceId, "ru:" + videoController.getResolution()});
		}
		long duration = mp.getDuration();
		List<String> wids = this.historyWids;
		// A run of more than 2 playlist plays with a video over 15 s posts the ad message with
		// true after 10 s, and in that branch the hide and recommend timers are not started.
		// Otherwise a topic video over 15 s on a first play posts it with false, and the hide and
		// recommend timers always start.
		if (wids.size() > 2 && duration > 15 * 1000) {
			this.handler.sendMessageDelayed(this.handler.obtainMessage(
					MSG_SCHEDULE_AD, true), 10 * 1000); // 10s 弹出
		} else {
			if (video.getTopic() != null && duration > 15 * 1000 && firstPlay) {
				this.handler.sendMessageDelayed(this.handler.obtainMessage(
						MSG_SCHEDULE_AD, false), 10 * 1000); // 10s 弹出
			}
			this.scheduleHide();
			this.scheduleRecommend();
		}
	}

	private void showBannerAd() {
		// The banner needs the feature flag, a prepared player (pauseTime) and a loaded ad
		// (adShowTime) with banner content; the container is created and added to the activity
		// once, then updated on later calls.
		if (AppConfig.BAIDU_AD_ENABLED) {
			if (pauseTime > 0 && adShowTime > 0) {
				if (PlayAdHelper.hasBaiduBanner(playAdContent)) {
					String refer = activity.getRefer();
					String qdId = "";
					String topicId = "";
					if (video != null && StringUtils.isNotEmpty(video.wid)) {
						qdId = video.wid;
					}
					if (video != null) {
						Topic topic = video.getTopic();
						if (topic != null && StringUtils.isNotEmpty(topic.cid)) {
							topicId = topic.cid;
						}
					}
					if (baiduAd == null) {
						baiduAd = new PlayBaiduAdContain(activity,
								playAdContent, refer, qdId, topicId);
						baiduAd.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
						activity.addAdView(baiduAd);
					} else {
						baiduAd.setPlayAdContent(playAdContent, refer, qdId,
								topicId);
					}
					// Time already spent between prepare and ad arrival shortens the banner delay.
					// Example: delay 5000, prepared at 1000, ad at 3000 gives 3000; an ad that
					// arrived first leaves the delay as is. Both stamps then reset so the same
					// pair cannot show twice.
					long waitTime = adShowTime - pauseTime;
					if (waitTime > 0) {
						long dt = baiduAd.getBannerStartDelayed() - waitTime;
						if (dt > 0) {
							baiduAd.setBannerStartDelayed(dt);
						}
					}
					baiduAd.showBannerAd();
					pauseTime = 0;
					adShowTime = 0;
				}
			}
		}
	}

	public void scheduleHide() {
		// Restarts the 5 s countdown; the MSG_CHECK_HIDE handler decides whether the controls
		// actually hide.
		this.handler.removeMessages(MSG_CHECK_HIDE);
		this.handler.sendMessageDelayed(this.handler.obtainMessage(
				MSG_CHECK_HIDE, false), 5 * 1000);
	}

	@Override
	public void onBufferingUpdate(MediaPlayerWrapper mp, String msg) {
		// The player's buffering text is shown as given.
		loadRateText.setText(msg);
	}

	@Override
	public boolean onInfo(MediaPlayerWrapper mp, int what, int extra) {
		// While casting, any info event stops local playback. Every branch returns true.
		if (DlnaManager.isCasting) {
			this.stopPlayback(false);
		} else {
			switch (what) {
			case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				// Rendering can begin after the app went to the background, so the player is
				// stopped again.
				if (playerView != null && this.isInBackground()) {
					playerView.stopPlayback();
				}
				Analytics.getAnaly().track("plirs", new String[]{"wid:" + video.wid, "seq:" + video.sequenceId,
								"type:" + getPlayType(), "dd:"+(ApkInstaller.isDownloaded(video.wid)?1:0)});
				break;
			// Code 701 shows the loading state and keeps the current position in seekPoint when
			// none is set, so the 702 report has a point to send.
			case 701:
				loadingStartTime = System.currentTimeMillis();
				setLoadingState(true);
				this.loadRateText.setText("");
				if (seekPoint == 0) {
					seekPoint = playerView.getCurrentPosition();
				}
				if ("super".equals(this.videoController.getResolution())
						&& !handler.hasMessages(MSG_SUPER_TIP_SHOW)) {
					handler.sendEmptyMessageDelayed(MSG_SUPER_TIP_SHOW,
							5 * 1000);
				}
				break;
			// Code 702 resumes or stays stopped depending on background state; with a seek point
			// it reports the buffering time, e.g. 701 at 10000 and 702 at 11500 gives tm 1500,
			// then clears the point.
			case 702:
				if(isInBackground()){
					playerView.stopPlayback();
				}else{
					playerView.startPlayback();
				}
				setLoadingState(false);
				this.loadRateText.setText("");
				handler.removeMessages(MSG_SUPER_TIP_SHOW);
				if (seekPoint > 0) {
					Analytics.getAnaly().track("pli", new String[]{"ctag:" + video.ctag, "seq:"
									+ video.sequenceId, "point:" + seekPoint,
									"wid:" + video.wid, "tm:"
											+ (System.currentTimeMillis() - loadingStartTime),
									"ft:" + resolu.resoluType, "what:" + what, 
									"extra:" + extra,
									"type:" + getPlayType(), 
									"h:"+(resolu.playUrl==null?"":ToastUtils.isHttpUrl(resolu.playUrl.url))});
					seekPoint = 0;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	public void showPlayError(final Object obj, final boolean network) {
		// Nothing is shown while the player is playing. A later error reuses the dialog built
		// first, keeping its first title; a title other than String or Integer leaves the new
		// dialog untitled.
		if (!playerView.isPlayingVideo()) {
			if (resumeDialog != null) {
				if (!resumeDialog.isShowing() && !activity.isFinishing()) {
					try {
						resumeDialog.show();
					} catch (Exception e) {
						ToastUtils.showText("播放出错了!请退出当前界面再重新进入.");
						LogUtils.printError(e);
					}
				}
			} else {
				CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);

				if (obj instanceof String) {
					builder.setTitle((String) obj);
				} else if (obj instanceof Integer) {
					builder.setTitleRes((Integer) obj);
				}

				// Retry clears playFailed and runs the whole startPlay again; network only decides
				// whether the pes event is sent.
				builder.setRightButton("再试试", (dialog, which) -> {
                    if (network) {
                        Analytics.getAnaly().track("pes", new String[]{"wid:" + video.wid, "type:" + getPlayType(),
                                "seq:" + video.sequenceId, "ctag:" + video.ctag, "try:1"});
                    }
                    playFailed = false;
                    startPlay(false);
                });
				builder.setLeftButton("看别的", (dialog, which) -> {
                    if (network) {
                        Analytics.getAnaly().track("pes", new String[]{"wid:" + video.wid, "type:" + getPlayType(),
                                "seq:" + video.sequenceId, "ctag:" + video.ctag, "try:0"});
                    }
                    playHelper.onPlayStarted(true, false);
                });
				if (!activity.isFinishing()) {
					resumeDialog = builder.create();
					resumeDialog.show();
				}
			}
		}
	}

	private void showSwitchDialog() {
		// Offered when a downloaded video fails on mobile data; it cannot be dismissed by back or
		// outside touch, so the user must pick play online or give up.
		if (this.switchDialog != null) {
			if (!switchDialog.isShowing() && !activity.isFinishing()) {
				switchDialog.show();
			}
		} else {
			CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);

			builder.setCancelable(false);
			builder.setCanceledOnTouchOutside(false);
			builder.setTitle("播放本地视频失败,是否播放在线视频?(播放将消耗流量,产生费用)");
			builder.setRightButton("播放", (dialog, which) -> {
                Analytics.getAnaly().track("btncli", new String[]{"type:chplayer"});
                playFailed = false;
                playOnline();
            });
			builder.setLeftButton("放弃", (dialog, which) -> {
                Analytics.getAnaly().track("btncli", new String[]{"type:giveup"});
                playHelper.onPlayStarted(true, false);
            });
			if (!activity.isFinishing()) {
				switchDialog = builder.create();
				switchDialog.show();
			}
		}
	}

	/**
	 * A downloaded video is retried online (asking first on mobile data). Otherwise the next
	 * resolution index is parsed. Without a network the play is flushed and an error is shown.
	 */
	@Override
	public boolean onError(MediaPlayerWrapper mp, int what, int extra) {
		// The error is always tracked with the prestop state and resolution index, and true is
		// returned so the player treats it as handled.
		Analytics.getAnaly().track("pvf", new String[]{"prestp:" + prestop, "type:" + getPlayType(),
						"what:" + what, "extra:" + extra, "ft:"
								+ resolu.resoluType, "index:" + resolu.index,
						"wid:" + video.wid, "ctag:" + video.ctag, "seq:"
								+ video.sequenceId, "h:"
								+ (resolu.playUrl == null ? "" : ToastUtils
										.isHttpUrl(resolu.playUrl.url))});

		if (NetworkUtils.isNetworkAvailable(activity)) {
			if (ApkInstaller.isDownloaded(video.wid)) {
				// The read-speed check runs before the fallback; on Wi-Fi the downloaded video
				// switches straight to online playback, while mobile data asks first.
				checkCacheReadSpeed();
				if (NetworkUtils.isWifi()) {
					playOnline();
				} else {// 如果是移动网络
					showSwitchDialog();
				}
			} else {
				retryNextIndex();
			}
		} else {
			resetPlayState();
			playerView.pausePlayback();
			this.handler.sendMessage(this.handler.obtainMessage(MSG_SHOW_ERROR,
					R.string.VideoView_error_text_unknown));
		}
		return true;
	}

	// 每天测一次本地视频文件的读取速度
	private void checkCacheReadSpeed() {
		// The check runs at most once a day, keyed by the date string; the saved date is only
		// written after a timed read, so a failed attempt runs again on the next error.
		String today = DateUtils.format(System.currentTimeMillis(),"yyyy-MM-dd");
		String lastCheck = PrefUtils.getString("flag_check_read_time", "");
		if (!today.equals(lastCheck)) {
			new Thread(() -> {
                FileInputStream fis = null;
                try {
                	File localFile  = ApkInstaller.getLocalFile(video.wid);
                    if (localFile==null) {
                        return;
                    }
					fis = new FileInputStream(localFile);
					ImageLoader.getInstance().clearMemoryCache();
					// Reads up to 20 MB in 1 KB chunks after clearing the image memory cache.
					// Example: 20 MB read in 2000 ms gives 20 / 2 = 10, reported as "10M/s" with
					// the file size in MB.
					long byteSize = Math.min(localFile.length(), 20 * 1024 * 1024L);
					long startTime = System.currentTimeMillis();
					long totalReadLen = 0L;
					byte[] buf = new byte[1024];
					while (true) {
						int readLen = fis.read(buf);
						if(readLen==-1){
							totalReadLen = byteSize;
							break;
						}
						totalReadLen+=readLen;
						if(totalReadLen>=byteSize){
							startTime = System.currentTimeMillis() - startTime;
							break;
						}
					}
					if(startTime!=0){
						DecimalFormat df = new DecimalFormat("#.##");
						String sp = df.format(totalReadLen/1024/1024f/ (startTime/1000f))+"M/s";
						PrefUtils.putString("flag_check_read_time", today);
						Analytics.getAnaly().track("rdsp", new String[]{"vsize:"+df.format(localFile.length()/1024/1024f)+"M","sp:"+sp});
					}
				} catch (Exception e) {
					LogUtils.printError(e);
				} finally {
                    try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
						LogUtils.printError(e);
					}
                }
            }).start();
		}
	}

	class ScreenReceiver extends BroadcastReceiver {

		/**
		 * Starts true so resume works before any broadcast arrives; onResumePlay and
		 * MobileNetReceiver read it.
		 */
		private boolean screenOn = true;

		private ScreenReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen off stops the player directly; screen on only sets the flag, and onResumePlay
			// restarts playback.
			if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
				screenOn = false;
				PlayView.this.playerView.stopPlayback();
			} else if ("android.intent.action.SCREEN_ON".equals(intent
					.getAction())) {
				screenOn = true;
			}
		}
	}

	public class MobileNetReceiver extends BroadcastReceiver {

		private MobileNetReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires on every connectivity change but acts only when the screen is on, the network
			// is connected but not Wi-Fi, the player is playing and the video is not downloaded.
			if (PlayView.this.screenReceiver.screenOn
					&& !NetworkUtils.isWifi()
					&& PlayView.this.playerView.isPlayingVideo()
					&& NetworkUtils.isNetworkAvailable(context)
					&& !ApkInstaller.isDownloaded(video.wid)) {
				// Mirrors onPausePlay: startTime holds the stop timestamp and lastPosition the
				// position, so continuing turns startTime into the pause length and seeks back.
				PlayView.this.startTime = (System.currentTimeMillis());
				PlayView.this.lastPosition = PlayView.this.playerView
						.getCurrentPosition();
				PlayView.this.playerView.stopPlayback();
				if (mobileDialog != null) {
					if (!mobileDialog.isShowing()
							&& !activity.isFinishing()) {
						mobileDialog.show();
					}
				} else {
					CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
					builder.setTitle(PlayView.this.activity
							.getString(R.string.mobile_net_tip));
					builder.setCancelable(true);
					builder.setLeftButton("继续播放", (dialog, which) -> {
                        PlayView.this.startTime = (System
                                .currentTimeMillis() - PlayView.this.startTime);
                        PlayView.this.seekTo(PlayView.this.lastPosition);
                        PlayView.this.playerView.startPlayback();
                    });
					builder.setRightButton("停止播放", (dialog, which) -> playHelper
                            .onPlayStarted(true, false));
					if (!activity.isFinishing()) {
						mobileDialog = builder.create();
						mobileDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Holds the activity, not the view, and looks the PlayView up through activity.playerHelper on
	 * each message. Messages are dropped once the activity is gone, finishing, or has no player
	 * helper.
	 */
	public static class PlayHandler extends WeakOwnerHandler<PlayActivity> {

		/**
		 * Created in initView with the activity as owner.
		 */
		private PlayHandler(PlayActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayActivity activity = this.getOwner();

			if (activity == null || activity.playerHelper == null
					|| activity.isFinishing()) {
				return;
			}

			PlayView mediaViewer = activity.playerHelper.getPlayView();
			if (mediaViewer == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SHOW_ERROR:
				// String or Integer errors from resolveUrl and preparePlay; the rate ticker stops
				// and its text clears so it does not run behind the dialog.
				mediaViewer.showPlayError(msg.obj, false);
				this.removeMessages(MSG_SPEED_UPDATE);
				mediaViewer.loadRateText.setText("");
				break;
			case MSG_PLAY_ONLINE:
				// Clearing pauseTime makes showBannerAd wait for the next onPrepared stamp; the
				// logo follows resolu.hasSelfMark.
				mediaViewer.pauseTime = 0;
				mediaViewer
						.playUrl(msg.getData().getString("online_url"));
				if (mediaViewer.playerView != null) {
					mediaViewer
							.playerView
							.setLogoVisible(mediaViewer.resolu != null ? mediaViewer.resolu.hasSelfMark
									: false);
				}
				break;
			case MSG_AUTO_ROTATE:
				// Only clears any further pending copies of this message.
				removeMessages(MSG_AUTO_ROTATE);
				break;
			case MSG_SUPER_TIP_SHOW:
				// The hint appears only if the video is still not playing on super resolution
				// after the delay, and hides itself 3 s later.
				if (!mediaViewer.playerView.isPlayingVideo()
						&& "super".equals(mediaViewer.videoController
										.getResolution())) {
					mediaViewer.normalResoluText.setVisibility(View.VISIBLE);
					this.sendEmptyMessageDelayed(MSG_SUPER_TIP_HIDE,
							3 * 1000);
				}
				break;
			case MSG_SUPER_TIP_HIDE:
				if (mediaViewer.normalResoluText.getVisibility() == View.VISIBLE) {
					mediaViewer.normalResoluText.setVisibility(View.GONE);
				}
				break;
			case MSG_SPEED_UPDATE:
				// Repeats every second until playback starts, showing a random value from 0 to 9
				// followed by "k/s".
				if (mediaViewer.playerView.isPlayingVideo()) {
					removeMessages(MSG_SPEED_UPDATE);
				} else {
					mediaViewer.loadRateText.setText(new Random().nextInt(10)+ "k/s");
					this.sendEmptyMessageDelayed(MSG_SPEED_UPDATE, 1000);
				}
				break;
			case MSG_SCHEDULE_AD:
				// The ad message only posts MSG_AD_DELAY 5 s later; its obj is not read here.
				this.sendEmptyMessageDelayed(MSG_AD_DELAY, 5 * 1000);
				break;
			case MSG_NET_ERROR:
				mediaViewer.showPlayError(msg.obj, true);
				this.removeMessages(MSG_SPEED_UPDATE);
				mediaViewer.loadRateText.setText("");
				break;
			case MSG_CHECK_HIDE:
				// Controls hide only when they are visible, nothing is being cast and no settings,
				// download or control panel is open.
				if (mediaViewer.playerView != null
						&& mediaViewer.playerView.isControlsVisible()
						&& ! DlnaManager.isCasting
						&& (activity.getSettingView() == null || !activity
								.getSettingView().isShowing())
						&& (activity.getDownloadView() == null || !activity
								.getDownloadView().isShowing())
						&& (mediaViewer.videoController == null || !mediaViewer.videoController
								.isPanelVisible())) {// 如果大部分控件不显示了，那么控制控制条
					// If the DLNA dialog is up, hiding waits until it is dismissed and then
					// restarts the 5 s countdown.
					if (DlnaManager.getInstance().getDialog()!=null && DlnaManager.getInstance().getDialog().isShowing()) {
						DlnaManager.getInstance().getDialog().setOnDismissListener(dialog ->
                                mediaViewer.scheduleHide());
						break;
					}
					// The hide takes effect only while playing, through fullscreenPending and
					// setAlongShow(false).
					if (mediaViewer.playerView != null && mediaViewer.playerView.isPlayingVideo()) {
						mediaViewer.playerView.fullscreenPending = true;
						mediaViewer.playerView.setAlongShow(false);
					}
				}
				break;
			case MSG_RECOMMEND:
				// The recommendation speech is skipped while another speech runs or the app is in
				// the background.
				if (mediaViewer.recommendProduct != null
						&& mediaViewer.relativeView != null
						&& !mediaViewer.relativeView.isSpeechShowing()
						&& !mediaViewer.isInBackground()) {
					mediaViewer.relativeView
							.startSpeech(3);
				}
				break;
			case MSG_QUESTION:
				activity.showQuestion(mediaViewer.question);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onShow() {
		// The relative view is hidden while the player controls are shown and returns when they
		// hide.
		this.relativeView.setVisibility(View.GONE);
	}

	@Override
	public void onHide() {
		this.relativeView.show();
	}

	@Override
	public void onQuit(int position) {
        // Leaving the cast: disconnect, drop the controller and its views, then resume locally at
        // the cast position, given in seconds; 42 becomes 42000 ms and startPlay uses it.
        DlnaManager.getInstance().disconnect();
        if (dlnaController!=null) {
            dlnaController = null;
        }
		if (this.dlnaContainer !=null && this.dlnaContainer.getChildCount()>0) {
			this.dlnaContainer.removeAllViews();
		}
        setSeekPosition(position * 1000);
		this.startPlay(false);
	}

	@Override
	public void onPlay() {
        // Play and pause only forward to the cast session.
        DlnaManager.getInstance().resumeCasting();
	}

	@Override
	public void onPause() {
        DlnaManager.getInstance().pauseCasting();
	}

	@Override
	public void onRetry(boolean casting) {
	    // Only a retry made while casting stops the cast; otherwise nothing happens.
	    if (casting) {
            DlnaManager.getInstance().stopCasting();
        }
	}

	@Override
	public void onChangeDevice() {
        // Reconnects with the current resolved URL and rebuilds the cast panel once connected.
        DlnaManager.getInstance().connect(activity,getCurrentVideoUrl(),() ->
            setupDlna()
        );
	}

	@Override
	public void onSeek(int position) {
		// A seek during casting ends the cast and resumes local playback at that position.
		this.onQuit(position);
	}

	@Override
	public void onConnected() {
        // A newly connected cast device stops local playback, which also reports it through
        // resetPlayState.
        stopPlayback(false);
	}

	@Override
	public void onPlayFinished() {
		// Same loop and advance logic as onCompletion, without the local end-of-video panel
		// updates.
		if (this.loopMode) {
			this.restartPlay();
		} else {
			userPaused = true;
			playHelper.onPlayStarted(false, false);
			requestOrientation(0);
		}
	}

	public void setupDlna(){
        // A fresh controller replaces any earlier one each call and receives the current video,
        // resolution and panel resolution.
        if (dlnaContainer == null) {
            return;
        }
		dlnaContainer.removeAllViews();
        if (dlnaController!=null) {
            dlnaController = null;
        }
	    dlnaController = new DlnaController(activity);
        dlnaController.setDlnaPlayListener(this);
        dlnaController.setVideo(video, resolu, videoController.getResolution(), true);
		// The container's existing layout params are reused, with margins of 15 dp left and 60 dp
		// top. Example at density 2 on a 1920x1080 screen: height 1080 - 150 = 930 px and width
		// 1920 - 380 = 1540 px.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dlnaContainer.getLayoutParams();
		params.setMargins(AppBootstrap.dpToPx(WaquApplication.getInstance(), 15.0F),AppBootstrap.dpToPx(WaquApplication.getInstance(), 60.0F), 0, 0);
		int height = AppBootstrap.getScreenHeight(WaquApplication.getInstance()) - AppBootstrap.dpToPx(WaquApplication.getInstance(), 75.0F);
		int width = AppBootstrap.getScreenWidth(WaquApplication.getInstance()) - AppBootstrap.dpToPx(WaquApplication.getInstance(), 190.0F);
		params.height = height;
		params.width = width;
		dlnaContainer.setLayoutParams(params);
		dlnaContainer.addView(dlnaController);
        DlnaManager.getInstance().showCastView();
    }
}
