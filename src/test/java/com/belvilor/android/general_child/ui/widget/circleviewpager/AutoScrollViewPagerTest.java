package com.belvilor.android.general_child.ui.widget.circleviewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * While auto scroll runs the pager moves on one page per interval, wrapping at the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoScrollViewPagerTest {

    @Test
    public void movesOnePagePerInterval() {
        Context context = RuntimeEnvironment.getApplication();
        AutoScrollViewPager pager = new AutoScrollViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setInterval(1000);
        pager.startAutoScroll();
        assertTrue(pager.isAutoScrolling());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(0, pager.getCurrentItem());

        pager.stopAutoScroll();
        assertFalse(pager.isAutoScrolling());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, pager.getCurrentItem());
    }
}
