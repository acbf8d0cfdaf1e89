/*
 * Draws theme-divider strips around RecyclerView grid items and reserves matching space for each
 * item. onDraw paints, for each attached child, a strip under it and a strip to its right, sized
 * from the divider's intrinsic height and width. getItemOffsets decides which of those gaps an
 * item gets from its adapter position, the span count and the total item count. It uses
 * getSpanCount, isBottomEdge and isRightEdge, which tell GridLayoutManager apart from
 * StaggeredGridLayoutManager and, in the staggered case, look at its orientation.
 */
package com.belvilor.android.general_child.imgsel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

 /**
  * A single attribute, so index 0 of the styled array is the theme's list divider.
  */
 private static final int[] ATTRS = new int[] {
         android.R.attr.listDivider
 };

 private Drawable divider;

 public DividerGridItemDecoration(Context context) {
     // Resolves the drawable from the context theme, then recycles the array because only the
     // drawable is kept. Drawing and offsets both need divider to be non-null.
     final TypedArray a = context.obtainStyledAttributes(ATTRS);
     divider = a.getDrawable(0);
     a.recycle();
 }

 @Override
 public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
     // Both passes run over every attached child on every draw and skip the edge checks, so each
     // visible child gets both strips painted.
     drawVertical(c, parent);
     drawHorizontal(c, parent);
 }

 private int getSpanCount(RecyclerView parent) {
     // 列数
	 int spanCount = -1;
     // Any other layout manager leaves -1, and the edge checks then fall through to false.
     RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
     if (layoutManager instanceof GridLayoutManager) {
         spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

     } else if (layoutManager instanceof StaggeredGridLayoutManager) {
         spanCount = ((StaggeredGridLayoutManager) layoutManager)
                 .getSpanCount();
     }
     return spanCount;
 }

//绘制纵向 item 分割线
 public void drawVertical(Canvas c, RecyclerView parent) {
     final int childCount = parent.getChildCount();
     for (int i = 0; i < childCount; i++) {
         final View child = parent.getChildAt(i);
         final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                 .getLayoutParams();
         // Strip below the child: it spans the child's width plus its horizontal margins, and is
         // widened by one divider width so it also covers the corner where the right-hand strip
         // ends.
         final int left = child.getLeft() - params.leftMargin;
         final int right = child.getRight() + params.rightMargin
                 + divider.getIntrinsicWidth();
         final int top = child.getBottom() + params.bottomMargin;
         final int bottom = top + divider.getIntrinsicHeight();
         divider.setBounds(left, top, right, bottom);
         divider.draw(c);
     }
 }

//绘制横向 item 分割线
 public void drawHorizontal(Canvas c, RecyclerView parent) {
     final int childCount = parent.getChildCount();
     for (int i = 0; i < childCount; i++) {
         final View child = parent.getChildAt(i);
         final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                 .getLayoutParams();
         // Strip right of the child: it covers the child's height plus its vertical margins,
         // starts after the right margin and is one divider width wide.
         final int top = child.getTop() - params.topMargin;
         final int bottom = child.getBottom() + params.bottomMargin;
         final int left = child.getRight() + params.rightMargin;
         final int right = left + divider.getIntrinsicWidth();
         divider.setBounds(left, top, right, bottom);
         divider.draw(c);
     }
 }

//是否是最右边一列
 private boolean isRightEdge(RecyclerView parent, int pos, int spanCount,
         int childCount) {
     RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
     if (layoutManager instanceof GridLayoutManager) {
         // With span 3, positions 2, 5 and 8 give (pos+1)%3 == 0, so they count as the last
         // column.
         if ((pos + 1) % spanCount == 0){
             return true;
         }
     } else if (layoutManager instanceof StaggeredGridLayoutManager) {
         int orientation = ((StaggeredGridLayoutManager) layoutManager)
                 .getOrientation();
         if (orientation == StaggeredGridLayoutManager.VERTICAL) {
             if ((pos + 1) % spanCount == 0){
                 return true;
             }
         } else {
             // In the horizontal staggered case the count is rounded down to a multiple of
             // spanCount, so with 7 items and span 3 positions 6 and up count.
             childCount = childCount - childCount % spanCount;
             if (pos >= childCount){
                 return true;
             }
         }
     }
     return false;

 }

//是否是最下面
 private boolean isBottomEdge(RecyclerView parent, int pos, int spanCount,
         int childCount) {
     RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
     if (layoutManager instanceof GridLayoutManager) {
         // With 7 items and span 3 the bound is 7 - 1 = 6, so only position 6 counts. With 6 items
         // the bound stays 6, so no position counts.
         if (pos >= childCount - childCount % spanCount){
             return true;
         }
     } else if (layoutManager instanceof StaggeredGridLayoutManager) {
         int orientation = ((StaggeredGridLayoutManager) layoutManager)
                 .getOrientation();
         // StaggeredGridLayoutManager 且纵向滚动
         if (orientation == StaggeredGridLayoutManager.VERTICAL) {
             childCount = childCount - childCount % spanCount;
             // 如果是最后一行，则不需要绘制底部
             if (pos >= childCount){
                 return true;
             }
         } else {
             // 如果是最后一行，则不需要绘制底部
             if ((pos + 1) % spanCount == 0){
                 return true;
             }
         }
     }
     return false;
 }
 @Override
 public void getItemOffsets(Rect outRect, int itemPosition,
         RecyclerView parent) {
     // The count comes from the adapter rather than the attached children, so positions are
     // checked against the whole data set. parent must have an adapter.
     int spanCount = getSpanCount(parent);
     int childCount = parent.getAdapter().getItemCount();
     // Bottom-edge items get only a right gap, right-edge items only a bottom gap, and all others
     // get both. Bottom is tested first, so an item on both edges gets only the right gap.
     if (isBottomEdge(parent, itemPosition, spanCount, childCount)) {
         outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
     }else if(isRightEdge(parent, itemPosition, spanCount, childCount)){
    	 outRect.set(0, 0, 0, divider.getIntrinsicHeight());
     }else {
         outRect.set(0, 0, divider.getIntrinsicWidth(),
                 divider.getIntrinsicHeight());
     }

 }
}
