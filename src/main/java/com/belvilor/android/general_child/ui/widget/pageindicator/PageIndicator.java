package com.belvilor.android.general_child.ui.widget.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Same contract as the PageIndicator in the indicator package. Implementations follow the bound
 * ViewPager through the OnPageChangeListener they extend.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view --ViewPager
     */
    public void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view -ViewPager
     * @param initialPosition -default Position
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set OnPageChangeListener
     *
     * @param listener OnPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);


    /**
     * Set the current page of both the ViewPager and indicator.
     *
     *
     * @param item Position to set  CurrentItem
     */
    public void setCurrentItem(int item);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    public void notifyDataSetChanged();
}
