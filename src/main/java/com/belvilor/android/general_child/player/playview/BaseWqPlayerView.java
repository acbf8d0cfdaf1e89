/*
 * Abstract base for player views: a RelativeLayout that serves as both the playback interface and
 * the control-panel interface, so callers register every listener on one view. The setters only
 * store listener references in protected fields. A subclass reads those fields when its own player
 * or controller raises an event, and forwards the event. Subclasses supply the play type, video
 * sizing and showing or hiding of the picture, and must inflate a layout holding the logo view
 * before calling initLogoView.
 */
package com.belvilor.android.general_child.player.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;

import unnamed.ControlsView;
import unnamed.MediaPlayerWrapper;
import unnamed.VideoPlayer;

/**
 * 播放器基类。
 */
public abstract class BaseWqPlayerView extends RelativeLayout implements ControlsView, VideoPlayer {
    /**
     * Null until initLogoView runs; setLogoVisible dereferences it without a check.
     */
    protected ImageView logoView;
    /**
     * 多媒体播放器接口
     */
    protected VideoPlayer.BufferingListener infoListener;
    protected VideoPlayer.ErrorListener bufferingListener;
    protected VideoPlayer.SeekCompleteListener preparedListener;
    protected VideoPlayer.PreparedListener completionListener;
    protected VideoPlayer.InfoListener errorListener;
    /**
     * Left null here; a subclass creates it from the player that raised a callback and passes it
     * to listeners instead of the raw player.
     */
    protected MediaPlayerWrapper mediaPlayerWrapper;
    /**
     * 播放控制面板
     */
    protected ControlsView.TickListener shownListener;
    protected ControlsView.VolumeHideListener hiddenListener;
    protected ControlsView.SeekBarListener touchListener;
    protected ControlsView.PauseClickListener pauseStartListener;
    /**
     * 屏幕切换监听
     */
    protected ControlsView.VisibilityListener sizeListener;
    /**
     * Public flag read by subclasses. In WqIjkPlayerView the controller's shown and hidden
     * callbacks act only while it is true, and the relayout they trigger clears it.
     */
    public boolean fullscreenPending;

    public BaseWqPlayerView(Context context) {
        super(context);
    }

    public BaseWqPlayerView(Context context, AttributeSet defStyle) {
        super(context, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseWqPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must follow inflation of a layout that contains iv_play_logo, since findViewById returns
     * null otherwise.
     */
    protected void initLogoView() {
        logoView = (ImageView) findViewById(R.id.iv_play_logo);
    }

    public void setLogoVisible(boolean visible) {
        logoView.setVisibility(visible ? GONE : VISIBLE);
    }

    /**
     * These default hooks do nothing, so subclasses override only what they need; WqIjkPlayerView
     * calls super first in setVideoSize.
     */
    public void setVideoSize(int size, int videoId, int rlNaviWidth) {
    }

    public void setPreNextVideo(Video preVideo, Video nextVideo) {
    }


    public void resetState() {

    }

    /**
     * Short fixed tag naming the implementation, such as "ijkplay" in WqIjkPlayerView.
     */
    public abstract String getPlayType();

    /**
     * Each setter keeps one listener, so a later call replaces the earlier one. Null clears it,
     * and the callbacks then do nothing.
     */
    @Override
    public void setOnInfoListener(BufferingListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setOnBufferingListener(ErrorListener bufferingListener) {
        this.bufferingListener = bufferingListener;
    }

    @Override
    public void setOnPreparedListener(SeekCompleteListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnCompletionListener(PreparedListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setOnErrorListener(InfoListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnVisibilityListener(VisibilityListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    public void setOnShownListener(TickListener shownListener) {
        this.shownListener = shownListener;
    }

    @Override
    public void setOnHiddenListener(VolumeHideListener hiddenListener) {
        this.hiddenListener = hiddenListener;
    }

    @Override
    public void setOnSeekListener(SeekBarListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setOnPauseListener(PauseClickListener pauseStartListener) {
        this.pauseStartListener = pauseStartListener;
    }

    /**
     * 设置播放器响应视屏窗口大小
     */
    public abstract void setBackgroundSize(int width, int height);

    /**
     * 隐藏视频画面
     */
    public abstract void hideVideoView();

    /**
     * 显示视频画面
     */
    public abstract void showVideoView();
}
