/*
 * Turns raw touch events on the player into callbacks: taps and long press, pinch scaling, and
 * scrolls sorted by screen region into volume, brightness, swipe or horizontal seek. onTouchEvent
 * feeds the tap detector first, then the scale detector for multi-touch, then the scroll detector,
 * stopping at the first that reports the event handled. downX/downY, recorded on each down by the
 * scroll listener, are shared with onTouchEvent. No callback is delivered until setGestureCallback
 * supplies one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class PlayerGestureHandler {
	/**
	 * Phases passed to onScale: begin and end carry factor 0, only the scale phase carries the
	 * detector's factor.
	 */
	public static final int STATE_BEGIN = 0, STATE_SCALE = 1, STATE_END = 2;
	private Context context;
	private GestureDetectorCompat gestureDetector;
	private GestureDetectorCompat tapDetector;
	private ScaleGestureDetector scaleDetector;

	private float downX, downY;
	/**
	 * Twice the system touch slop; scrolls inside this box around the down point produce no region
	 * callback.
	 */
	private int touchSlop;
	

	public PlayerGestureHandler(Activity context) {
		this.context = context;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop()*2;
		gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
		tapDetector = new GestureDetectorCompat(context, new TapGestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
	}

	private GestureCallback gestureCallback;

	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		if (gestureCallback == null) {
			return false;
		}
		
		// If the tap detector reports the event handled, the scale and scroll detectors never see
		// it.
		if (tapDetector.onTouchEvent(ev)) {
			return result;
		}
		// Scaling is only tried with two or more pointers; an exception from the scale detector is
		// logged and the event falls through to scrolling.
		if (ev.getPointerCount() > 1) {
			try {
				if (null != scaleDetector && scaleDetector.onTouchEvent(ev)) {
					return result;
				}
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
		// When the scroll detector does not consume the event, a finger lift reports whether it
		// moved more than 10 px on either axis: down at (100,100), up at (105,120) gives true.
		if (!gestureDetector.onTouchEvent(ev)) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					gestureCallback.onTouchUp(Math.abs(downX - ev.getX()) > 10 || Math.abs(downY - ev.getY()) > 10);//滑动或移动
					break;
			}
		} else {
			return result;
		}
		return false;
	}

	public interface GestureCallback {
		public void onTouchUp(boolean traceGesture);
		public void onBrightnessChange(float percent);
		public void onVolumeChange(float percent);
		public void onHorizontalSeek(float percent, boolean direction);
		public void onDoubleTap();
		public void onSingleTap();
		public void onScale(float scaleFactor, int scaleState);
		public void onLongPress();
		public void onSwipeDown();

		void onScrollBegin();
	}

	public void setGestureCallback(GestureCallback listener) {
		this.gestureCallback = listener ;
	}
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Set on each down so onScrollBegin fires once, at the first scroll of a gesture.
		 */
		private boolean scrolling = false;
		@Override
		public boolean onDown(MotionEvent e) {
			scrolling = true;
			downX = e.getX();
			downY = e.getY();
			return super.onDown(e);
		}
		@Override
		public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
			if (gestureCallback == null || downEvent == null || currentEvent == null) {
				return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
			}
			if(scrolling){
				gestureCallback.onScrollBegin();
				scrolling = false;
			}
			
			// onScrollBegin has already fired at this point, even when the move stays within the
			// slop and is otherwise ignored.
			if(Math.abs(downX - currentEvent.getX()) < touchSlop && Math.abs(downY - currentEvent.getY()) < touchSlop){
				return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
			}

			// These locals shadow the fields and come from the detector's down event, so every
			// value below is a total since the down, repeated on each scroll event.
			float downX = downEvent.getX();
			float downY = downEvent.getY();
			int screenWidth = AppBootstrap.getScreenWidth(context);
			int screenHeight = AppBootstrap.getScreenHeight(context);

			// Vertical gesture: over 15 px vertically and vertical movement more than half the
			// horizontal. Right third of the screen changes volume, left third brightness, as a
			// fraction of screen height that is positive when moving up: height 1000, finger up
			// 200 gives 0.2.
			if (Math.abs(currentEvent.getY() - downY)>15 && Math.abs(currentEvent.getY()-downY)*2 >  Math.abs(currentEvent.getX() - downX)) {
				if (downX > screenWidth * 2.0 / 3.0) {
					gestureCallback.onVolumeChange((downY - currentEvent.getY()) / screenHeight);
				} else if (downX < screenWidth / 3.0) {
					gestureCallback.onBrightnessChange((downY - currentEvent.getY()) / screenHeight);
				} else {
					// In the middle third, onSwipeDown fires when the finger has risen more than
					// 80 px with under 25 px sideways drift.
					if(Math.abs(currentEvent.getX(0) - downX) < 25 && downY - currentEvent.getY() > 80){
						gestureCallback.onSwipeDown();
					}
				}
			} else if(Math.abs(currentEvent.getX() - downX)>15) {
				// Otherwise a horizontal move over 15 px seeks by distance over five display
				// widths, with direction true when moving right: width 1080, right 540 gives 0.1
				// and true.
				gestureCallback.onHorizontalSeek((currentEvent.getX(0) - downX) / (AppBootstrap.getDisplayWidth(context)*5), downX < currentEvent.getX(0));
			}
			return super.onScroll(downEvent, currentEvent, distanceX, distanceY);
		}

		/**
		 * Double taps are reported by the scroll detector; the tap detector's onSingleTapConfirmed
		 * fires only when no second tap follows.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			if (gestureCallback != null) {
				gestureCallback.onDoubleTap();
			}
			return super.onDoubleTap(e);
		}
	}

	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (gestureCallback != null) {
				gestureCallback.onSingleTap();
			}
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			if (gestureCallback != null) {
				gestureCallback.onLongPress();
			}
		}
	}

	/**
	 * Brackets each pinch with STATE_BEGIN and STATE_END; returning true from onScale makes the
	 * detector reset its factor, so each reported factor is relative to the previous scale event.
	 */
	@SuppressLint("NewApi")
	class ScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if(gestureCallback!=null){
				gestureCallback.onScale(0, STATE_END);
			}
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (gestureCallback != null) {
				gestureCallback.onScale(0, STATE_BEGIN);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (gestureCallback != null) {
				gestureCallback.onScale(detector.getScaleFactor(), STATE_SCALE);
			}
			return true;
		}
	}
}
