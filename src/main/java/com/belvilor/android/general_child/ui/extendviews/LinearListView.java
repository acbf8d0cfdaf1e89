/*
 * Lays out a fixed, non-recycling list. setAdapter builds every adapter row at once and adds each
 * as a direct child, optionally after a header and with a colored divider after rows. Divider,
 * width, footer and click settings are read only inside setAdapter, so they must be set before it.
 * A click reports the row's position stored in its tag.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.ItemAdapter;

/**
 * 线性列表控件
 *
 */
public class LinearListView extends LinearLayout implements View.OnClickListener{
    private ItemAdapter adapter;
    private int dividerHeight;
    private int dividerColor;
    private boolean footerEnabled = true;
    private OnItemClickListener itemClickListener;
    private View headerView;

    /**
     * 0 means rows match the parent's width; any other value is used as a pixel width.
     */
    private int itemWidth = 0;

    public LinearListView(Context context) {
        super(context);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDivider(int height){
        this.dividerHeight = height;
    }

    public void setDividerColor(int color){
        this.dividerColor = color;
    }

    public void setFooterEnabled(boolean enabled){
        this.footerEnabled = enabled;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ItemAdapter adapter) {
        // Clearing first lets setAdapter be called again with new data without duplicating rows.
        if(getChildCount() > 0){
            removeAllViews();
        }
        if (headerView != null) {
            addView(headerView);
        }
        this.adapter = adapter;
        for (int i=0;i<adapter.getCount();i++) {
            View itemView = adapter.getView(i, null, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth == 0 ? LayoutParams.MATCH_PARENT : itemWidth, LayoutParams.WRAP_CONTENT);
            //按item间隔
            if(itemMargin > 0){
                params.setMargins(itemMargin,0,0,0);
            }
            itemView.setLayoutParams(params);
            // The listener must be set before setAdapter; rows built without one get no tag and no
            // click handling.
            if(itemClickListener != null){
                itemView.setTag(i);
                itemView.setOnClickListener(this);
            }
            addView(itemView);
            // With the footer on, every row gets a divider after it; with it off, the last row
            // gets none. For 3 rows that means 3 dividers against 2.
            if(footerEnabled){
                addDivider();
            }else if(i != (adapter.getCount() - 1)){
                addDivider();
            }
        }
    }

    private void addDivider(){
        // A height of 0 or less adds nothing, and 0 is the default.
        if(dividerHeight > 0){
            View divider = new View(getContext());
            divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight));
            divider.setBackgroundColor(dividerColor);
            addView(divider);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        itemClickListener = onItemClickListener;
    }

    public static interface OnItemClickListener{
        public void onItemClick(View final_ListView, View view ,int postion);
    }


    private int itemMargin;

    @Override
    public void onClick(View v) {
        // The tag holds the row's position as an Integer, set in setAdapter.
        itemClickListener.onItemClick(this,v,(Integer)v.getTag());
    }
}
