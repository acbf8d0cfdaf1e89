package com.belvilor.android.general_child.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Touching a star rates up to it and tells the listener the change came from the user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleRatingBarTest {

    private float lastRating = -1;
    private boolean lastFromUser;

    @Test
    public void touchRatesUpToTheTouchedStar() {
        SimpleRatingBar bar = new SimpleRatingBar(RuntimeEnvironment.getApplication());
        bar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                lastRating = rating;
                lastFromUser = fromUser;
            }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(28, View.MeasureSpec.EXACTLY));
        int width = bar.getMeasuredWidth();
        bar.layout(0, 0, width, 28);

        bar.setRating(2);
        assertEquals(2, lastRating, 0);
        assertEquals(false, lastFromUser);

        long t = SystemClock.uptimeMillis();
        // The middle of the fourth star.
        float x = width * 3.5f / 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 14, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 14, 0));
        assertEquals(4, lastRating, 0);
        assertTrue(lastFromUser);
    }
}
