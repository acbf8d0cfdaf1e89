package com.belvilor.android.general_child.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a load-more footer and pull-down. While the footer is shown, scrolling to the end
 * asks the listener for more (once, until loadMoreComplete). Pulling the top of the list down asks
 * for a refresh.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    public interface OnScrollChangedListener {
        void onChanged();
    }

    private OnPullDownListener pullDownListener;
    private OnScrollChangedListener scrollChangedListener;
    private LinearLayout footerContent;
    private boolean footerShown;
    private boolean loadingMore;
    private float downY = -1;
    private int pullDistance;

    public ScrollOverListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        pullDistance = (int) (80 * density);
        LinearLayout footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        footerContent.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        footerContent.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setPadding(padding, 0, 0, 0);
        footerContent.addView(text);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerContent.setVisibility(GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.pullDownListener = listener;
    }

    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    /**
     * Shows the footer; reaching the end of the list then loads more.
     */
    public void setShowFooter() {
        footerShown = true;
        footerContent.setVisibility(VISIBLE);
    }

    /**
     * Hides the footer: there is nothing more to load.
     */
    public void setHideFooter() {
        footerShown = false;
        footerContent.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE && scrollChangedListener != null) {
            scrollChangedListener.onChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (footerShown && !loadingMore && rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            if (pullDownListener != null) {
                pullDownListener.onMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && atTop() && ev.getY() - downY > pullDistance && pullDownListener != null) {
                    pullDownListener.onRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }
}
