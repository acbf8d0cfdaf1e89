package unnamed;

/**
 * Setters pair with the listener type in their parameter, not with their name. For example,
 * setOnStartListener takes an ErrorListener and setOnPauseListener takes a PreparedListener.
 */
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

	public void setSeekWhenPrepared(long l);

	public void setOnStartListener(ErrorListener l);

	public void setOnPauseListener(PreparedListener l);

	public void setOnSeekListener(InfoListener l);

	public void setOnTickListener(BufferingListener l);

	public void setOnVisibilityListener(SeekCompleteListener l);

	public interface ErrorListener {
		/**
		 * Every callback receives a MediaPlayerWrapper, so handlers treat either player kind the
		 * same way.
		 */
		public void onError2(MediaPlayerWrapper pw, String backupUrl);
	}

	public interface PreparedListener {
		public void onPrepared(MediaPlayerWrapper pw);
	}

	public interface SeekCompleteListener {
		public void onSeekComplete(MediaPlayerWrapper pw);
	}

	public interface InfoListener {
		public boolean onInfo(MediaPlayerWrapper pw, int what, int extra);
	}

	public interface BufferingListener {
		public boolean onBufferingUpdate(MediaPlayerWrapper pw, int what, int extra);
	}
}
