// Stand-in for libGDX's Android host activity, com.badlogic.gdx.backends.android.AndroidApplication,
// as this app has it: a subclass of the app's BaseActivity. No GL and no native library:
// initializeForView returns a plain, transparent view that fills the space it is given, and the
// host drives the application listener around it as the libGDX backend does: create and resize
// once the view has a size, render about 60 times a second while the activity is resumed, pause,
// resume and dispose with the activity. Nothing is drawn. It also notes touches, for the
// character's idle timer (lastTouchTime, isInteracting), and carries the xiaowaEnabled flag.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.badlogic.gdx.ApplicationAdapter;
import com.belvilor.android.general_child.ui.BaseActivity;


public abstract class AndroidApplication extends BaseActivity {

	private static final long FRAME_MS = 16;

	public AndroidGraphics graphics;
	/** Cleared by the app when its character view could not be set up. */
	public boolean xiaowaEnabled = true;
	/** When the screen was last touched, in ms; 0 before the first touch. */
	protected long lastTouchTime;

	private boolean touching;
	private ApplicationAdapter listener;
	private boolean created;
	private boolean running;
	private boolean paused;
	private final Handler frames = new Handler(Looper.getMainLooper());

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			if (created) {
				listener.render();
			}
			frames.postDelayed(this, FRAME_MS);
		}
	};

	/** The view to place in the layout; the listener is driven from its size and the activity's lifecycle. */
	public View initializeForView(ApplicationAdapter listener, AndroidApplicationConfiguration config) {
		this.listener = listener;
		if (config != null && config.useWakelock) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		View view = new HostView(this);
		graphics = new AndroidGraphics(view);
		getApplication().registerActivityLifecycleCallbacks(new Lifecycle());
		return view;
	}

	/** True while a finger is on the screen. */
	public boolean isInteracting() {
		return touching;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		lastTouchTime = System.currentTimeMillis();
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startFrames() {
		if (!running) {
			running = true;
			frames.post(frame);
		}
	}

	private void stopFrames() {
		running = false;
		frames.removeCallbacks(frame);
	}

	private void onViewSized(int width, int height) {
		if (!created) {
			created = true;
			listener.create();
		}
		listener.resize(width, height);
	}

	/** Measures like libGDX's fill strategy: all the room the parent offers. */
	private final class HostView extends View {

		HostView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			if (w > 0 && h > 0) {
				onViewSized(w, h);
			}
		}
	}

	/** The activity's own lifecycle, seen without overriding its methods. */
	private final class Lifecycle implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(Activity activity) {
			if (activity != AndroidApplication.this) {
				return;
			}
			if (paused && created) {
				listener.resume();
			}
			paused = false;
			startFrames();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity != AndroidApplication.this) {
				return;
			}
			stopFrames();
			paused = true;
			if (created) {
				listener.pause();
			}
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity != AndroidApplication.this) {
				return;
			}
			stopFrames();
			if (created) {
				created = false;
				listener.dispose();
			}
			getApplication().unregisterActivityLifecycleCallbacks(this);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
