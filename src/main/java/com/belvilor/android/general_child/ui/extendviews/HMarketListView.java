/*
 * Shows a horizontally scrolling row of category chips built from a list of Category objects.
 * setAdapter inflates each chip through CategoryAdapter, wraps it in its own LinearLayout and
 * appends the wrapper to one horizontal container, keeping the chips in itemViews by position.
 * setSelectedItem restyles the old and new chip by index and centers the new one. Clicks are only
 * reported to OnItemClickListener, so the caller must call setSelectedItem itself. Scroll position
 * changes go to an optional OnHScrollListener.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_child.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.CategoryAdapter;
import unnamed.ScreenUtils;

/**
 * 集市类别视图
 *
 */
public class HMarketListView extends HorizontalScrollView {

    public static interface OnItemClickListener {
        public void onItemClick(View view, int index);
    }

    /**
     * Holds the chip views themselves, not their wrappers, by position; setSelectedItem reads them
     * by index.
     */
    private List<View> itemViews;
    private LinearLayout container;
    private LinearLayout.LayoutParams itemParams;
    private OnItemClickListener itemClickListener;
    /**
     * Position of the highlighted chip; setAdapter resets it to 0 through resetSelection.
     */
    private int selectedIndex;
    private CategoryAdapter adapter;

    public HMarketListView(Context context) {
        super(context);
        init();
    }

    public HMarketListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so container exists before setAdapter runs. A
     * HorizontalScrollView takes a single direct child, which is why every chip goes inside
     * container.
     */
    public void init() {
        itemViews = new ArrayList<View>();
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        itemParams.gravity = Gravity.CENTER_VERTICAL;

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置当前选中
     */
    public void setSelectedItem(final int newIndex) {
        // Both selectedIndex and newIndex must be valid positions in itemViews, or get throws
        // IndexOutOfBoundsException, also on an empty list. Re-selecting the current index skips
        // the unstyling and the scroll and only reapplies the checked style.
        if (selectedIndex != newIndex) {
            TextView tv = (TextView) itemViews.get(selectedIndex).findViewById(
                    R.id.tv_category_name);
            tv.setTextColor(getContext().getResources().getColor(R.color.deep_green));
            // findViewById on a view returns the view itself when its id matches, so this sets the
            // background of tv.
            tv.findViewById(R.id.tv_category_name).setBackgroundResource(R.drawable.ic_cat_uncheck);

        }

        final View newItem = itemViews.get(newIndex);
        TextView tv = (TextView) newItem.findViewById(R.id.tv_category_name);
        tv.setTextColor(getContext().getResources().getColor(R.color.white));
        tv.setBackgroundResource(R.drawable.ic_cat_checked);
        if (selectedIndex != newIndex) {
            // scroll so that the selected item ends up centered
            // Posted so the scroll runs after pending layout. Values below zero or past the end
            // are clamped by the scroll view.
            post(new Runnable() {
                @Override
                public void run() {
                    // The item's parent is its wrapper, whose left edge is the offset inside the
                    // scrolled content. Example: wrapper left 500, view width 300 and item width
                    // 80 give 500 - (300 - 80) / 2 = 390, which leaves 110 px on each side of the
                    // chip.
                    final int x = ((View) newItem.getParent()).getLeft() - (getWidth() - newItem.getWidth()) / 2;
                    smoothScrollTo(x,0);
                }
            });
        }

        this.selectedIndex = newIndex;
    }

    /**
     * 重置
     */
    public void resetSelection() {
        selectedIndex = 0;
    }

    public void setAdapter(List<Category> categories) {
        resetSelection();
        itemViews.clear();

        container.removeAllViews();
        adapter = new CategoryAdapter(getContext());
        adapter.setItems(categories);
        // Adds 10 dp of horizontal padding on each side of every chip, e.g. 20 px at density 2.
        int padding = ScreenUtils.dpToPx(getContext(), 10.0F);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, null);
            LinearLayout wrapLayout = wrapWithPadding(item, padding, padding);
            itemViews.add(item);
            container.addView(wrapLayout, itemParams);
            // Copies i into a final local so each listener keeps its own position.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the chip that is already selected are not reported.
                    if (selectedIndex != index && itemClickListener != null) {
                        itemClickListener.onItemClick(v, index);
                    }
                }
            });
        }
    }

    private LinearLayout wrapWithMargins(View item, int leftMargin, int rightMargin) {
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        slp.setMargins(leftMargin, 0, rightMargin, 0);
        item.setLayoutParams(slp);
        LinearLayout wrapLayout = new LinearLayout(getContext());
        wrapLayout.addView(item);
        return wrapLayout;
    }

    private LinearLayout wrapWithPadding(View item, int left, int right) {
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Padding rather than margins keeps the gap inside the clickable chip. It also keeps the
        // chip's left edge at 0 inside its wrapper, which the centering math relies on.
        item.setPadding(left, 0, right, 0);
        LinearLayout wrapLayout = new LinearLayout(getContext());
        wrapLayout.addView(item);
        return wrapLayout;
    }


    public static interface OnHScrollListener {
        public void onScroll(View view, int x, int y);
    }

    private OnHScrollListener hScrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Reports the new scroll offset before the framework's own handling; getScrollX() equals l
        // here.
        if (hScrollListener != null) {
            hScrollListener.onScroll(this, getScrollX(), getScrollY());
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnHScrollListener(OnHScrollListener hScrollListener) {
        this.hScrollListener = hScrollListener;
    }

}
