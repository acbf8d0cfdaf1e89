// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk, not served by a registry). No native
// library: the source is opened and its duration read on a worker thread (MediaProbe), and the
// clock of the main looper drives position and completion. Nothing is decoded or drawn.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {

	static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	static final int MEDIA_ERROR_UNKNOWN = 1;
	static final int MEDIA_ERROR_IO = -1004;
	static final int MEDIA_ERROR_UNSUPPORTED = -1010;

	private static final int DEFAULT_TIMEOUT_MS = 15000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private String path;
	private long duration;
	private long position;
	private long startedAt;
	private boolean prepared;
	private boolean playing;
	private boolean renderingReported;
	private int generation;

	private OnPreparedListener onPreparedListener;
	private OnCompletionListener onCompletionListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;

	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			if (playing && getCurrentPosition() >= duration) {
				position = duration;
				playing = false;
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(IjkMediaPlayer.this);
				}
			}
		}
	};

	public IjkMediaPlayer(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** No native library is loaded by this stand-in. */
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}

	public static void native_profileEnd() {
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		final int gen = ++generation;
		final String source = path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final long ms = MediaProbe.probeDuration(context, source, DEFAULT_TIMEOUT_MS);
					handler.post(new Runnable() {
						@Override
						public void run() {
							onOpened(gen, ms);
						}
					});
				} catch (final IOException e) {
					final int extra = e instanceof MediaProbe.UnsupportedMediaException ? MEDIA_ERROR_UNSUPPORTED : MEDIA_ERROR_IO;
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (gen == generation && onErrorListener != null) {
								onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
							}
						}
					});
				}
			}
		}, "ijk-stub-prepare").start();
	}

	private void onOpened(int gen, long ms) {
		if (gen != generation) {
			return;
		}
		duration = ms;
		position = Math.min(position, duration);
		prepared = true;
		if (onBufferingUpdateListener != null) {
			onBufferingUpdateListener.onBufferingUpdate(this, 100);
		}
		if (onPreparedListener != null) {
			onPreparedListener.onPrepared(this);
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void start() {
		if (!prepared || playing) {
			return;
		}
		if (position >= duration) {
			position = 0;
		}
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
		if (!renderingReported) {
			renderingReported = true;
			if (onInfoListener != null) {
				onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
			}
		}
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(completion);
		}
	}

	public void seekTo(long msec) {
		long target = Math.max(0, msec);
		if (prepared) {
			target = Math.min(target, duration);
		}
		position = target;
		startedAt = SystemClock.uptimeMillis();
		if (playing) {
			scheduleCompletion();
		}
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(completion);
		handler.postDelayed(completion, Math.max(0, duration - position));
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getCurrentPosition() {
		if (playing) {
			return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
		}
		return position;
	}

	@Override
	public long getDuration() {
		return prepared ? duration : 0;
	}

	public void release() {
		generation++;
		playing = false;
		prepared = false;
		handler.removeCallbacks(completion);
		onPreparedListener = null;
		onCompletionListener = null;
		onBufferingUpdateListener = null;
		onErrorListener = null;
		onInfoListener = null;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		onBufferingUpdateListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfoListener = l;
	}
}
