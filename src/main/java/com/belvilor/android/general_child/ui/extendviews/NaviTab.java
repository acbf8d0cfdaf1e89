/*
 * A bottom navigation bar of four tabs that stays in sync with a ViewPager. Each tab is tagged
 * with its page index. A tap moves the pager to that index, and the pager's onPageSelected
 * callback repaints the highlight through setSelectTab(). The bar registers itself as the pager's
 * page listener and forwards every callback to a second listener set by the caller. Selected icons
 * and the highlight colour are chosen once in init() from the stored profile.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;

public class NaviTab extends LinearLayout implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private TextView mTvRecom, mTvTopic, mTvOffline, mTvMe, mTipDot;
	private ViewPager mViewPager;
	/**
	 * Index of the last tab chosen by tap or page change.
	 */
	private int mSelectedTab;
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Drawable and colour resource ids for the selected state, defaulted and then overridden per
	 * profile in init().
	 */
	private int mTabRecomRes, mTabTopicRes, mTabOfflineRes, mTabMeRes, mSelectColor;
	/**
	 * Maps page index to its tab view, letting setSelectTab() find the tab for an index.
	 */
	private SparseArray<TextView> mTabCache;

	@TargetApi(11)
	public NaviTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public NaviTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NaviTab(Context context) {
		super(context);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_tab, this);
		mTvRecom = (TextView) findViewById(R.id.tv_tab_recom);
		mTvTopic = (TextView) findViewById(R.id.tv_tab_topic);
		mTvOffline = (TextView) findViewById(R.id.tv_tab_offline);
		mTvMe = (TextView) findViewById(R.id.tv_tab_me);
		mTipDot = (TextView) findViewById(R.id.tv_tip_dot);
		mTvMe.setOnClickListener(this);
		mTvOffline.setOnClickListener(this);
		mTvTopic.setOnClickListener(this);
		mTvRecom.setOnClickListener(this);

		mSelectedTab = 0;
		// Tags are page indices: onClick reads them back as the pager item to show.
		mTvRecom.setTag(0);
		mTvTopic.setTag(1);
		mTvOffline.setTag(2);
		mTvMe.setTag(3);

		mTabCache = new SparseArray<TextView>();
		mTabCache.put((Integer) mTvRecom.getTag(), mTvRecom);
		mTabCache.put((Integer) mTvTopic.getTag(), mTvTopic);
		mTabCache.put((Integer) mTvOffline.getTag(), mTvOffline);
		mTabCache.put((Integer) mTvMe.getTag(), mTvMe);
		
		mTabRecomRes = R.drawable.ic_tab_home_sel;
		mTabTopicRes = R.drawable.ic_tab_channel_sel;
		mTabOfflineRes = R.drawable.ic_tab_offline_sel;
		mTabMeRes = R.drawable.ic_tab_me_sel;
		mSelectColor = R.color.blue_normal;
		// Default is the standard icons in blue. The women profile swaps in alternate icons with
		// red; aged and child keep default icons with yellow and green. Any other profile keeps
		// the defaults.
		String profile = PrefUtils.getProfile();
		if ("general_women".equals(profile)) {
			mTabRecomRes = R.drawable.ic_tab_home_sel_wm;
			mTabTopicRes = R.drawable.ic_tab_channel_sel_wm;
			mTabOfflineRes = R.drawable.ic_tab_offline_sel_wm;
			mTabMeRes = R.drawable.ic_tab_me_sel_wm;
			mSelectColor = R.color.red_normal;
		} else if ("general_aged".equals(profile)) {
			mSelectColor = R.color.yellow_normal;
		} else if ("general_child".equals(profile)) {
			mSelectColor = R.color.green_normal;
		}
	}

	/**
	 * Each setXSelected pairs the top icon with the text colour: profile icon and colour when
	 * selected, plain icon and gray otherwise.
	 */
	private void setRecomSelected(boolean isSelected) {
		if (isSelected) {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, mTabRecomRes, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_home, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setTopicSelected(boolean isSelected) {
		if (isSelected) {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, mTabTopicRes, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_channel, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setOfflineSelected(boolean isSelected) {
		if (isSelected) {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, mTabOfflineRes, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_offline, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	private void setMeSelected(boolean isSelected) {
		if (isSelected) {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, mTabMeRes, 0, 0);
			mTvMe.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_me, 0, 0);
			mTvMe.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}

	public void setViewPager(ViewPager vp) {
		mViewPager = vp;
		if (mViewPager != null) {
			// Replaces any listener already on the pager, so other code that needs page events
			// must register through setOnPageChangeListener(), which this class forwards to.
			mViewPager.setOnPageChangeListener(this);
		}
	}

	public void setCurrentTab(int index) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index, false);
		}
		// Highlight is set directly too, so it updates even when no pager is attached.
		setSelectTab(index);
	}

	public void setTipDotCount(int count) {
		// Any positive count shows the dot and zero or less hides it, but the text is set either
		// way (0 stays hidden with text "0").
		if (count > 0) {
			mTipDot.setVisibility(View.VISIBLE);
		} else {
			mTipDot.setVisibility(View.GONE);
		}

		mTipDot.setText("" + count);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener ls) {
		mPageChangeListener = ls;
	}

	/**
	 * An index outside 0 to 3 matches no tab and leaves the current highlight unchanged.
	 */
	private void setSelectTab(int index) {
		if (mTabCache.get(index) == mTvRecom) {
			setRecomSelected(true);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if (mTabCache.get(index) == mTvTopic) {
			setRecomSelected(false);
			setTopicSelected(true);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if (mTabCache.get(index) == mTvOffline) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(true);
			setMeSelected(false);
		} else if (mTabCache.get(index) == mTvMe) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The highlight is not changed here; it follows from the pager's onPageSelected. Without a
		// pager a tap only records the index.
		mSelectedTab = (Integer) v.getTag();
		if (mViewPager != null) {
			mViewPager.setCurrentItem(mSelectedTab, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mSelectedTab = position;
		setSelectTab(mSelectedTab);
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mPageChangeListener != null) {
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}
	
}
