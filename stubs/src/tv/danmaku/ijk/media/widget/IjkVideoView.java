// Stand-in for the ijkplayer widget IjkVideoView (tv.danmaku.ijk, not served by a registry): a
// FrameLayout that owns an IjkMediaPlayer stand-in and a MediaController. setVideoPath opens the
// source and playback starts by itself once prepared, unless pause() comes first. Nothing is drawn.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

	private IjkMediaPlayer player;
	private MediaController mediaController;
	private String path;
	private boolean targetPlaying = true;
	private long pendingSeek = -1;
	private int bufferPercentage;

	private IMediaPlayer.OnPreparedListener onPreparedListener;
	private IMediaPlayer.OnCompletionListener onCompletionListener;
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private IMediaPlayer.OnErrorListener onErrorListener;
	private IMediaPlayer.OnInfoListener onInfoListener;

	public IjkVideoView(Context context) {
		super(context);
	}

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IjkVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMediaController(MediaController controller) {
		if (mediaController != null) {
			mediaController.hide();
		}
		mediaController = controller;
		if (mediaController != null) {
			mediaController.setMediaPlayer(this);
		}
	}

	/** No video surface is drawn, so there is nothing to scale. */
	public void setAspectRatio(int aspectRatio) {
	}

	/** Nothing is demuxed here, so the probe size changes nothing. */
	public void setProbesize(long probesize) {
	}

	/** Opens the source; it plays once prepared unless pause() comes first. */
	public void setVideoPath(String path) {
		this.path = path;
		targetPlaying = true;
		pendingSeek = -1;
		openVideo();
	}

	private void openVideo() {
		release();
		if (path == null) {
			return;
		}
		bufferPercentage = 0;
		player = new IjkMediaPlayer(getContext());
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(mp);
				}
				if (pendingSeek >= 0) {
					player.seekTo(pendingSeek);
					pendingSeek = -1;
				}
				if (targetPlaying) {
					start();
				}
			}
		});
		player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				targetPlaying = false;
				if (mediaController != null) {
					mediaController.updatePausePlay();
				}
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(IMediaPlayer mp, int percent) {
				bufferPercentage = percent;
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(mp, percent);
				}
			}
		});
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				targetPlaying = false;
				if (mediaController != null) {
					mediaController.hide();
				}
				return onErrorListener != null && onErrorListener.onError(mp, what, extra);
			}
		});
		player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
			}
		});
		player.setDataSource(path);
		player.prepareAsync();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private boolean isInPlaybackState() {
		return player != null && player.isPrepared();
	}

	@Override
	public void start() {
		targetPlaying = true;
		if (isInPlaybackState()) {
			player.start();
		}
		if (mediaController != null) {
			mediaController.updatePausePlay();
		}
	}

	@Override
	public void pause() {
		targetPlaying = false;
		if (isInPlaybackState()) {
			player.pause();
		}
		if (mediaController != null) {
			mediaController.updatePausePlay();
		}
	}

	/** Stops and releases the player; a new setVideoPath is needed to play again. */
	public void stopPlayback() {
		release();
		targetPlaying = true;
		pendingSeek = -1;
		bufferPercentage = 0;
		if (mediaController != null) {
			mediaController.hide();
		}
	}

	@Override
	public void seekTo(long msec) {
		if (isInPlaybackState()) {
			player.seekTo(msec);
		} else {
			pendingSeek = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && player.isPlaying();
	}

	@Override
	public long getDuration() {
		return isInPlaybackState() ? player.getDuration() : -1;
	}

	@Override
	public long getCurrentPosition() {
		return isInPlaybackState() ? player.getCurrentPosition() : 0;
	}

	@Override
	public int getBufferPercentage() {
		return player != null ? bufferPercentage : 0;
	}

	public void toggleMediaControlsVisiblity() {
		if (mediaController == null) {
			return;
		}
		if (mediaController.getVisibility() == VISIBLE) {
			mediaController.hide();
		} else {
			mediaController.show();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
			toggleMediaControlsVisiblity();
		}
		return false;
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		onInfoListener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
