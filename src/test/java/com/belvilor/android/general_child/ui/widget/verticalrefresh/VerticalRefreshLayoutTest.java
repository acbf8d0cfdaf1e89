package com.belvilor.android.general_child.ui.widget.verticalrefresh;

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

import com.belvilor.android.general_child.ui.widget.verticalrefresh.footer.BallPulseView;
import com.belvilor.android.general_child.ui.widget.verticalrefresh.header.progresslayout.ProgressLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.OnVerticalRefreshListener;

/**
 * Pulling the content past the header refreshes, pulling it up past the footer loads more; a
 * shorter pull or a disabled side does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerticalRefreshLayoutTest {

    private Context context;
    private VerticalRefreshLayout layout;
    private RecyclerView content;
    private int refreshes;
    private int loads;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        layout = new VerticalRefreshLayout(context);
        layout.setHeaderHeight(50);
        layout.setBottomHeight(50);
        layout.setHeaderView(new ProgressLayout(context));
        layout.setBottomView(new BallPulseView(context));
        content = new RecyclerView(context);
        content.setLayoutManager(new LinearLayoutManager(context));
        layout.addView(content, new ViewGroup.LayoutParams(-1, -1));
        layout.setOnRefreshListener(new OnVerticalRefreshListener() {
            @Override
            public void onRefresh(VerticalRefreshLayout refreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(VerticalRefreshLayout refreshLayout) {
                loads++;
            }
        });
    }

    private void layOut() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        float step = (toY - fromY) / 10;
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private float headerDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndFinishingPutsTheContentBack() {
        layOut();
        drag(100, 100 + 40 * headerDensity());
        settle();
        assertEquals(0, refreshes);
        assertEquals(0, content.getTranslationY(), 0.01f);

        drag(100, 100 + 300 * headerDensity());
        settle();
        assertEquals(1, refreshes);
        assertEquals(50 * headerDensity(), content.getTranslationY(), 0.5f);

        layout.finishRefreshing();
        settle();
        assertEquals(0, content.getTranslationY(), 0.01f);
    }

    @Test
    public void pullUpLoadsMoreUnlessDisabled() {
        layOut();
        layout.setEnableLoadmore(false);
        drag(600, 600 - 300 * headerDensity());
        settle();
        assertEquals(0, loads);
        // The list took that gesture and flings; unattached to a window its fling never ends.
        content.stopScroll();

        layout.setEnableLoadmore(true);
        drag(600, 600 - 300 * headerDensity());
        settle();
        assertEquals(1, loads);
        assertEquals(-50 * headerDensity(), content.getTranslationY(), 0.5f);
        layout.finishLoading();
        settle();
        assertEquals(0, content.getTranslationY(), 0.01f);
    }
}
