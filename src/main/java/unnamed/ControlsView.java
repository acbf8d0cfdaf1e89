/*
 * Contract for a player's on-screen controls: a caller registers callback interfaces for hide,
 * pause click, seek-bar tracking, show and visibility events, and drives the controls through
 * show/hide, loading, file-name and always-show calls. The pause button and seek bar are exposed
 * directly so a caller can change their visibility and progress.
 */
package unnamed;

import android.widget.ImageButton;
import android.widget.SeekBar;

public interface ControlsView {
	public interface VolumeHideListener {
		public void onHidden();
	}

	public interface PauseClickListener {
		public void onPauseClick();
	}

	public interface SeekBarListener {
		public void onStopTracking(SeekBar seekBar);

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

		public void onStartTracking(SeekBar seekBar);
	}

	public interface TickListener {
		public void onShown();
	}

	public interface VisibilityListener {
		public void onShow();
		public void onHide();
	}
	ImageButton getPauseButton();
	void hideControls();

	public void setAlongShow(boolean flag);

	public void setOnHiddenListener(VolumeHideListener l);

	public void setOnPauseListener(PauseClickListener l);

	public void setOnSeekListener(SeekBarListener l);

	public void setOnShownListener(TickListener l);

	public void setOnVisibilityListener(VisibilityListener l);

	public boolean isShowing();

	public void showLoading();

	public void setFileName(String fileName);

	SeekBar getSeekBar();
}
