/*
 * Shows a player settings panel over PlayActivity for screen brightness, loop mode, favorite state
 * and resolution, and opens the lock and resolution controls of the current PlayView. Each action
 * reaches the player through activity.playerHelper and checks each step for null. Lock and
 * resolution are refused with a toast while a preview ad plays, or while the DLNA container holds
 * a child view; otherwise they hide this panel before opening the player's own control. hide()
 * tells the optional LaunchCallback, and show() refreshes the favorite label first because the
 * saved flag can change while the panel is hidden.
 */
package com.belvilor.android.general_child.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.playview.PlayView;
import com.belvilor.android.general_child.ui.PlayActivity;

import unnamed.AdPreviewController;
import unnamed.FavoriteHelper;
import unnamed.LaunchCallback;
import unnamed.ToastUtils;
import unnamed.PrefUtils;

/**
 * 播放设置
 */
public class PlayerSettingView extends RelativeLayout implements View.OnClickListener {
    private PlayActivity activity;
    private SeekBar brightnessBar, timeBar;
    private RelativeLayout timeSettingLayout;
    private TextView lostTimeView, timeSettingView, loopView, lockView,
            favorView;
    private TextView resolutionView;
    /**
     * Optional. It gets onPanelHidden on every hide(), including the hide caused by a tap on the
     * panel background.
     */
    private LaunchCallback hideListener;

    public PlayerSettingView(Context context) {
        super(context);
        initView();
    }

    public PlayerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        activity = (PlayActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.layer_player_setting, this);
        brightnessBar = (SeekBar) findViewById(R.id.bar_light_setting);
        timeBar = (SeekBar) findViewById(R.id.bar_time_setting);

        timeSettingLayout = (RelativeLayout) findViewById(R.id.rl_time_setting);

        loopView = (TextView) findViewById(R.id.tv_player_loop);
        lostTimeView = (TextView) findViewById(R.id.tv_lost_time);
        timeSettingView = (TextView) findViewById(R.id.tv_time_setting);
        lockView = (TextView) findViewById(R.id.tv_lock);
        resolutionView = (TextView) findViewById(R.id.tv_resolu);
        favorView = (TextView) findViewById(R.id.tv_favor);

        brightnessBar.setMax(100);
        if (activity.playerHelper != null && activity.playerHelper.getController() != null) {
            // Starts the bar at the controller's brightness scaled to 0–100, so 0.6 becomes 60.
            // Without a controller the bar keeps its default progress.
            brightnessBar.setProgress((int) (activity.playerHelper.getController().getBrightness() * 100));
        }

        // 收藏状态
        updateFavorState();

        // 清晰度
        String res = PrefUtils.getString("flag_play_resolution", "normal");
        // The stored resolution falls back to "normal" when unset.
        updateResolution(res);
        initListeners();
    }

    /**
     * The current video's saved flag picks the label and icon. A saved video shows the un-favorite
     * action; an unsaved video, or no video, shows the favorite action.
     */
    private void updateFavorState() {
        if (activity.getCurrentVideo() != null && activity.getCurrentVideo().saved) {
            favorView.setText(R.string.action_un_favor);
            favorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_unfavorite_violet, 0, 0);
        } else {
            favorView.setText(R.string.action_favor);
            favorView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favorite_violet, 0, 0);
        }
    }

    private void initListeners() {
        // Because the panel itself is registered, a tap that misses every child control reaches
        // onClick as v == this, which hides the panel.
        setOnClickListener(this);
        loopView.setOnClickListener(this);
        favorView.setOnClickListener(this);
        lockView.setOnClickListener(this);
        timeSettingLayout.setOnClickListener(this);
        resolutionView.setOnClickListener(this);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (activity.playerHelper != null && activity.playerHelper.getController() != null) {
                    // Progress 75, for example, sets brightness 0.75. setLightBrightness takes an
                    // offset from the brightness the controller last read.
                    activity.playerHelper.getController().setLightBrightness(progress / 100.0f
                            - activity.playerHelper.getController().getBrightness());
                }
            }
        });
    }

    public boolean isShowing() {
        return (getVisibility() == View.VISIBLE);
    }

    public void show() {
        updateFavorState();
        setVisibility(View.VISIBLE);
    }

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
     * 剩余时间
     * 
     * @param time
     */
    public void setLostTime(String time) {
    }

    /**
     * 更新循环播放状态
     */
    public void updateLoopState() {
        // loopMode true shows the list-loop label. False, or no play view, shows the
        // single-episode label.
        if (activity.playerHelper != null && activity.playerHelper.getPlayView() != null) {
            if (activity.playerHelper.getPlayView().loopMode) {
                loopView.setText("列表循环");
                loopView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_list_loop, 0, 0);
            } else {
                loopView.setText("单集循环");
                loopView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_player_loop, 0, 0);
            }
        } else {
            loopView.setText("单集循环");
            loopView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_player_loop, 0, 0);
        }
    }

	/**
	 * 更新清晰度
	 * 
	 * @param resolu
	 */
    public void updateResolution(String resolu) {
        Drawable drawable;
        // Only "normal" gives the low-resolution label and icon. Any other value, null included,
        // gives high.
        if ("normal".equals(resolu)) {
            resolutionView.setText(R.string.video_normal_resolu);
            drawable = getResources().getDrawable(R.drawable.ic_player_resolu_low);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_player_resolu_high);
            resolutionView.setText(R.string.video_high_resolu);
        }

        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to its
        // minimum size first. The WithIntrinsicBounds variant used elsewhere sizes the drawable
        // itself.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        resolutionView.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v == timeSettingLayout) {
            // Tapping the timer row hides only that row, not the panel.
            timeSettingLayout.setVisibility(View.GONE);
        } else if (v == this) {
            hide();
        } else if (v == loopView) {
            if (activity.playerHelper != null && activity.playerHelper.getPlayView() != null) {
                // Flips loopMode on the play view, then refreshes the label to match.
                boolean newLoop = !(activity.playerHelper.getPlayView().loopMode);
                activity.playerHelper.getPlayView().loopMode = newLoop;
                updateLoopState();
            }
        } else if (v == lockView) {
            boolean adPlaying = false;
            PlayView playView = null;
            if (activity.playerHelper != null && activity.playerHelper.getPlayView() != null) {
                playView = activity.playerHelper.getPlayView();
            }

            if (playView != null) {
                AdPreviewController adPreviewController = activity.playerHelper.getPlayView().getPlayPreView();
                if (adPreviewController != null && adPreviewController.isPlaying()) {
                    adPlaying = true;
                }
            }
            // Both refusals return before hide(), so a refused lock leaves the panel open.
            if (adPlaying) {
                ToastUtils.toast("请先等广告播放完哦~");
                return;
            }

            if (playView != null && activity.playerHelper.getPlayView().dlnaContainer != null
                    && activity.playerHelper.getPlayView().dlnaContainer.getChildCount() > 0) {
                ToastUtils.toast("请先退出投放状态...");
            } else {
                hide();
                if (playView != null && activity.playerHelper.getPlayView().getVideoController() != null) {

                    // Shows the lock and marks the play layout fullscreenPending. setAlongShow
                    // gets the opposite of the layout's current showing state.
                    activity.playerHelper.getPlayView().getVideoController().showLock();
                    activity.playerHelper.getPlayView().getPlayLayout().fullscreenPending = true;
                    activity.playerHelper.getPlayView().getPlayLayout()
                            .setAlongShow(!activity.playerHelper.getPlayView().getPlayLayout().isShowing());
                }
            }
        } else if (v == resolutionView) {
            boolean adPlaying = false;
            PlayView playView = null;
            if (activity.playerHelper != null && activity.playerHelper.getPlayView() != null) {
                playView = activity.playerHelper.getPlayView();
            }

            if (playView != null) {
                AdPreviewController adPreviewController = activity.playerHelper.getPlayView().getPlayPreView();
                if (adPreviewController != null && adPreviewController.isPlaying()) {
                    adPlaying = true;
                }
            }
            if (adPlaying) {
                ToastUtils.toast("请先等广告播放完哦~");
                return;
            }
            // Uses the same ad and DLNA checks as the lock action; when either check refuses, the
            // panel stays open.
            if (playView != null && activity.playerHelper.getPlayView().dlnaContainer != null
                    && activity.playerHelper.getPlayView().dlnaContainer.getChildCount() > 0) {
                ToastUtils.toast("请先退出投放状态...");
            } else {
                hide();
                if (playView != null && activity.playerHelper.getPlayView().getVideoController() != null) {
                    activity.playerHelper.getPlayView().getVideoController().showResolutionLayout();
                }
            }
        } else if (v == favorView) {
            // Only the callback that matches the action refreshes the label: onCancel after
            // un-favoriting and onFavorSuccess after favoriting. The other callback does nothing.
            Video video = activity.getCurrentVideo();
            if (video != null) {
                if(video.saved) {
                    FavoriteHelper.cancelFavorVideo(activity, video,
                            activity.getPageRefer(), true, new FavoriteHelper.FavorCallback() {

                                @Override
                                public void onFavorSuccess() {

                                }

                                @Override
                                public void onCancel() {
                                    updateFavorState();
                                }
                            });
                } else {
                    FavoriteHelper.favorVideo(activity, video,
                            activity.getPageRefer(), true, new FavoriteHelper.FavorCallback() {
                                @Override
                                public void onFavorSuccess() {
                                    updateFavorState();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }
        }
    }
}
