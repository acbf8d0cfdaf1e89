package com.belvilor.android.general_child.ui.widget.pageindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * One tab per page, titled by the adapter; tapping a tab shows its page and selects it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageIndicatorTest {

    static class TitledAdapter extends PagerAdapter implements TitleProvider {
        @Override
        public String getTitle(int position) {
            return "page " + position;
        }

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
    }

    @Test
    public void tabsFollowThePager() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new TitledAdapter());
        TabPageIndicator indicator = new TabPageIndicator(context);
        indicator.setViewPager(pager);

        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("page 1", ((TextView) tabs.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());

        pager.setCurrentItem(1);
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void aPagerAlreadyOnALaterPageHasThatTabSelected() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new TitledAdapter());
        pager.setCurrentItem(2);
        TabPageIndicator indicator = new TabPageIndicator(context);
        indicator.setViewPager(pager);

        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertTrue(tabs.getChildAt(2).isSelected());
    }
}
