/*
 * Full-screen lock that plays a bundled animation and hands its timer and video events to handler
 * and listener classes, which reach private members through the static accessors. startLockScreen
 * stores a static UnlockListener and passes the lock type as an extra. For the rest lock, a
 * delayed message is sent after the stored rest time. Back presses and taps on the lock image show
 * a SwitchLockView with a password listener. finishLockScreen clears pending messages and the
 * listener before finishing.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.extendviews.SwitchLockView;

import unnamed.LockCheckPwdListener;
import unnamed.LockScreenHandler;
import unnamed.LockVideoCompletionListener;
import unnamed.LockVideoErrorListener;
import unnamed.PrefUtils;

public class LockScreenActivity extends BaseActivity implements View.OnClickListener {
	private ImageView lockScreenImage;
	private SwitchLockView switchLockView;
	private VideoView videoView;
	private ImageView lastImage;

	/**
	 * Values carried in the lockType extra. Only LOCK_TYPE_REST changes behaviour here: it arms
	 * the timer and triggers onUnlock on finish.
	 */
	public static final int LOCK_TYPE_NONE = 0;
	public static final int LOCK_TYPE_SWIPE = 1;
	public static final int LOCK_TYPE_REST = 2;//休息锁
	private int lockType;

	private Handler handler = new LockScreenHandler(this);
	/**
	 * Static so startLockScreen can hand it over before the activity exists; every
	 * finishLockScreen clears it.
	 */
	public static UnlockListener unlockListener;

	public interface UnlockListener {
		public void onUnlock();
	}

	/**
	 * These static accessors give the handler and listener classes created below access to private
	 * members.
	 */
	public static void finishFrom(LockScreenActivity lockScreenActivity) {
		lockScreenActivity.finishLockScreen();
	}

	public static ImageView getLastImageView(LockScreenActivity lockScreenActivity) {
		return lockScreenActivity.lastImage;
	}

	public static void showLastImageOf(LockScreenActivity lockScreenActivity) {
		lockScreenActivity.showLastImage();
	}

	public static void dismissSwitchLockOf(LockScreenActivity lockScreenActivity) {
		lockScreenActivity.dismissSwitchLock();
	}

	public static Handler getHandler(LockScreenActivity lockScreenActivity) {
		return lockScreenActivity.handler;
	}

	public static void startLockScreen(Activity activity, int lockType, UnlockListener unlockListener) {
		LockScreenActivity.unlockListener = unlockListener;
		Intent intent = new Intent(activity, LockScreenActivity.class);
		intent.putExtra("lockType", lockType);
		activity.startActivity(intent);
	}

	/**
	 * Pending timer messages are removed first, so none is delivered after finish.
	 */
	private void finishLockScreen() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (lockType == LOCK_TYPE_REST) {
			if (unlockListener != null) {
				unlockListener.onUnlock();
			}
		}
		// Cleared for every lock type, so a listener passed with a non-rest lock is dropped
		// without being called.
		unlockListener = null;
		finish();
	}

	@Override
	public String getPageName() {
		return "plockscreen";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_lock_screen);

		// The lock type must be read before scheduleRestTimer uses it. The views must be found
		// before playVideo and bindListeners use them.
		readLockType();
		findViews();
		playVideo();
		bindListeners();
		scheduleRestTimer();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it shows the password switch instead.
		toggleSwitchLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing swaps the video for the last image.
		showLastImage();
	}

	public void scheduleRestTimer() {
		if (lockType != LOCK_TYPE_REST) {
			return;
		}
		if (handler != null) {
			int rest_time = PrefUtils.getIntPrefs("flag_rest_time", 30);
			// The delay is stored in minutes with a default of 30, which gives 30*60*1000 =
			// 1,800,000 ms.
			handler.sendEmptyMessageDelayed(0, rest_time * 60 * 1000);
		}
	}

	private void bindListeners() {
		lockScreenImage.setOnClickListener(this);
	}

	private void findViews() {
		lockScreenImage = (ImageView) findViewById(R.id.iv_lock_screen);
		lastImage = (ImageView) findViewById(R.id.iv_last_img);
		videoView = (VideoView) findViewById(R.id.play_controller);
	}

	private void playVideo() {
		try {
			// Errors while setting up or starting the video are printed, and the lock screen stays
			// up.
			videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.banplayanimation);
			videoView.setOnCompletionListener(new LockVideoCompletionListener(this));
			videoView.setOnErrorListener(new LockVideoErrorListener(this));
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLastImage() {
		lastImage.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
	}

	private void readLockType() {
		lockType = getIntent().getIntExtra("lockType", LOCK_TYPE_NONE);
	}

	@Override
	public void onClick(View view) {
		if (view == lockScreenImage) {
			toggleSwitchLock();
		}
	}

	private void showSwitchLock() {
		switchLockView = new SwitchLockView(LockScreenActivity.this, getPageName());
		((ViewGroup) getWindow().findViewById(android.R.id.content)).addView(switchLockView);
		switchLockView.setOnCheckPwdListener(new LockCheckPwdListener(this));
	}

	private void toggleSwitchLock() {
		// The switch view is created and added once; later calls reset its tip and show it again.
		if (switchLockView != null) {
			switchLockView.setLockTip();
			switchLockView.setVisibility(View.VISIBLE);
		} else {
			showSwitchLock();
		}
	}

	private void dismissSwitchLock() {
		if (switchLockView != null) {
			switchLockView.hide();
		}
	}
}
