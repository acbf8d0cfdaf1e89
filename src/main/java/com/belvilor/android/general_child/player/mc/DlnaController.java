/*
 * Drives a DLNA casting control bar. It passes a video's play URL to the DlnaManager singleton and
 * shows that manager's callbacks as status text, a retry button, progress text and a seek bar.
 * Pause/play, retry, change-device and quit taps go to a DlnaPlayListener set by the host.
 * Seek-bar releases go straight to DlnaManager. setVideo with isPlay true registers this view as
 * the manager's listener before starting playback, so progress and connection callbacks arrive
 * here. isDragging stops progress updates while the user holds the bar, and finishNotified lets
 * onPlayFinished fire once each time progress reaches the end.
 */
package com.belvilor.android.general_child.player.mc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;

import java.util.Locale;

import unnamed.DlnaManager;
import unnamed.LogUtils;
import unnamed.StringUtils;

public class DlnaController extends RelativeLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, DlnaManager.OnDlnaStateListener {
    /**
     * Values setState understands; any other value is stored without changing the text.
     */
    public final static int STATE_PLAY_ERROR = 3;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECT_SUCCESS = 2;
    public final static int STATE_SHOOTING = 4;
    private DlnaPlayListener playListener;
    private Video video;
    private VideoResolu resolution;
    /**
     * Set by setVideo and reset to "normal" by the retry button; this class only stores it.
     */
    private String playMode = "normal";
    private int state;
    /**
     * Cleared by setData, set by onConnectSuccess and flipped by each togglePlayPause. It decides
     * whether a tap calls onPause or onPlay.
     */
    private boolean isPlaying;
    private ImageButton pauseButton;
    /**
     * Both stateText and statusText are bound to the tv_shoot_error view, so setState and the
     * connection callbacks write into the same text.
     */
    private TextView stateText;
    private TextView statusText;
    private TextView quitButton;
    private TextView changeDeviceButton;
    private TextView retryButton;
    private TextView deviceNameText;
    private TextView progressText;
    private TextView durationText;
    private SeekBar seekBar;
    /**
     * True between the start and end of a seek-bar drag; while it is set, onProgress leaves the
     * bar and texts alone.
     */
    private boolean isDragging;
    private ImageView deviceIcon;
    /**
     * The last position recorded by onProgress outside a drag; the quit button hands it to onQuit.
     */
    private int progress; // 当前播放进度
    /**
     * Stops onPlayFinished from firing again on every progress tick that stays at the end.
     */
    private boolean finishNotified;// 是否已经通知完成播放

    public DlnaController(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_dlna_controller, this);
        pauseButton = (ImageButton) findViewById(R.id.imgbtn_pause);
        statusText = (TextView) findViewById(R.id.tv_shoot_error);
        quitButton = (TextView) findViewById(R.id.tv_quit_dlna);
        changeDeviceButton = (TextView) findViewById(R.id.tv_change_dlna_device);
        stateText = (TextView) findViewById(R.id.tv_shoot_error);
        retryButton = (TextView) findViewById(R.id.tv_retry_shoot);
        deviceNameText = (TextView) findViewById(R.id.tv_dlna_name);
        progressText = (TextView) findViewById(R.id.tv_video_progress);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        seekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);

        // During construction video is still null, so only the device name is filled in here.
        setData();
        /**
         * 更换设备监听
         */
        changeDeviceButton.setOnClickListener(this);
        /**
         * 暂停/播放监听
         */
        pauseButton.setOnClickListener(this);

        retryButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        quitButton.setOnClickListener(this);
    }

    public DlnaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_dlna_controller, this);
        pauseButton = (ImageButton) findViewById(R.id.imgbtn_pause);
        statusText = (TextView) findViewById(R.id.tv_shoot_error);
        quitButton = (TextView) findViewById(R.id.tv_quit_dlna);
        changeDeviceButton = (TextView) findViewById(R.id.tv_change_dlna_device);
        stateText = (TextView) findViewById(R.id.tv_shoot_error);
        retryButton = (TextView) findViewById(R.id.tv_retry_shoot);
        deviceNameText = (TextView) findViewById(R.id.tv_dlna_name);
        progressText = (TextView) findViewById(R.id.tv_video_progress);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        seekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);

        setData();
        /**
         * 更换设备监听
         */
        changeDeviceButton.setOnClickListener(this);
        /**
         * 暂停/播放监听
         */
        pauseButton.setOnClickListener(this);

        retryButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        quitButton.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DlnaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_dlna_controller, this);
        pauseButton = (ImageButton) findViewById(R.id.imgbtn_pause);
        statusText = (TextView) findViewById(R.id.tv_shoot_error);
        quitButton = (TextView) findViewById(R.id.tv_quit_dlna);
        changeDeviceButton = (TextView) findViewById(R.id.tv_change_dlna_device);
        stateText = (TextView) findViewById(R.id.tv_shoot_error);
        retryButton = (TextView) findViewById(R.id.tv_retry_shoot);
        deviceNameText = (TextView) findViewById(R.id.tv_dlna_name);
        progressText = (TextView) findViewById(R.id.tv_video_progress);
        durationText = (TextView) findViewById(R.id.tv_video_duration);
        seekBar = (SeekBar) findViewById(R.id.dlna_seek_bar);

        setData();
        /**
         * 更换设备监听
         */
        changeDeviceButton.setOnClickListener(this);
        /**
         * 暂停/播放监听
         */
        pauseButton.setOnClickListener(this);

        retryButton.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        quitButton.setOnClickListener(this);
    }

    /**
     * 设置默认数据
     */
    public void setData() {
        // Shows the singleton's current device, if any, using its toString.
        if (DlnaManager.getInstance().currentDevice != null) {
            deviceNameText.setText(DlnaManager.getInstance().currentDevice.toString());
        }
        if (video != null) {
            // Durations are in seconds. An hour or more gets the three-field placeholder so the
            // text width matches the later H:M:S progress.
            if (video.duration >= 3600) {
                progressText.setText("00 : 00 : 00");
            } else {
                progressText.setText("00 : 00");
            }
            // Also resets the button to the not-playing icon, so a newly set video starts out
            // paused.
            durationText.setText(formatTime((int) video.duration));
            isPlaying = false;
            pauseButton.setImageResource(R.drawable.ic_play_pause);
        }
    }

    public void onStatusChanged(int state, boolean isReAdd) {
    }

    /**
     * 设置视频，按需开始播放
     */
    public void setVideo(Video video, VideoResolu resolu, String playMode, boolean isPlay) {
        // The fields are assigned before setData so the placeholders reflect the new video.
        this.playMode = playMode;
        this.resolution = resolu;
        this.video = video;
        setData();
        if (isPlay) {
            startDlnaPlay();
        }
    }

    /**
     * dlna 播放
     */
    private void startDlnaPlay() {
        // Registering first means onConnectFail, onProgress and the other callbacks reach this
        // view for this play request.
        DlnaManager.getInstance().setListener(this);
        // A missing resolution, play URL or empty URL string is shown the same way as a failed
        // connection, with the retry button visible.
        if (resolution != null && resolution.playUrl != null && StringUtils.isNotEmpty(resolution.playUrl.url)) {
            DlnaManager.getInstance().playUrl = resolution.playUrl.url;
            DlnaManager.getInstance().play();
        } else {
            onConnectFail();
        }
    }

    /**
     * 更新进度
     */
    @Override
    public void onProgress(int duration, int progress) {
        LogUtils.log("播放进度 = 时间进度" + progress + "   总时长 = " + duration);
        // Skipping updates during a drag stops the bar from jumping under the user's finger.
        if (!isDragging) {
            statusText.setText("播放中");
            this.progress = progress;
            seekBar.setMax(duration);
            progressText.setText(formatTime(progress));
            durationText.setText(formatTime(duration));
            seekBar.setProgress(progress);
        }
        // Compares the stored progress, so a seek back from the end re-arms the finished
        // notification.
        if (this.progress != duration) {
            finishNotified = false;
        }
        // 检测播放完毕
        if (duration != 0 && progress != 0 && duration == progress && !finishNotified) {
            if (playListener != null) {
                finishNotified = true;
                playListener.onPlayFinished();
            }
        }
    }

    /**
     * 时间显示转换
     */
    private static String formatTime(int second) {
        int theTime = 0;//秒
        int theTime1 = 0;// 分
        int theTime2 = 0;// 小时
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05". 125 seconds has
        // no hours and is shown as "02:05".
        theTime = second % 60;
        theTime1 = second / 60 % 60;
        theTime2 = second / 3600;

        if (theTime2 > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", theTime2, theTime1, theTime).toString();
        }
        return String.format(Locale.US, "%02d:%02d", theTime1, theTime).toString();
    }

    /**
     * 设置监听
     */
    public void setDlnaPlayListener(DlnaPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            togglePlayPause();
        } else if (v == retryButton) {
            playMode = "normal";
            if (playListener != null) {
                // Passes true when the status text currently shows the connection-failure message,
                // so the host can tell a failed connection from failed playback.
                playListener.onRetry("连接失败".equals(statusText.getText().toString()));
            }
            retryButton.setVisibility(View.GONE);
        } else if (v == changeDeviceButton) {
            if (playListener != null) {
                playListener.onChangeDevice();
            }
        } else if (v == quitButton) {
            if (playListener != null) {
                // Reports the last recorded position so the host can resume from there.
                playListener.onQuit(progress);
            }
        }
    }

    /**
     * 控制暂停投屏
     */
    public void togglePlayPause() {
        // The icon is chosen from the state before the toggle, and the listener is told the action
        // that this tap performs.
        if (isPlaying) {
            pauseButton.setImageResource(R.drawable.ic_play_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_play_player);
        }

        if (playListener != null) {
            if (isPlaying) {
                playListener.onPause();
            } else {
                playListener.onPlay();
            }
        }
        // The flag flips even without a listener, so the icon and flag stay consistent with each
        // other.
        isPlaying = !isPlaying;
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        this.state = state;

        // The state is stored before the switch, so even an unknown state replaces the previous
        // value.
        switch (state) {
            case STATE_SHOOTING:
                stateText.setText(R.string.dlna_shooting);
                break;
            case STATE_CONNECT_SUCCESS:
                stateText.setText(R.string.dlna_connect_success);
                break;
            case STATE_CONNECTING:
                stateText.setText(R.string.dlna_connecting);
                break;
            case STATE_PLAY_ERROR:
                stateText.setText(R.string.dlna_play_error);
                break;
            default:
                break;
        }
    }

    /**
     * 进度条监听
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * 开始拖动更新远程端进度条
     */
    @Override
    public void onStartTrackingTouch(SeekBar v) {
        isDragging = true;
    }

    /**
     * 停止拖动更新远程端进度条
     */
    @Override
    public void onStopTrackingTouch(SeekBar v) {
        // The seek bar's maximum is the duration from onProgress, so its progress is in the same
        // units as the manager's progress values.
        DlnaManager.getInstance().seekTo(v.getProgress());
        isDragging = false;
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectFail() {
        // Also called directly by startDlnaPlay when no usable URL exists.
        statusText.setText("连接失败");
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * 连接成功
     */
    @Override
    public void onConnectSuccess() {
        statusText.setText("连接成功");
        // The device plays from here on, so the button's next tap pauses it.
        isPlaying = true;
        pauseButton.setImageResource(R.drawable.ic_play_player);
        // The host is told only after the button already shows the playing state.
        if (playListener != null) {
            playListener.onConnected();
        }
    }

    @Override
    public void onDisconnected() {
       
    }

    /**
     * 播放失败
     */
    @Override
    public void onPlayFail() {
        statusText.setText("播放失败");
        retryButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setUrlFail() {
        // A failed URL hand-off is shown as a playback failure and can be retried.
        statusText.setText("播放失败");
        retryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUrlSuc() {

    }
    /**
     * Callbacks the host implements. Button taps invoke the action callbacks, and onProgress calls
     * onPlayFinished when playback reaches the end.
     */
    public interface DlnaPlayListener {
        /**
         * 播放完毕
         */
        void onPlayFinished();

        /**
         * 连接
         */
        void onConnected();

        /**
         * 播放
         */
        void onPlay();

        /**
         * 暂停
         */
        void onPause();

        /**
         * 重试
         */
        void onRetry(boolean reConnect);

        /**
         * 选择设备
         */
        void onChangeDevice();

        /**
         * 退出投屏
         */
        void onQuit(int progress);

        /**
         * 拖动进度条
         */
        void onSeek(int seekPosition);
    }
}
