/*
 * Turns touches and volume keys on the player into volume, brightness and seek changes, and shows
 * a centered overlay for each change. Touches go to a PlayerGestureHandler whose callback reads
 * starting values when a scroll begins and applies any pending seek when the finger lifts. Volume
 * keys set the music stream directly. Each overlay is hidden by a delayed message to an inner
 * Handler. setPlayHelper must be called first: until a PlayerHelper with a play view is set, touch
 * and key events fall through to the default RelativeLayout handling.
 */
package com.belvilor.android.general_child.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import java.text.NumberFormat;

import unnamed.LogUtils;
import unnamed.PlayerGestureHandler;
import unnamed.PlayerHelper;
import unnamed.TextFormatter;

public class PlayController extends RelativeLayout {
	/**
	 * Gives access to the play view, duration, position and seeking. While it or its play view is
	 * null, onTouchEvent and dispatchKeyEvent defer to super.
	 */
	private PlayerHelper playHelper;

	private Activity activity;

	/**
	 * Read once in initViews. It stays 0 when no AudioManager is available, and getVolumeProgress
	 * then returns 0.
	 */
	private int maxVolume;

	private AudioManager audioManager;

	/** 当前音量 **/
	private int currentVolume = 0;

	/** 当前亮度 **/
	private float currentBrightness = .01f;

	/** 快进/快退 显示布局 **/
	private LinearLayout timingLayout;

	/** 设置亮度 显示布局 **/
	private LinearLayout brightnessLayout;

	/** 设置音量 显示布局 **/
	private LinearLayout volumeLayout;

	/** 设置亮度 显示文字 **/
	private TextView brightnessPercentText;

	/** 设置亮度 显示图标 **/
	private ImageView brightnessIcon;

	/** 设置音量 显示文字 **/
	private TextView volumePercentText;

	/** 设置音量 显示图标 **/
	private ImageView volumeIcon;

	/** 快进/快退 显示文字 **/
	private TextView dragTimeText;

	/** 快进图标 **/
	private ImageView dragForwardIcon;

	/** 快退图标 **/
	private ImageView dragBackIcon;

	private PlayerGestureHandler gestureDetector;

	private Handler handler;

	/**
	 * When true, touches and volume keys are consumed with no effect, and onTouchUp returns at
	 * once.
	 */
	public boolean gesturesDisabled;

	private static final int MSG_HIDE_VOLUME_CENTER = 3000;

	private static final int MSG_HIDE_TIMING = 3001;

	private static final int MSG_HIDE_BRIGHTNESS = 3002;

	/**
	 * showSeekProgress writes this and sets seekPending during a horizontal drag. onTouchUp seeks
	 * to it only while seekPending is set, then clears the flag.
	 */
	private long savedPosition;// 待跳转的播放位置

	private boolean seekPending;// 抬起手指时是否需要跳转

	public PlayController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public PlayController(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Each message code hides one overlay. Senders remove pending messages of the same code before
	 * posting, so an overlay disappears a fixed delay after its last update.
	 */
	class PlayHandler extends Handler {

		private PlayHandler() {
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_HIDE_TIMING:
				timingLayout.setVisibility(View.GONE);
				break;
			case MSG_HIDE_VOLUME_CENTER:
				volumeLayout.setVisibility(View.GONE);
				break;
			case MSG_HIDE_BRIGHTNESS:
				brightnessLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};
	};

	private void initViews(Context context) {
		// The cast requires an Activity context; brightness is later changed through this
		// activity's window.
		activity = (Activity) context;
		// The no-argument Handler binds to the constructing thread's looper, so the view must be
		// built on the UI thread, since the messages change view visibility.
		handler = new PlayHandler();
		LayoutInflater.from(activity).inflate(R.layout.include_play_controller, this);
		dragTimeText = (TextView) this.findViewById(R.id.tv_drag_time);
		dragForwardIcon = (ImageView) this.findViewById(R.id.iv_drag_forward);
		dragBackIcon = (ImageView) this.findViewById(R.id.iv_drag_back);
		timingLayout = (LinearLayout) this.findViewById(R.id.ll_timing);
		brightnessPercentText = (TextView) this.findViewById(R.id.tv_brightness_percent);
		brightnessIcon = (ImageView) this.findViewById(R.id.iv_brightness);
		brightnessLayout = (LinearLayout) this.findViewById(R.id.ll_brightness);
		volumePercentText = (TextView) this.findViewById(R.id.tv_volume_percent);
		volumeIcon = (ImageView) this.findViewById(R.id.iv_volume);
		volumeLayout = (LinearLayout) this.findViewById(R.id.ll_volume_center);

		// 初始化触屏控制声音
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		}
		gestureDetector = new PlayerGestureHandler(activity);
		gestureDetector.setGestureCallback(gestureCallback);
	}

	public void setPlayHelper(PlayerHelper playHelper) {
		this.playHelper = playHelper;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (playHelper == null || playHelper.getPlayView() == null) {
			return super.onTouchEvent(event);
		}
		// Checked after the null test, so a disabled controller still swallows touches once a play
		// view exists.
		if (gesturesDisabled) {
			return true;
		}

		/**
		 * 阻止父布局拦截触摸事件
		 */
		this.getParent().requestDisallowInterceptTouchEvent(true);
		// 处理手势事件
		gestureDetector.onTouchEvent(event);

		// Every touch is consumed here. The parent was told above not to intercept, so a scrolling
		// container cannot take over a drag partway through.
		return true;
	}

	/**
	 * 处理音量按键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (playHelper == null || playHelper.getPlayView() == null) {
			return super.dispatchKeyEvent(event);
		}

		if (gesturesDisabled)
			return true;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (audioManager == null) {
				return super.dispatchKeyEvent(event);
			}
			// Key-up is consumed without a change, so one press moves the volume by exactly one
			// step.
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}

			// Reads the live stream volume rather than the cached field, so changes made elsewhere
			// count. For example, at 7 of 15 an up key sets 8 and the overlay shows 53%.
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
				setVolume(currentVolume + 1);
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
				setVolume(currentVolume - 1);
			}
			// Keeps the video controller's volume bar in step with the key change.
			playHelper.getPlayView().getVideoController().syncVolumeBar();

			// Restarts the one-second hide timer, so the overlay stays up while keys keep being
			// pressed.
			handler.removeMessages(MSG_HIDE_VOLUME_CENTER);
			handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME_CENTER, 1000);
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			return super.dispatchKeyEvent(event);
		default:
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * 设置音量
	 * 
	 * @param index
	 *            音量值
	 */
	private void setVolume(int index) {
		try {
			// Clamps to 0..maxVolume; with a maximum of 15, an index of 16 becomes 15 and the
			// overlay shows 100%.
			if (index > maxVolume) {
				index = maxVolume;
			} else if (index < 0) {
				index = 0;
			}

			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
				float percent = (float) index / (float) maxVolume;
				setVolumeScale(percent);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Only onTouchUp and onScrollBegin have bodies; the other callbacks return without effect.
	 */
	private PlayerGestureHandler.GestureCallback gestureCallback = new PlayerGestureHandler.GestureCallback() {

		private int count;

		@Override
		public void onTouchUp(boolean canceled) {
			if (gesturesDisabled || playHelper == null || playHelper.getPlayView() == null) {
				return;
			}

			// Applies the seek chosen during the drag only once the finger lifts, not on every
			// move.
			if (seekPending) {
				playHelper.seekTo(savedPosition);
			}

			seekPending = false;
			brightnessLayout.setVisibility(View.GONE);
			volumeLayout.setVisibility(View.GONE);
			// A touch that was not canceled sets fullscreenPending and passes setAlongShow the
			// opposite of the layout's current showing state.
			if (!canceled) {
				if (playHelper.getPlayView() != null && playHelper.getPlayView().getPlayLayout() != null) {
					playHelper.getPlayView().getPlayLayout().fullscreenPending = true;
					playHelper.getPlayView().getPlayLayout().setAlongShow(playHelper.getPlayView().getPlayLayout().isShowing() ? false : true);
				}
			}
		}

		@Override
		public void onScrollBegin() {
			// Takes baselines at the start of a scroll, so later brightness moves are measured
			// from here.
			currentBrightness = activity.getWindow().getAttributes().screenBrightness;
			if (audioManager != null) {
				currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			savedPosition = playHelper.getDuration();
			// A window that does not override brightness reports a negative value, commonly -1,
			// and starts from 0.5. The next check lifts values between 0 and 0.01 to 0.01.
			if (currentBrightness <= 0.00f) {
				currentBrightness = 0.50f;
			}
			if (currentBrightness < 0.01f) {
				currentBrightness = 0.01f;
			}
			if (currentVolume < 0) {
				currentVolume = 0;
			}
		}

		@Override
		public void onBrightnessChange(float y) {
		}

		@Override
		public void onVolumeChange(float y) {
		}

		@Override
		public void onHorizontalSeek(float x, boolean canceled) {
		}

		@Override
		public void onSingleTap() {
		}

		@Override
		public void onDoubleTap() {
		}

		@Override
		public void onLongPress() {
		}

		@Override
		public void onSwipeDown() {
		}

		@Override
		public void onScale(float percent, int pointCount) {
		}

	};

	/**
	 * 设置当前音量百分比
	 */
	private void setVolumeScale(float percent) {
		timingLayout.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.GONE);
		volumeLayout.setVisibility(View.VISIBLE);

		volumePercentText.setText(formatPercent(percent));
		if (percent == 0) {
			volumeIcon.setImageResource(R.drawable.bg_player_mute);
		} else {
			volumeIcon.setImageResource(R.drawable.bg_player_volume);
		}
	}

	/**
	 * 设置屏幕亮度
	 * 
	 * @param brightness
	 */
	private void setBrightness(float brightness) {
		// Clamps to 0.01..1.0; for example 1.2 becomes 1.0 and 0.0 becomes 0.01.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		if (lp.screenBrightness > 1.0f) {
			lp.screenBrightness = 1.0f;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 设置当前屏幕亮度百分比
	 */
	private void setBrightnessScale(float percent) {
		timingLayout.setVisibility(View.GONE);
		volumeLayout.setVisibility(View.GONE);
		brightnessLayout.setVisibility(View.VISIBLE);

		brightnessPercentText.setText(formatPercent(percent));

		// setBrightness never goes below 0.01, so the darkness icon appears exactly at the lowest
		// brightness.
		if (percent <= 0.01f) {
			brightnessIcon.setImageResource(R.drawable.bg_player_darkness);
		} else {
			brightnessIcon.setImageResource(R.drawable.bg_player_brightness);
		}
	}

	/**
	 * 显示快进/快退进度
	 */
	private void showSeekProgress(float move, boolean canceled) {
		if (playHelper == null) {
			return;
		}

		// 播放的时长
		long duration = playHelper.getDuration();
		long currentPosition = playHelper.getCurrentPosition();
		// move is a fraction of the duration. With a duration of 600000, a position of 120000 and
		// a move of 0.1, the target is 180000. A move of -0.5 gives -180000, which is clamped to
		// 0.
		long newPosition = currentPosition + (long) (duration * move);
		// A target past the end returns early, leaving the earlier savedPosition and overlay as
		// they were.
		if (newPosition > duration) {
			return;
		}
		if (newPosition < 0) {
			newPosition = 0;
		}
		savedPosition = newPosition;
		seekPending = true;

		brightnessLayout.setVisibility(View.GONE);
		volumeLayout.setVisibility(View.GONE);
		timingLayout.setVisibility(View.VISIBLE);

		if (currentPosition == 0) {
			newPosition = 0;
		}

		dragTimeText.setText(TextFormatter.formatDuration(Math.abs(newPosition)));
		dragBackIcon.setVisibility(canceled ? View.GONE : View.VISIBLE);
		dragForwardIcon.setVisibility(canceled ? View.VISIBLE : View.GONE);
		// The seek overlay hides 500 ms after the last drag update.
		handler.removeMessages(MSG_HIDE_TIMING);
		handler.sendEmptyMessageDelayed(MSG_HIDE_TIMING, 500);
	}

	/**
	 * 格式为百分比
	 */
	private String formatPercent(float percent) {
		// A percent instance multiplies by 100 and rounds to whole numbers, so 0.466 formats as
		// 47% in the default locale's style.
		NumberFormat nf = NumberFormat.getPercentInstance();
		nf.setMaximumFractionDigits(0);
		return nf.format(percent);
	}

	/**
	 * 调整亮度
	 * 
	 * @param move
	 */
	public void setLightBrightness(float move) {
		// Adds move to the baseline taken when the scroll began, not to the last applied value.
		// With a baseline of 0.5, a move of 0.3 gives 0.8, and a move of 0.7 gives 1.2, clamped to
		// 1.0.
		float brightness = currentBrightness + move;
		setBrightness(brightness);
		// Reads back the clamped value, so the overlay shows what was applied.
		float percent = activity.getWindow().getAttributes().screenBrightness;
		setBrightnessScale(percent);
		handler.removeMessages(MSG_HIDE_BRIGHTNESS);
		handler.sendEmptyMessageDelayed(MSG_HIDE_BRIGHTNESS, 1000);
	}

	/**
	 * 返回当前亮度
	 * 
	 * @return
	 */
	public float getBrightness() {
		// 读取当前窗口亮度
		currentBrightness = activity.getWindow().getAttributes().screenBrightness;
		// Like onScrollBegin, this also stores the duration in savedPosition while refreshing the
		// brightness baseline.
		savedPosition = playHelper.getDuration();
		if (currentBrightness <= 0.00f) {
			currentBrightness = 0.50f;
		}
		if (currentBrightness < 0.01f) {
			currentBrightness = 0.01f;
		}
		return currentBrightness;
	}

	/**
	 * 调整音量
	 * 
	 * @param percent
	 */
	public void setVolumeProgress(int percent) {
		// Maps 0..100 onto the stream range with truncation: 50 with a maximum of 15 gives 7.5, so
		// the volume is set to 7.
		setVolume((int) (percent / 100f * maxVolume));
		handler.removeMessages(MSG_HIDE_VOLUME_CENTER);
		handler.sendEmptyMessageDelayed(MSG_HIDE_VOLUME_CENTER, 1000);
	}

	public int getVolumeProgress() {
		if (audioManager != null)
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (currentVolume <= 0 || maxVolume <= 0) {
			return 0;
		} else {
			// Truncates toward zero: 7 of 15 gives 46.67, returned as 46.
			return (int) (((float) currentVolume / (float) maxVolume) * 100);
		}
	}
}
