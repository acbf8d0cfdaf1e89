/*
 * Horizontal scroll strip that builds one child per adapter item and wraps each in a padded
 * LinearLayout inside a single horizontal container. setAdapter rebuilds everything and installs
 * click handlers that forward only taps on a new position. updateSelection restyles each item's
 * topic-name text and background to mark one position. The two keep separate state:
 * selectedPosition decides whether a tap is forwarded, while the highlight changes only when
 * updateSelection is called, so callers do both. Scroll changes are reported to an optional
 * listener.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtils;

public class HListView extends HorizontalScrollView {

    /**
     * Shared by every wrapper: the width wraps content, so items can differ in width, and each
     * item fills the strip's height, centered vertically.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Holds the adapter's item views, not their wrappers, in adapter order. updateSelection treats
     * each list index as the item's position.
     */
    private List<View> itemViews;

    private BaseAdapter adapter;

    private LinearLayout itemContainer;

    private OnItemClickListener itemClickListener;

    private OnHScrollListener scrollListener;

    /**
     * Starts at 0 and is reset to 0 by setAdapter, so a tap on item 0 is not forwarded until
     * another item has been selected.
     */
    private int selectedPosition;//当前选中显示面板

    public HListView(Context context) {
        super(context);
        init();
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        itemViews = new ArrayList<View>();
        itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        itemLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView holds a single direct child, so every item goes into this
        // container.
        addView(itemContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void updateSelection(int position) {
        for (int i = 0; i < itemViews.size(); i++) {
            View v = itemViews.get(i);
            if (i != position) {
                // Every item view must contain tv_topic_name and ll_topic_root. Unselected items
                // get 10sp normal text on a transparent background; the selected one gets 13sp
                // bold text on main_bg. The text color is the same in both cases. A position
                // outside the list leaves every item unselected.
                TextView tv = (TextView)v.findViewById(R.id.tv_topic_name);
                tv.setTextColor(getContext().getResources().getColor(R.color.more_deep_green));
                tv.setTextSize(10);

                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                v.findViewById(R.id.ll_topic_root).setBackgroundResource(R.color.transparent);
            }else{
                TextView tv = (TextView)v.findViewById(R.id.tv_topic_name);
                tv.setTextColor(getContext().getResources().getColor(R.color.more_deep_green));
                tv.setTextSize(13);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                v.findViewById(R.id.ll_topic_root).setBackgroundResource(R.color.main_bg);
            }
        }
    }

    /**
     * Resets only the tap filter; the highlight drawn by updateSelection stays as it is.
     */
    public void resetSelection() {
        selectedPosition = 0;
    }
    
    /**
     * Lets callers keep the tap filter in step after changing the selection from code. A position
     * outside the item range means every tap is forwarded.
     */
    public void setSelectedPosition(int position) {
    	selectedPosition = position;
    }

    public void setAdapter(BaseAdapter adapter) {
        // The selection is reset and the old views removed before the null check, so
        // setAdapter(null) empties the strip.
        resetSelection();
        itemViews.clear();
        itemContainer.removeAllViews();
        this.adapter = adapter;
        if (this.adapter == null)
            return;
        // 10dp of padding on the left and right, converted to pixels for the current screen
        // density.
        int pdL = ScreenUtils.dipToPx(getContext(), 10);
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView is called without a convertView and with a null parent, so each item is
            // built fresh. Later adapter changes show only after setAdapter is called again.
            View v = adapter.getView(i, null, null);
            LinearLayout ll = wrapWithPadding(v, pdL, pdL);
            itemViews.add(v);
            itemContainer.addView(ll, itemLayoutParams);
            final int position = i;
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: after setAdapter, selectedPosition is 0. A tap on item 2 stores 2
                    // and calls the listener with (view, 2), and tapping item 2 again does
                    // nothing. Without a listener, taps do not change selectedPosition.
                    if (selectedPosition != position && itemClickListener != null) {
                        selectedPosition = position;
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    private LinearLayout wrapWithPadding(View v, int left, int right) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Replaces the item's layout params with wrap width and full height. It also overwrites
        // the item's own padding, setting top and bottom to 0.
        v.setLayoutParams(lp);
        v.setPadding(left, 0, right, 0);
        LinearLayout ll = new LinearLayout(getContext());
        ll.addView(v);
        return ll;
    }

    private LinearLayout wrapWithMargins(View v, int left, int right) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(left, 0, right, 0);
        v.setLayoutParams(lp);
        LinearLayout ll = new LinearLayout(getContext());
        ll.addView(v);
        return ll;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // Reports getScrollX and getScrollY to the listener before passing the change on to the
        // base class.
        if (scrollListener != null) {
            scrollListener.onScrolled(this, getScrollX(), getScrollY());
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static interface OnHScrollListener {
        public abstract void onScrolled(View v, int scrollX, int scrollY);
    }

    public void setOnHScrollListener(OnHScrollListener listener) {
        this.scrollListener = listener;
    }

}
