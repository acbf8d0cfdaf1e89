/*
 * A header view that shows a blurred title bar above a horizontally scrolling strip of page
 * labels. init() inflates the layout once and caches its child views. setPageList() then builds a
 * fresh PageAdapter and sizes the blur backdrop. The adapter marks the row whose index equals
 * mSelectPage. A tap on a row stores its index and reports it to the OnItemClickListener.
 * setSelection() scrolls the strip to a label, and it must run after the rows exist.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ToastUtils;
import unnamed.LogUtils;
import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;
import com.belvilor.android.general_child.ui.widget.blur.BlurImageView;

import java.util.List;

public class HorizontalScrollPageView extends LinearLayout {

	private LinearListView mPageListView;
	private PageAdapter mAdapter;
	private TextView mMainTitle;
	private TextView mSubTitle;
	/**右上角按钮*/
	public ImageButton mMoreImgBtn;
	
	private OnItemClickListener mListener;
	/**
	 * Shared by setPage(), the row click handler and PageAdapter.getView(). Changing it does not
	 * repaint existing rows: the highlight only moves when rows are rebuilt, for example by
	 * notifyDataSetChanged() or setPageList().
	 */
	public int mSelectPage;
	private HorizontalScrollView mHScrollView;
	public BlurImageView mBlur;
	public RelativeLayout mTitleLayout;

	public interface OnItemClickListener {
		void onItemClickListener(int position);
	}

	@TargetApi(11)
	public HorizontalScrollPageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HorizontalScrollPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalScrollPageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Inflates straight into this view, so every findViewById below depends on the ids in that
		// layout.
		LayoutInflater.from(getContext()).inflate(R.layout.include_scroll_page_view, this);
		mBlur = (BlurImageView) findViewById(R.id.blur_title_view);
		mBlur.doBlur(0);
		mMainTitle = (TextView) findViewById(R.id.tv_main_title);
		mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
		mMoreImgBtn = (ImageButton) findViewById(R.id.img_menu);
		mHScrollView = (HorizontalScrollView) findViewById(R.id.hsl_tabs);
		mPageListView = (LinearListView) findViewById(R.id.ll_list_view);
		mTitleLayout = (RelativeLayout) findViewById(R.id.v_include_title_bar);
	}
	
	public void setSelection(final int pos) {
		// Posting defers the scroll until after pending layout, so the child positions read by
		// getXByEvery are measured values rather than stale or zero ones.
		mHScrollView.post(new Runnable() {
			public void run() {
				mHScrollView.smoothScrollTo(getXByEvery(pos), 0);
			}
		});
	}
	
	/**
	 * Returns the x of the label inside item pos, or 0 when pos is not below the number
	 * of items laid out. The value is in the scroll view's content coordinates.
	 */
	private int getXByEvery(int pos) {
		int[] location = new int[2];
		int[] scrollLocation = new int[2];
		int xPos = 0;
		
		if (mPageListView.getChildCount() > pos) {
			// Each row must be a LinearLayout whose first child is the label; any other row layout
			// makes this cast fail.
			View view = ((LinearLayout)mPageListView.getChildAt(pos)).getChildAt(0);
			view.getLocationOnScreen(location);
			mHScrollView.getLocationOnScreen(scrollLocation);
			// Converts a screen x to a content x. For example, label at screen x 500, scroll view
			// at 20 and already scrolled by 100 gives 580, so smoothScrollTo(580) brings the
			// label's left edge to the strip's left edge.
			xPos = location[0] - scrollLocation[0] + mHScrollView.getScrollX();
		}
		LogUtils.d("x pos ------> " + xPos);
		return xPos;
	}
	
	/**
	 * Playlist mode: hides the subtitle and logo and makes the back view's background transparent.
	 * setTitle() restores the subtitle and logo but not that background.
	 */
	public void setPlaylistName(String name) {
		mMainTitle.setText(name);
		mMoreImgBtn.setVisibility(View.VISIBLE);
		mSubTitle.setVisibility(View.GONE);
		findViewById(R.id.img_logo).setVisibility(View.GONE);
		findViewById(R.id.v_back).setBackgroundResource(R.drawable.transparent);
	}

	public void setTitle(String mainTitle, String subTitle, boolean showMoreBtn) {
		mMainTitle.setVisibility(View.VISIBLE);
		mSubTitle.setVisibility(View.VISIBLE);
		findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
		mMainTitle.setText(mainTitle);
		mSubTitle.setText(subTitle);
		mMoreImgBtn.setVisibility(showMoreBtn ? View.VISIBLE : View.GONE);
	}

	/**
	 * 定位到指定的页
	 * 
	 * @param page
	 *            从0开始
	 */
	public void setPage(int page) {
		// Only records the index; rows already built keep their old highlight until they are
		// rebuilt.
		mSelectPage = page;
	}

	/**
	 * 设置页信息,用以表示该显示的分段
	 * 
	 * @param pageList
	 */
	public void setPageList(List<String> pageList) {
		final ViewGroup.LayoutParams params = mBlur.getLayoutParams();
		// Zero or one page hides the tab strip. The blur height then depends on the title bar:
		// hidden bar gives 0, shown bar gives the title bar height. With two or more pages it is
		// the sub-title height (bar hidden) or the mode bar height (bar shown).
		if (ToastUtils.isEmpty(pageList) || pageList.size() <= 1) {
			mHScrollView.setVisibility(View.GONE);
			if (mTitleLayout.getVisibility() == View.GONE) {
				params.height = 0;
			} else {
				params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
			}
		} else {
			mHScrollView.setVisibility(View.VISIBLE);
			if (mTitleLayout.getVisibility() == View.GONE) {
				params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_sub_title_height);
			} else {
				params.height = getResources().getDimensionPixelSize(R.dimen.mode_title_bar_height);
			}
		}
		
		// A new adapter per call drops any previous one, so getPageList() reflects only the latest
		// list.
		mAdapter = new PageAdapter(getContext());
		mAdapter.setItems(pageList);
		mPageListView.setAdapter(mAdapter);
		// params is the blur view's own params object, changed in place above; setting it again
		// after the post makes the new height take effect, and the blur is redone at that size.
		post(new Runnable() {
			
			public void run() {
				mBlur.setLayoutParams(params);
				mBlur.doBlur(0);
			}
		});
	}
	
	public List<String> getPageList() {
		// Null until setPageList() has been called.
		return mAdapter != null ? mAdapter.getItems() : null;
	}
	
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnPageSelectedListener(OnItemClickListener l) {
		mListener = l;
	}
	
	public void setOnBackListener(OnClickListener l) {
		findViewById(R.id.v_back).setOnClickListener(l);
	}
	
	public void setOnMoreClickListener(OnClickListener l) {
		mMoreImgBtn.setOnClickListener(l);
	}

	class PageAdapter extends ItemAdapter<String> {

		public PageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every row is inflated anew and its selected state is
			// always computed fresh from mSelectPage.
			View view = LayoutInflater.from(HorizontalScrollPageView.this.getContext()).inflate(R.layout.list_item_page,	null);
			TextView tv = (TextView) view.findViewById(R.id.tv_page);
			tv.setText((String) getItem(position));
			tv.setSelected(mSelectPage == position);
			if (mSelectPage == position) {
				tv.setTextColor(getResources().getColor(R.color.white));
			} else {
				tv.setTextColor(getResources().getColor(R.color.text_trans_white));
			}

			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stored before the listener runs, so the listener can read mSelectPage and
					// see the new index.
					mSelectPage = position;
					if (mListener != null) {
						mListener.onItemClickListener(position);
					}
				}
			});

			return view;
		}
	}
}
