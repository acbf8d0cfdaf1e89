/*
 * Links a PlayController with the PlayView found inside it, registering itself on both so each can
 * reach the other, and forwards playback calls to the view. It remembers the last cacheFile given
 * to playVideo and relays play start, controls toggle and mode changes to one optional
 * PlayerHelperListener. onPlayStarted stops the view's playback, hides the controller in full mode
 * and can record a pvs analytics event.
 */
package unnamed;

import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.PlayController;
import com.belvilor.android.general_child.player.playview.PlayView;

public class PlayerHelper {

	private PlayerHelperListener listener;
	private PlayController controller;

	private PlayView playView;
	/**
	 * Holds the cacheFile that playVideo last received; empty before the first call.
	 */
	private String currentUrl = "";


	public PlayerHelper(PlayController pc) {
		controller = pc;
		bindPlayView();
	}

	private void bindPlayView() {
		// The controller's layout must contain playview_layer, or the setPlayHelper call fails on
		// a null view.
		playView = (PlayView) controller.findViewById(R.id.playview_layer);
		playView.setPlayHelper(this);
		controller.setPlayHelper(this);
	}

	public PlayController getController() {
		return controller;
	}

	public void seekTo(long time) {
		playView.seekTo(time);
	}

	public PlayView getPlayView() {
		return playView;
	}

	public int getPlayMode() {
		return playView.getPlayMode();
	}

	public long getDuration() {
		return playView.getDuration();
	}

	public long getCurrentPosition() {
		return playView.getCurrentPosition();
	}

	public void onStateChanged(int playMode) {
		if (listener != null) {
			listener.onModeChanged(playMode);
		}
	}

	public void playVideo(Video video, String cacheFile) {
		setCurrentUrl(cacheFile);
		// cacheFile is only recorded and is not passed to the view.
		playView.playVideoDefaultResolu(video);
		if(listener != null) {
			listener.onPlayStart();
		}
	}

	/**
	 * Stops the view, hides the controller in full mode, informs the listener, and with
	 * resetPreStop records an event for the current video when there is one.
	 */
	public void onPlayStarted(boolean fullMode, boolean resetPreStop) {
		playView.stopPlayback(fullMode);
		if (fullMode) {
			controller.setVisibility(View.INVISIBLE);
		}
		if (listener != null) {
			listener.onControlsToggle(fullMode);
		}
		if (resetPreStop) {
			Video video = playView.getCurrentVideo();
			if (video != null) {
				Analytics.getInstance().trackEvent("pvs",new String[] {
						"wid:" + video.wid,
						"seq:" + video.sequenceId,
						"dd:"  + (ApkInstaller.hasLocalFile(video.wid) ? 1 : 0),
						"prestp:" + playView.isPrestop()});
			}
		}
	}

	/**
	 * Does nothing while the lock has gestures disabled; otherwise acts as onPlayStarted(true,
	 * true).
	 */
	public void onResumeCheck() {
		if (controller.gesturesDisabled) {//锁屏
			return;
		}
		onPlayStarted(true, true);
	}

	public void startPlayback() {
		playView.onResumePlay();
	}

	public void pausePlayback() {
		playView.onPausePlay();
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	private void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}
	
	public interface PlayerHelperListener {
		public void onPlayStart();
		public void onControlsToggle(boolean show);
		public void onModeChanged(int playMode);
	}

	public void setListener(PlayerHelperListener l) {
		this.listener = l;
	}
	
	public void releasePlayer(){
		playView.initPlayer();
	}
}
