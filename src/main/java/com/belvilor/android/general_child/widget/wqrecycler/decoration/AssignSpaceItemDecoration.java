package com.belvilor.android.general_child.widget.wqrecycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item the same left, top, right and bottom space.
 */
public class AssignSpaceItemDecoration extends SpaceItemDecoration {

    private int left;
    private int top;
    private int right;
    private int bottom;

    public AssignSpaceItemDecoration(int left, int top, int right, int bottom) {
        super(0, false, null);
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
