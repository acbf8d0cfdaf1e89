/*
 * Wraps whichever player its constructor received, an Android MediaPlayer or an ijk IMediaPlayer,
 * so callers use one type for either engine; each method checks the Android player first.
 */
package unnamed;

import android.media.MediaPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerWrapper {
	
	private MediaPlayer mediaPlayer;
	private IMediaPlayer ijkPlayer;
	
	
	
	public MediaPlayerWrapper(IMediaPlayer mMediaPlayer) {
		super();
		this.ijkPlayer = mMediaPlayer;
	}

	public MediaPlayerWrapper(MediaPlayer mMediaPlayer) {
		super();
		this.mediaPlayer = mMediaPlayer;
	}

	public void setSpeed(float speed) {
		if (mediaPlayer != null) {
		} else if (ijkPlayer != null) {
			
		}
	}
	
	/**
	 * Returns -1 when neither player is held, for example after release().
	 */
	public long getDuration(){
		if (mediaPlayer != null) {
			return mediaPlayer.getDuration();
		} else if (ijkPlayer != null) {
			return ijkPlayer.getDuration();
		}
		return -1;
	}
	
	
	
	/**
	 * Only drops the references; it does not call release on the wrapped player.
	 */
	public void release() {
		mediaPlayer = null;
		ijkPlayer = null;
	}
}
