/*
 * Binds the player's extra controls (lock button, resolution chooser, mute button and vertical
 * volume bar) found in the given layout, and registers itself on the BaseWqPlayerView for show,
 * hide, pause and seek events. Volume, lock and playback changes reach the controller through the
 * chain playView → activity → playerHelper → controller, and each such access is skipped when any
 * link is null. The resolution string ("normal" or "super") and the current video are shared
 * state: setVideo must run before a resolution switch or a resume from a user pause, because both
 * read video.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.playview.BaseWqPlayerView;
import com.belvilor.android.general_child.player.playview.PlayView;
import com.belvilor.android.general_child.player.view.VerticalSeekBar;

public class PlayControlPanel implements View.OnClickListener, ControlsView.VolumeHideListener, ControlsView.PauseClickListener, ControlsView.SeekBarListener, ControlsView.TickListener {
	private ImageButton lockButton;
	private LinearLayout resolutionLayout;
	private TextView normalResolutionText, superResolutionText, currentResolutionText;
	private RelativeLayout panel;
	private ImageButton soundSwitch;
	private VerticalSeekBar volumeBar;
	/**
	 * Holds "normal" or "super" once this class sets it; while empty, getResolution falls back to
	 * the stored preference.
	 */
	private String resolution;

	private BaseWqPlayerView playerView;
	private PlayView playView;
	/**
	 * Told each time hidePanel collapses the resolution list; may be null.
	 */
	private LaunchCallback panelListener;
	private Video video;
	public PlayControlPanel(PlayView playView, View view, BaseWqPlayerView playerView) {
		this.playView = playView;
		this.playerView = playerView;
		// The layout must contain all of these ids, and the casts assume the widget types used
		// there.
		panel = (RelativeLayout) view.findViewById(R.id.rl_mediacontraner_conttainer);
		lockButton = (ImageButton) view.findViewById(R.id.tv_video_lock);
		resolutionLayout = (LinearLayout) view.findViewById(R.id.switch_resolu_layout);
		superResolutionText = (TextView) view.findViewById(R.id.tv_super_resolu);
		normalResolutionText = (TextView) view.findViewById(R.id.tv_normal_resolu);
		currentResolutionText = (TextView) view.findViewById(R.id.tv_video_resolu);
		soundSwitch = (ImageButton) view.findViewById(R.id.iv_sound_switch);
		volumeBar = (VerticalSeekBar) view.findViewById(R.id.seekbar_volume_vertical);
		// Set before bindListeners installs the volume listener, so this reset does not reach the
		// controller.
		volumeBar.setProgress(0);
		bindListeners();

		// Runs after bindListeners, so the level read from the controller also passes through the
		// volume listener and sets the mute or volume icon.
		syncVolumeBar();
	}

	private void bindListeners() {
		playerView.setOnShownListener(this);
		playerView.setOnHiddenListener(this);
		playerView.setOnSeekListener(this);
		playerView.setOnPauseListener(this);
		soundSwitch.setOnClickListener(this);
		currentResolutionText.setOnClickListener(this);
		superResolutionText.setOnClickListener(this);
		normalResolutionText.setOnClickListener(this);
		lockButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A missing link in the controller chain makes the long press a no-op that is
				// still consumed.
				if (playView == null || playView.getActivity() == null || playView.getActivity().playerHelper == null
						|| playView.getActivity().playerHelper.getController() == null) {
					return true;
				}
				// Long press unlocks by re-enabling gestures and hiding the lock button; showLock
				// does the reverse.
				playView.getActivity().playerHelper.getController().gesturesDisabled = false;
				lockButton.setVisibility(View.GONE);
				ToastUtils.showMessage("解锁成功");
				return true;
			}
		});
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Bar positions 0–9 are not allowed: the bar is pushed back to 10, and the 10
				// offset maps bar to controller volume. Example: bar 35 gives volume 25; bar 4 is
				// clamped and gives volume 0 with the mute icon.
				if (progress < 10) {
					seekBar.setProgress(10);
				}
				progress = progress - 10;
				if (progress <= 0) {
					progress = 0;
					soundSwitch.setImageResource(R.drawable.bg_player_mute);
				} else {
					soundSwitch.setImageResource(R.drawable.bg_player_volume);
				}

				if (playView == null || playView.getActivity() == null || playView.getActivity().playerHelper == null
						|| playView.getActivity().playerHelper.getController() == null) {
					return;
				}
				playView.getActivity().playerHelper.getController().setVolumeProgress(progress);
			}
		});
	}

	/**
	 * Locks by disabling gestures on the controller and showing the lock button, which only a long
	 * press clears.
	 */
	public void showLock() {
		if (playView == null || playView.getActivity() == null || playView.getActivity().playerHelper == null
				|| playView.getActivity().playerHelper.getController() == null) {
			return;
		}
		playView.getActivity().playerHelper.getController().gesturesDisabled = true;
		lockButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHidden() {
		volumeBar.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		// Each time the controls show, this shows the panel and collapses the resolution list,
		// which also notifies panelListener.
		panel.setVisibility(View.VISIBLE);
		hidePanel();
	}



	@Override
	public void onPauseClick() {
		// Picks an analytics event by state: playing, paused but not by the user, or paused by the
		// user. Only the last branch calls startPlay, and it reads video, so setVideo must have
		// run first.
		if (playView.isPlaying()) {
			Analytics.getInstance().trackEvent("pcs", new String[] {"refer:" + playView.getActivity().getRefer()});
		} else if (!playView.isUserPaused()) {
			Analytics.getInstance().trackEvent("pcp", new String[] {"refer:" + playView.getActivity().getRefer()});
		} else {
			Analytics.getInstance().trackEvent("rsp", new String[] {
					"wid:" + video.wid,
					"refer:" + playView.getPlayer().getCurrentUrl(),
					"dd:" + (ApkInstaller.hasLocalFile(video.wid) ? "1" : "0"),
					"ctag:" + video.ctag,
					"seq:" + video.sequenceId});
			playView.startPlay(false);
		}
	}
	/**
	 * 同步设置Volume Bar的进度
	 */
	public void syncVolumeBar() {
		if (playView == null || playView.getActivity() == null || playView.getActivity().playerHelper == null
				|| playView.getActivity().playerHelper.getController() == null) {
			return;
		}
		// Inverse of the volume listener's mapping: controller volume 0 gives bar 10, volume 25
		// gives bar 35.
		int progress = playView.getActivity().playerHelper.getController().getVolumeProgress() + 10;
		volumeBar.setProgress(progress);
	}

	/**
	 * 更新界面标清高清
	 * @param video
	 */
	public void setVideo(Video video) {
		// The preference is read only while resolution is empty, so a value from setResolution or
		// an earlier switch wins.
		if (StringUtils.isEmpty(resolution)) {
			resolution = PrefUtils.getString("flag_play_resolution", "normal");
		}

		this.video = video;
		// video must be non-null, since its title is read here.
		playerView.setFileName(this.video.title);
		updateResolutionViews();
	}

	public void updateResolutionViews() {
		// Empty resolution becomes "normal"; any other value than "normal" is shown as high
		// resolution.
		if (StringUtils.isEmpty(resolution)) {
			resolution = "normal";
		}
		if ("normal".equals(resolution)) {
			currentResolutionText.setText(R.string.video_normal_resolu);
			superResolutionText.setTextColor(playView.getResources().getColor(R.color.white));
			superResolutionText.setBackgroundDrawable(null);
			normalResolutionText.setTextColor(playView.getResources().getColor(R.color.blue_normal));
			normalResolutionText.setBackgroundResource(R.drawable.bg_category_edit_done);
		} else {
			currentResolutionText.setText(R.string.video_high_resolu);
			superResolutionText.setTextColor(playView.getResources().getColor(R.color.blue_normal));
			superResolutionText.setBackgroundResource(R.drawable.bg_category_edit_done);
			normalResolutionText.setTextColor(playView.getResources().getColor(R.color.white));
			normalResolutionText.setBackgroundDrawable(null);
		}
		// Mirrors the choice into the activity's setting view when that view exists.
		if (playView.getActivity() != null && playView.getActivity().getSettingView() != null) {
			playView.getActivity().getSettingView().updateResolution(resolution);
		}
	}

	public void onVideoStart() {
	}

	public void play() {
		playerView.showLoading();
	}

	public void pause() {
		// Only hides the controls; playback itself is not touched here.
		playerView.hideControls();
	}

	public void onVideoComplete() {

	}

	public void showAlong(boolean alwaysShow) {
		playerView.setAlongShow(alwaysShow);
	}

	public void setPauseButtonVisibility(int visibility) {
		playerView.getPauseButton().setVisibility(visibility);
	}

	public void onSeekCompleted(int position) {

	}

	public void setSeekProgress(int progress) {
		playerView.getSeekBar().setProgress(progress);
	}

	public void setPanelListener(LaunchCallback l) {
		this.panelListener = l;
	}

	public boolean isPanelVisible() {
		// Reports the resolution list, not the outer panel.
		return resolutionLayout.getVisibility() == View.VISIBLE;
	}

	public void showResolutionLayout() {
		resolutionLayout.setVisibility(View.VISIBLE);
	}

	public void hidePanel() {
		// Collapses the list and notifies panelListener even when the list was already hidden.
		resolutionLayout.setVisibility(View.GONE);
		if (panelListener != null) {
			panelListener.onPanelHidden();
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the current resolution hides the main panel and opens the list; the sound switch
		// toggles the volume bar.
		if (v == currentResolutionText) {
			panel.setVisibility(View.GONE);
			showResolutionLayout();
		} else if (v == superResolutionText) {
			switchResolution(true);
		} else if (v == normalResolutionText) {
			switchResolution(false);
		} else if (v == soundSwitch) {
			if (volumeBar.getVisibility() == View.VISIBLE) {
				volumeBar.setVisibility(View.GONE);
			} else {
				volumeBar.setVisibility(View.VISIBLE);
			}
		}
	}
	public void setResolution(String resolu) {
		resolution = resolu;
	}

	public String getResolution() {
		// Does not store the preference value, so resolution stays empty until setVideo or
		// setResolution.
		return StringUtils.isNotEmpty(resolution) ? resolution : PrefUtils.getString("flag_play_resolution", "normal");
	}

	public void switchResolution(boolean higer) {
		// Reloads the video only when the choice differs from the current resolution; an empty
		// resolution counts as different. Example: with "super", tapping super again skips
		// playVideo, but the list still closes and the views refresh.
		if (higer && !"super".equals(resolution) ) {
			resolution = "super";
			playView.playVideo(video, resolution);
		} else if (!higer && !"normal".equals(resolution)) {
			resolution = "normal";
			playView.playVideo(video, resolution);
		}
		hidePanel();
		updateResolutionViews();
	}

	@Override
	public void onStartTracking(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStopTracking(SeekBar seekBar) {
		// Treats progress as per-mille of the duration: progress 250 of duration 120000 records
		// 30000; progress 0 is passed as 0 directly.
		playView.recordSeekPoint(seekBar.getProgress() == 0 ? 0 : playView.getDuration() * seekBar.getProgress() / 1000);
	}
}
