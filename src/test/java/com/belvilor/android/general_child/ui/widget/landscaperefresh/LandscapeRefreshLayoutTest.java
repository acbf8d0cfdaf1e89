package com.belvilor.android.general_child.ui.widget.landscaperefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.OnLandscapeRefreshListener;

/**
 * Pulling past the left edge refreshes, past the right edge loads more; a disabled side does
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandscapeRefreshLayoutTest {

    private int refreshes;
    private int loads;

    private void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        float step = (toX - fromX) / 10;
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + step * i, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void pullsAtEitherEdgeReachTheListener() {
        Context context = RuntimeEnvironment.getApplication();
        float density = context.getResources().getDisplayMetrics().density;
        LandscapeRefreshLayout layout = new LandscapeRefreshLayout(context);
        RecyclerView content = new RecyclerView(context);
        content.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        layout.setRefreshListener(new OnLandscapeRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        layout.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 800, 480);

        drag(layout, 100, 100 + 300 * density);
        assertEquals(1, refreshes);
        assertEquals(60 * density, content.getTranslationX(), 0.5f);
        layout.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, content.getTranslationX(), 0.01f);

        layout.setEnableRightRefresh(false);
        drag(layout, 700, 700 - 300 * density);
        assertEquals(0, loads);
        // The list took that gesture and flings; unattached to a window its fling never ends.
        content.stopScroll();
        layout.setEnableRightRefresh(true);
        drag(layout, 700, 700 - 300 * density);
        assertEquals(1, loads);
    }
}
