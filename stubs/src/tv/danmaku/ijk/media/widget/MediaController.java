// Stand-in for the ijkplayer widget MediaController (tv.danmaku.ijk, not served by a registry): a
// control bar with a pause button, a seek bar, a title and times. It inflates the app's layout
// "include_ijk_mediacontroller" when the app has one (ids mediacontroller_play_pause,
// mediacontroller_seekbar, mediacontroller_file_name, mediacontroller_time_current,
// mediacontroller_time_total), else builds the same views itself.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class MediaController extends FrameLayout {

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	public interface OnPauseStartClickListener {
		void onPauseStartClick();
	}

	public interface OnSeekChangeListener {
		void onStartTrackingTouch(SeekBar seekBar);

		void onStopTrackingTouch(SeekBar seekBar);

		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
	}

	/** What the controller drives; IjkVideoView implements it. */
	public interface MediaPlayerControl {
		void start();

		void pause();

		long getDuration();

		long getCurrentPosition();

		void seekTo(long pos);

		boolean isPlaying();

		int getBufferPercentage();
	}

	private static final int SEEK_MAX = 1000;
	private static final int DEFAULT_TIMEOUT_MS = 3000;
	private static final int PROGRESS_INTERVAL_MS = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayerControl player;
	private ImageButton pauseButton;
	private SeekBar seekBar;
	private TextView fileNameView;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private boolean showing;
	private boolean alongShow;
	private boolean dragging;
	private int pauseDrawable;
	private int playDrawable;

	private OnShownListener onShownListener;
	private OnHiddenListener onHiddenListener;
	private OnPauseStartClickListener onPauseStartClickListener;
	private OnSeekChangeListener onSeekChangeListener;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (showing && !dragging && player != null && player.isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL_MS);
			}
		}
	};

	public MediaController(Context context) {
		super(context);
		initViews();
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public MediaController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private int resId(String name, String type) {
		return getResources().getIdentifier(name, type, getContext().getPackageName());
	}

	private void initViews() {
		int layout = resId("include_ijk_mediacontroller", "layout");
		if (layout != 0) {
			LayoutInflater.from(getContext()).inflate(layout, this, true);
		}
		View v = findById("mediacontroller_play_pause");
		pauseButton = v instanceof ImageButton ? (ImageButton) v : null;
		v = findById("mediacontroller_seekbar");
		seekBar = v instanceof SeekBar ? (SeekBar) v : null;
		v = findById("mediacontroller_file_name");
		fileNameView = v instanceof TextView ? (TextView) v : null;
		v = findById("mediacontroller_time_current");
		currentTimeView = v instanceof TextView ? (TextView) v : null;
		v = findById("mediacontroller_time_total");
		totalTimeView = v instanceof TextView ? (TextView) v : null;
		if (pauseButton == null || seekBar == null) {
			buildDefaultViews();
		}
		pauseDrawable = resId("mediacontroller_pause_button", "drawable");
		playDrawable = resId("mediacontroller_play_button", "drawable");

		pauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				togglePause();
				show(alongShow ? 0 : DEFAULT_TIMEOUT_MS);
				if (onPauseStartClickListener != null) {
					onPauseStartClickListener.onPauseStartClick();
				}
			}
		});
		seekBar.setMax(SEEK_MAX);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				dragging = true;
				show(0);
				handler.removeCallbacks(progressRunnable);
				if (onSeekChangeListener != null) {
					onSeekChangeListener.onStartTrackingTouch(bar);
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					long target = player.getDuration() * progress / SEEK_MAX;
					if (currentTimeView != null) {
						currentTimeView.setText(formatTime(target));
					}
					if (!dragging) {
						player.seekTo(target);
					}
				}
				if (onSeekChangeListener != null) {
					onSeekChangeListener.onProgressChanged(bar, progress, fromUser);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				dragging = false;
				if (player != null) {
					player.seekTo(player.getDuration() * bar.getProgress() / SEEK_MAX);
				}
				show(alongShow ? 0 : DEFAULT_TIMEOUT_MS);
				if (onSeekChangeListener != null) {
					onSeekChangeListener.onStopTrackingTouch(bar);
				}
			}
		});
		setVisibility(GONE);
	}

	private View findById(String name) {
		int id = resId(name, "id");
		return id != 0 ? findViewById(id) : null;
	}

	private void buildDefaultViews() {
		removeAllViews();
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		pauseButton = new ImageButton(getContext());
		currentTimeView = new TextView(getContext());
		seekBar = new SeekBar(getContext());
		totalTimeView = new TextView(getContext());
		fileNameView = new TextView(getContext());
		bar.addView(pauseButton);
		bar.addView(currentTimeView);
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(totalTimeView);
		addView(fileNameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
		updatePausePlay();
	}

	private void togglePause() {
		if (player == null) {
			return;
		}
		if (player.isPlaying()) {
			player.pause();
		} else {
			player.start();
		}
		updatePausePlay();
	}

	void updatePausePlay() {
		if (pauseButton == null) {
			return;
		}
		boolean playing = player != null && player.isPlaying();
		int res = playing ? pauseDrawable : playDrawable;
		if (res != 0) {
			pauseButton.setImageResource(res);
		}
		pauseButton.setSelected(playing);
		if (showing) {
			handler.removeCallbacks(progressRunnable);
			handler.post(progressRunnable);
		}
	}

	private void updateProgress() {
		if (player == null || dragging) {
			return;
		}
		long position = player.getCurrentPosition();
		long duration = player.getDuration();
		if (duration > 0) {
			seekBar.setProgress((int) (SEEK_MAX * position / duration));
		}
		seekBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_MAX / 100);
		if (currentTimeView != null) {
			currentTimeView.setText(formatTime(position));
		}
		if (totalTimeView != null) {
			totalTimeView.setText(formatTime(duration));
		}
	}

	/** Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on. */
	public static String formatTime(long ms) {
		long total = ms / 1000;
		long hours = total / 3600;
		long minutes = (total / 60) % 60;
		long seconds = total % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	public void setOnShownListener(OnShownListener l) {
		onShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		onHiddenListener = l;
	}

	public void setOnPauseStartClickListener(OnPauseStartClickListener l) {
		onPauseStartClickListener = l;
	}

	public void setOnSeekChangeListener(OnSeekChangeListener l) {
		onSeekChangeListener = l;
	}

	public void setFileName(String name) {
		if (fileNameView != null) {
			fileNameView.setText(name);
		}
	}

	/** While set, show() keeps the bar up until hide() is called. */
	public void setAlongShow(boolean alongShow) {
		this.alongShow = alongShow;
		if (alongShow) {
			handler.removeCallbacks(hideRunnable);
		} else if (showing) {
			handler.postDelayed(hideRunnable, DEFAULT_TIMEOUT_MS);
		}
	}

	public boolean isAlongShow() {
		return alongShow;
	}

	public void show() {
		show(alongShow ? 0 : DEFAULT_TIMEOUT_MS);
	}

	private void show(int timeoutMs) {
		boolean wasShowing = showing;
		showing = true;
		setVisibility(VISIBLE);
		updatePausePlay();
		handler.removeCallbacks(hideRunnable);
		if (timeoutMs > 0) {
			handler.postDelayed(hideRunnable, timeoutMs);
		}
		if (!wasShowing && onShownListener != null) {
			onShownListener.onShown();
		}
	}

	public void hide() {
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(progressRunnable);
		if (!showing) {
			return;
		}
		showing = false;
		setVisibility(GONE);
		if (onHiddenListener != null) {
			onHiddenListener.onHidden();
		}
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public ImageButton getPauseButton() {
		return pauseButton;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(hideRunnable);
		handler.removeCallbacks(progressRunnable);
	}
}
