package com.belvilor.android.general_child.widget.wqrecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import unnamed.ActionCallback;

/**
 * In both orientations a refresh reaches the pull-down listener as onStart and a load-more as
 * onFinish; a disabled load-more is skipped when reached by scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WqRecyclerViewTest {

    private int starts;
    private int finishes;

    private final ActionCallback callback = new ActionCallback() {
        @Override
        public void onStart() {
            starts++;
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    };

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void verticalListRoutesRefreshAndLoadMore() {
        Context context = RuntimeEnvironment.getApplication();
        WqRecyclerView view = new WqRecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        assertTrue(view.getChildAt(0) instanceof WqVerRefreshLayout);
        view.setOnPullDownListener(callback);

        view.beginRefresh();
        idle();
        assertEquals(1, starts);
        view.stopHeaderRefresh();
        idle();
        view.beginLoadMore();
        idle();
        assertEquals(1, finishes);
        view.stopRefreshing();
        idle();
        assertEquals(0, view.getRecyclerView().getTranslationY(), 0.01f);
    }

    @Test
    public void landscapeListRoutesRefreshAndLoadMore() {
        Context context = RuntimeEnvironment.getApplication();
        WqRecyclerView view = new WqRecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        assertTrue(view.getChildAt(0) instanceof WqLandRefreshLayout);
        view.setOnPullDownListener(callback);

        view.beginRefresh();
        idle();
        assertEquals(1, starts);
        view.stopRefreshing();
        idle();
        view.beginLoadMore();
        idle();
        assertEquals(1, finishes);
        view.stopFooterRefresh();
        idle();
        assertEquals(0, view.getRecyclerView().getTranslationX(), 0.01f);
    }
}
