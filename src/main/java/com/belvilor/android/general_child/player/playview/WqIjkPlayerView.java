/*
 * Video player view built on the ijk player. Each constructor inflates a layout holding a video
 * view, a media controller and a background image, links the controller to the video view and
 * loads the native libraries. It then sizes the view as an inset window and registers the view as
 * listener on both. Playback calls go straight to the video view, while player callbacks are
 * wrapped in a MediaPlayerWrapper and forwarded to the listeners stored by the base class, and
 * controller callbacks go to the control listeners. Setting fullscreenPending and then a
 * controller show or hide event switches the view between an inset window and a full-screen
 * layout, chosen by the controller's visibility.
 */
package com.belvilor.android.general_child.player.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.extendviews.ExtendIjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

import unnamed.AppBootstrap;
import unnamed.LogUtils;
import unnamed.MediaPlayerWrapper;
import unnamed.PrefUtils;
import unnamed.StringUtils;

/**
 * 基于Ijk的视频播放器。
 */
public class WqIjkPlayerView extends BaseWqPlayerView implements tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener ,tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener,
        MediaController.OnHiddenListener,
        MediaController.OnPauseStartClickListener,
        MediaController.OnSeekChangeListener,
        MediaController.OnShownListener{

    private MediaController mediaController;
    private ExtendIjkVideoView videoView;
    /**
     * Pending start position in milliseconds, where 0 means none. setDataSource or setBackupUrl
     * consumes it and resets it, so it applies to one source only.
     */
    private long seekWhenPrepared;
    /**
     * Starts true to match the inset layout that setupLayout sets; only the full-screen branch of
     * refreshLayoutAfterFullscreen makes it false.
     */
    private boolean controlsVisible = true;
    /**
     * Null until setPlayView is called; every use is null-checked.
     */
    private PlayView playView;
    private RelativeLayout ijkContainer;
    private ImageView playBg;

    /**
     * The three constructors run the same steps, and the order matters: findViewById needs the
     * inflated layout, initLogoView needs iv_play_logo in it, and setupLayout and bindListeners
     * use mediaController.
     */
    public WqIjkPlayerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_wq_ijk_play_view, this);
        ijkContainer = (RelativeLayout) findViewById(R.id.rl_ijkview);
        videoView = (ExtendIjkVideoView) findViewById(R.id.video_view_ijk);
        playBg = (ImageView) findViewById(R.id.iv_video_play_bg);
        mediaController = (MediaController) findViewById(R.id.ijk_video_controller);
        videoView.setMediaController(mediaController);
        initLogoView();

        // Native libraries are loaded before the first native call, native_profileBegin; the
        // profiling begun here ends in resetPlayer.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // At this point sizeListener and playView are still null because their setters cannot have
        // run yet, so setupLayout only sizes the view and shows the bottom bar and background.
        setupLayout();
        bindListeners();
    }

    public WqIjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_wq_ijk_play_view, this);
        ijkContainer = (RelativeLayout) findViewById(R.id.rl_ijkview);
        videoView = (ExtendIjkVideoView) findViewById(R.id.video_view_ijk);
        playBg = (ImageView) findViewById(R.id.iv_video_play_bg);
        mediaController = (MediaController) findViewById(R.id.ijk_video_controller);
        videoView.setMediaController(mediaController);
        initLogoView();

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        setupLayout();
        bindListeners();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WqIjkPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_wq_ijk_play_view, this);
        ijkContainer = (RelativeLayout) findViewById(R.id.rl_ijkview);
        videoView = (ExtendIjkVideoView) findViewById(R.id.video_view_ijk);
        playBg = (ImageView) findViewById(R.id.iv_video_play_bg);
        mediaController = (MediaController) findViewById(R.id.ijk_video_controller);
        videoView.setMediaController(mediaController);
        initLogoView();

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        setupLayout();
        bindListeners();
    }

    /**
     * The view registers itself for every player and controller callback. The handlers below
     * forward each event to whatever listener is set when the event arrives, so listeners may be
     * set before or after this call.
     */
    private void bindListeners() {
        videoView.setOnInfoListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnBufferingUpdateListener(this);
        mediaController.setOnShownListener(this);
        mediaController.setOnHiddenListener(this);
        mediaController.setOnSeekChangeListener(this);
        mediaController.setOnPauseStartClickListener(this);
    }

    // 播放器的配置
    public void setPlayView(PlayView playView) {
        this.playView = playView;
    }


    /**
     * Applies only when both values are non-zero: size becomes the width and videoId the height of
     * both the container and the video view, and a zero in either leaves both unchanged.
     */
    @Override
    public void setVideoSize(int size, int videoId, int rlNaviWidth) {
        super.setVideoSize(size, videoId, rlNaviWidth);
        if (size != 0 && videoId != 0) {
            ijkContainer.getLayoutParams().width = size;
            ijkContainer.getLayoutParams().height = videoId;
            videoView.getLayoutParams().width = size;
            videoView.getLayoutParams().height = videoId;
        }
    }

    /**
     * Unlike setVideoSize there is no zero check; this view and the controller get the same width
     * and height. getLayoutParams is non-null here because setupLayout assigned params in the
     * constructor.
     */
    @Override
    public void setBackgroundSize(int size, int videoId) {
        getLayoutParams().width = size;
        getLayoutParams().height = videoId;
        mediaController.getLayoutParams().width = size;
        mediaController.getLayoutParams().height = videoId;
    }

    @Override
    public String getPlayType() {
        return "ijkplay";
    }

    @Override
    public void hideVideoView() {
        if (videoView!=null) {
            videoView.setVisibility(GONE);
        }
    }

    @Override
    public void showVideoView() {
        if (videoView!=null) {
            videoView.setVisibility(VISIBLE);
        }
    }

    // 多媒体播放接口的功能实现
    @Override
    public boolean isPlayingVideo() {
        return videoView.isPlaying();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void setSeekWhenPrepared(long msec) {
        seekWhenPrepared = msec;
    }

    @Override
    public void seekTo(long msec) {
        videoView.seekTo(msec);
    }

    @Override
    public void startPlayback() {
        videoView.start();
    }

    @Override
    public void pausePlayback() {
        videoView.stopPlayback();
    }

    @Override
    public void releasePlayer() {
        videoView.stopPlayback();
    }

    @Override
    public void stopPlayback() {
        videoView.pause();
    }

    /**
     * Reports playable once the video view's buffer percentage is anything but 0, so a source that
     * has buffered nothing counts as not playable.
     */
    @Override
    public boolean isPlayable() {
        return videoView.getBufferPercentage() != 0;
    }

    /**
     * A path that StringUtils.isNotEmpty rejects is ignored, which leaves both the current source
     * and any pending seek as they are. Otherwise a pending seek is issued right after the path is
     * set and then cleared.
     */
    @Override
    public void setDataSource(String path) {
        if (StringUtils.isNotEmpty(path)) {
            videoView.setVideoPath(path);
            if (seekWhenPrepared != 0) {
                videoView.seekTo(seekWhenPrepared);
                seekWhenPrepared = 0;
            }
        }
    }

    /**
     * Reads the probe size from preferences, with 51200 as the default; a stored 0 skips
     * setProbesize. Unlike setDataSource, the path is set without an emptiness check, and the same
     * one-time pending seek follows.
     */
    @Override
    public void setBackupUrl(String backup) {
        long probesize = PrefUtils.getLong("sp_play_probesize", 51200L);
        if (probesize != 0) {
            videoView.setProbesize(probesize);
        }
        videoView.setVideoPath(backup);
        if (seekWhenPrepared != 0) {
            videoView.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
    }

    @Override
    public void resetPlayer() {
        // Ends the native profiling started in each constructor.
        IjkMediaPlayer.native_profileEnd();
    }

    /**
     * The player behind mediaPlayerWrapper, compared by reference in ensureMediaPlayerWrapper.
     */
    private IMediaPlayer wrappedPlayer;

    /**
     * The wrapper is reused while callbacks come from the same player and is rebuilt when a
     * callback comes from another IMediaPlayer instance.
     */
    private void ensureMediaPlayerWrapper(IMediaPlayer player) {
        if (mediaPlayerWrapper == null || wrappedPlayer != player) {
            mediaPlayerWrapper = new MediaPlayerWrapper(player);
            wrappedPlayer = player;
        }
    }

    /**
     * The wrapper is refreshed only when a listener exists. With no listener, false is returned,
     * reporting the info event as not handled.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        boolean result = false;
        if (infoListener != null) {
            ensureMediaPlayerWrapper(iMediaPlayer);
            result = infoListener.onInfo(mediaPlayerWrapper, what, extra);
        }
        return result;
    }

    /**
     * The percentage argument is dropped: the listener receives the wrapper and a fixed loading
     * label instead.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        if (bufferingListener != null) {
            ensureMediaPlayerWrapper(iMediaPlayer);
            bufferingListener.onBufferingUpdate(mediaPlayerWrapper, "加载...");
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (preparedListener != null) {
            ensureMediaPlayerWrapper(iMediaPlayer);
            preparedListener.onPrepared(mediaPlayerWrapper);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (completionListener != null) {
            ensureMediaPlayerWrapper(iMediaPlayer);
            completionListener.onCompletion(mediaPlayerWrapper);
        }
    }

    /**
     * Same pattern as onInfo: the listener's answer is returned to the player, and false is
     * returned when no listener is set.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        boolean result = false;
        if (errorListener != null) {
            ensureMediaPlayerWrapper(iMediaPlayer);
            result = errorListener.onError(mediaPlayerWrapper, what, extra);
        }
        return result;
    }

    // 控制条接口的功能实现
    @Override
    public void setFileName(String name) {
        if (mediaController != null) {
            mediaController.setFileName(name);
        }
    }

    @Override
    public void showLoading() {
        if (mediaController != null) {
            mediaController.show();
        }
    }

    @Override
    public void hideControls() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    @Override
    public void setAlongShow(boolean alone) {
        if (mediaController != null) {
            mediaController.setAlongShow(alone);
        }
    }

    /**
     * Answers from isAlongShow rather than from the controller's visibility, and returns false
     * when there is no controller.
     */
    @Override
    public boolean isShowing() {
        return (mediaController != null) ? mediaController.isAlongShow() : false;
    }

    @Override
    public SeekBar getSeekBar() {
        return mediaController.getSeekBar();
    }

    @Override
    public ImageButton getPauseButton() {
        return mediaController.getPauseButton();
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }
    // 播放器窗口管理

    /**
     * 设置播放窗口的大小。
     */
    private void setupLayout() {
        //布局的高等于屏幕的高度-75;宽为屏幕的宽度 -190.
        int height = AppBootstrap.getScreenHeight(WaquApplication.getInstance()) - AppBootstrap.dip2px(WaquApplication.getInstance(), 75);
        // Example: on a 1280×720 screen where dip2px returns its input, width = 1280 - 190 = 1090
        // and height = 720 - 75 = 645, and the margins place the window 15 from the left and 60
        // from the top.
        int width = AppBootstrap.getScreenWidth(WaquApplication.getInstance()) - AppBootstrap.dip2px(WaquApplication.getInstance(), 190);
        // refreshLayoutAfterFullscreen casts getLayoutParams to FrameLayout.LayoutParams, so those
        // casts require the params set here to stay of this type.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                width, height);
        lp.setMargins(AppBootstrap.dip2px(WaquApplication.getInstance(), 15), AppBootstrap.dip2px(WaquApplication.getInstance(), 60), 0, 0);
        setLayoutParams(lp);
        LogUtils.log("------------width1111 = " + ((FrameLayout.LayoutParams) getLayoutParams()).width
                + ",height = " + ((FrameLayout.LayoutParams) getLayoutParams()).height);
        findViewById(R.id.rl_mediacontroller_bottom).setVisibility(View.VISIBLE);

        if (sizeListener != null) {
            sizeListener.onHide();
        }
        if (playView != null) {
            playView.setVideoRlayoutBackGround(getResources().getColor(R.color.main_bg));
        }
        // The background image gets the same size as the window so that it fills it.
        if (playBg != null) {
            playBg.getLayoutParams().height = height;
            playBg.getLayoutParams().width = width;
            playBg.setVisibility(View.VISIBLE);
        }
        mediaController.setAlongShow(true);
    }
    /**
     * 重新布局播放器窗口，以匹配当前全屏状态。
     */
    private void refreshLayoutAfterFullscreen() {
        //控制器不可见时切换为全屏布局，否则恢复为小窗布局。
        if (fullscreenPending && (playView == null || playView.dlnaContainer == null || playView.dlnaContainer.getChildCount() <= 0)) {
            // Runs only while fullscreenPending is set and the DLNA container in playView is
            // absent or empty. Clearing the flag first means one show or hide event triggers at
            // most one relayout per request.
            fullscreenPending = false;
            if (mediaController.getVisibility() != View.VISIBLE) {
                // Full-screen branch: the insets subtracted by setupLayout are added back and the
                // margins removed, so in that example 1090 + 190 = 1280 and 645 + 75 = 720.
                // Because it adds to the current size, the result is the full screen only when the
                // view starts from the inset size.
                controlsVisible = false;
                ((FrameLayout.LayoutParams) this.getLayoutParams()).setMargins(0, 0, 0, 0);
                ((FrameLayout.LayoutParams) this.getLayoutParams()).height = ((FrameLayout.LayoutParams) this.getLayoutParams()).height + AppBootstrap.dip2px(WaquApplication.getInstance(), 75);
                ((FrameLayout.LayoutParams) this.getLayoutParams()).width = ((FrameLayout.LayoutParams) this.getLayoutParams()).width + AppBootstrap.dip2px(WaquApplication.getInstance(), 190);
                LogUtils.log("------------width = " + ((FrameLayout.LayoutParams) getLayoutParams()).width
                        + ",height = " + ((FrameLayout.LayoutParams) getLayoutParams()).height);
                //视屏控制条消失。
                findViewById(R.id.rl_mediacontroller_bottom).setVisibility(View.GONE);
                // sizeListener gets onShow on entering full screen, and onHide in the inset branch
                // below and in setupLayout.
                if (sizeListener != null) {
                    sizeListener.onShow();
                }
                if (playView != null) {
                    playView.setVideoRlayoutBackGround(getResources().getColor(R.color.black));
                }
                if (playBg != null) {
                    playBg.setVisibility(View.GONE);
                }
            }else{
                //非全屏幕的布局：显示播放器控制条。
                controlsVisible = true;
                ((FrameLayout.LayoutParams) getLayoutParams()).setMargins(AppBootstrap.dip2px(WaquApplication.getInstance(), 15), AppBootstrap.dip2px(WaquApplication.getInstance(), 60), 0, 0);
                // The inset size is recomputed from the screen rather than subtracted from the
                // current params, so it comes out the same whatever size the view had before.
                int height = AppBootstrap.getScreenHeight(WaquApplication.getInstance()) - AppBootstrap.dip2px(WaquApplication.getInstance(), 75);
                int width = AppBootstrap.getScreenWidth(WaquApplication.getInstance()) - AppBootstrap.dip2px(WaquApplication.getInstance(), 190);
               ((FrameLayout.LayoutParams) getLayoutParams()).height = height;
                ((FrameLayout.LayoutParams) getLayoutParams()).width = width;
                LogUtils.log("------------width1111 = " + ((FrameLayout.LayoutParams) getLayoutParams()).width
                        + ",height = " + ((FrameLayout.LayoutParams) getLayoutParams()).height);
                //显示播放器下方的控制条。
                findViewById(R.id.rl_mediacontroller_bottom).setVisibility(View.VISIBLE);
                if (sizeListener != null) {
                    sizeListener.onHide();
                }
                if (playView != null) {
                    playView.setVideoRlayoutBackGround(getResources().getColor(R.color.main_bg));
                }
                if (playBg != null) {
                    playBg.getLayoutParams().height = height;
                    playBg.getLayoutParams().width = width;
                    playBg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // MediaController 回调
    @Override
    public void onShown() {
        // Acts only when fullscreenPending is set and a shown listener exists: the listener is
        // told first, then the layout is refreshed. With no listener, the flag stays set and no
        // relayout happens.
        if (fullscreenPending && shownListener != null) {
            shownListener.onShown();
            refreshLayoutAfterFullscreen();
        }
    }

    @Override
    public void onHidden() {
        // Same rule as onShown, using the hidden listener.
        if (fullscreenPending && hiddenListener != null) {
            hiddenListener.onHidden();
            refreshLayoutAfterFullscreen();
        }
    }

    @Override
    public void onPauseStartClick() {
        if (pauseStartListener != null) {
            pauseStartListener.onPauseClick();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seek bar events go to the one listener set by setOnSeekListener; without it they are
        // dropped.
        if (touchListener != null) {
            touchListener.onStartTracking(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (touchListener != null) {
            touchListener.onStopTracking(seekBar);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (touchListener != null) {
            touchListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }
}
