/*
 * Engine-neutral player contract: set a source and a backup, control playback, seek now or once
 * prepared, query state, position and duration, and register callbacks. Every callback interface
 * receives a MediaPlayerWrapper, so listeners work the same whichever engine sits underneath.
 */
package unnamed;

public interface VideoPlayer {
	public void setDataSource(String dataSource);// 设置播放源

	public void setBackupUrl(String url);// 设置备用播放源

	public void startPlayback();

	public void pausePlayback();// 暂停播放

	public void stopPlayback();

	public void releasePlayer();// 释放资源

	public void resetPlayer();

	public void seekTo(long time);

	public boolean isPlayable();// 是否可播放

	public boolean isPlayingVideo();

	public long getCurrentPosition();

	public long getDuration();

	/**
	 * Position to jump to once the player has been prepared.
	 */
	public void setSeekWhenPrepared(long l);

	public void setOnBufferingListener(ErrorListener l);

	public void setOnCompletionListener(PreparedListener l);

	public void setOnErrorListener(InfoListener l);

	public void setOnInfoListener(BufferingListener l);

	public void setOnPreparedListener(SeekCompleteListener l);

	public interface ErrorListener {
		public void onBufferingUpdate(MediaPlayerWrapper pw, String text);
	}

	public interface PreparedListener {
		public void onCompletion(MediaPlayerWrapper pw);
	}

	public interface SeekCompleteListener {
		public void onPrepared(MediaPlayerWrapper pw);
	}

	public interface InfoListener {
		public boolean onError(MediaPlayerWrapper pw, int what, int extra);
	}

	public interface BufferingListener {
		public boolean onInfo(MediaPlayerWrapper pw, int what, int extra);
	}
}
