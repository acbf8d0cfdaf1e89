/*
 * Builds view animations that turn about the view's own center. Two factory methods return
 * half-turn rotations into and out of rest. animateScaleRotate plays a scale alongside a rotation
 * that swings back and forth, and does nothing for a null view.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimUtils {
	
	public static RotateAnimation createRotateIn() {
		return new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	}
	
	public static RotateAnimation createRotateOut() {
		return new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	}
	
	public static void animateScaleRotate(View view, float begin, float end, float degree, long duration) {
		if (view != null) {
			// With no pivot given, ScaleAnimation scales about the view's top-left corner, not its
			// center.
			Animation scale = new ScaleAnimation(begin, end, begin, end);
			Animation rotate = new RotateAnimation(-degree, degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

			scale.setDuration(duration);
			// Each swing lasts a tenth of the duration and runs eleven times: the first run plus
			// ten reversed repeats. With 1000 ms, the scale takes 1000 ms and the swings take 1100
			// ms in total.
			rotate.setDuration(duration/10);
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setRepeatCount(10);

			// Passing false keeps each child's own interpolator instead of one shared by the set.
			AnimationSet set = new AnimationSet(false);

			set.addAnimation(scale);
			set.addAnimation(rotate);

			view.startAnimation(set);
		}
	}

}
