package com.belvilor.android.general_child.widget.wqrecycler.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belvilor.android.general_child.widget.wqrecycler.adapter.HFRecAdapter;

/**
 * Puts space between the data items of a linear or grid list. With includeEdge the space is also
 * put before the first and after the last item (and on the outer sides of a grid). Header and
 * footer views of the adapter get no space.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    private boolean includeEdge;
    private HFRecAdapter adapter;

    public SpaceItemDecoration(int space, boolean includeEdge, HFRecAdapter adapter) {
        this.space = space;
        this.includeEdge = includeEdge;
        this.adapter = adapter;
    }

    public void setAdapter(HFRecAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        if (adapter != null) {
            position = adapter.toDataPosition(position);
            if (position < 0) {
                return;
            }
            count = adapter.getDataCount();
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) lm).getSpanCount();
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;
                if (position < spanCount) {
                    outRect.top = space;
                }
                outRect.bottom = space;
            } else {
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
                if (position >= spanCount) {
                    outRect.top = space;
                }
            }
        } else {
            boolean horizontal = lm instanceof LinearLayoutManager
                    && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL;
            int before = position > 0 || includeEdge ? space : 0;
            int after = includeEdge && position == count - 1 ? space : 0;
            if (horizontal) {
                outRect.left = before;
                outRect.right = after;
            } else {
                outRect.top = before;
                outRect.bottom = after;
            }
        }
    }
}
