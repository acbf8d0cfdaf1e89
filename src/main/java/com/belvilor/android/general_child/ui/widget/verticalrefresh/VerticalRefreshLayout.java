package com.belvilor.android.general_child.ui.widget.verticalrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.general_child.ui.widget.PullLayout;

import unnamed.OnVerticalRefreshListener;

/**
 * Holds one scrolling content view. Pulling the content down at its top shows the header and,
 * past the header height, refreshes; pulling it up at its bottom shows the footer and loads more.
 * With auto load more, reaching the bottom of a RecyclerView content loads more by itself.
 */
public class VerticalRefreshLayout extends PullLayout {

    /**
     * Header or footer views that follow the pull.
     */
    public interface PullView {
        void onPull(float fraction);

        void startAnim();

        void reset();
    }

    private float headerHeight;
    private float bottomHeight;
    private View headerView;
    private View bottomView;
    private OnVerticalRefreshListener refreshListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean autoLoadMore;
    private boolean autoLoadHooked;

    public VerticalRefreshLayout(Context context) {
        super(context, null, 0);
        init(context);
    }

    public VerticalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public VerticalRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headerHeight = dp(60);
        bottomHeight = dp(60);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Height in dp the header must be pulled to refresh.
     */
    public void setHeaderHeight(float height) {
        headerHeight = dp(height);
        if (headerView != null) {
            headerView.getLayoutParams().height = (int) headerHeight;
            headerView.requestLayout();
            applyOffset(offset);
        }
    }

    /**
     * Height in dp the footer must be pulled to load more.
     */
    public void setBottomHeight(float height) {
        bottomHeight = dp(height);
        if (bottomView != null) {
            bottomView.getLayoutParams().height = (int) bottomHeight;
            bottomView.requestLayout();
            applyOffset(offset);
        }
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) headerHeight, Gravity.TOP));
        }
        applyOffset(offset);
    }

    public void setBottomView(View view) {
        if (bottomView != null) {
            removeView(bottomView);
        }
        bottomView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, (int) bottomHeight, Gravity.BOTTOM));
        }
        applyOffset(offset);
    }

    public void setOnRefreshListener(OnVerticalRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        this.enableLoadmore = enable;
    }

    /**
     * Loads more as soon as a RecyclerView content is scrolled to its end.
     */
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
        View content = getContentView();
        if (autoLoadMore && !autoLoadHooked && content instanceof RecyclerView) {
            autoLoadHooked = true;
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && VerticalRefreshLayout.this.autoLoadMore && enableLoadmore
                            && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void startRefresh() {
        if (refreshing || loading) {
            return;
        }
        refreshing = true;
        animateTo(headerHeight);
        if (headerView instanceof PullView) {
            ((PullView) headerView).startAnim();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void startLoadMore() {
        if (refreshing || loading) {
            return;
        }
        loading = true;
        animateTo(-bottomHeight);
        if (bottomView instanceof PullView) {
            ((PullView) bottomView).startAnim();
        }
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    public void finishRefreshing() {
        if (refreshing) {
            refreshing = false;
            if (headerView instanceof PullView) {
                ((PullView) headerView).reset();
            }
            animateTo(0);
        }
    }

    public void finishLoading() {
        if (loading) {
            loading = false;
            if (bottomView instanceof PullView) {
                ((PullView) bottomView).reset();
            }
            animateTo(0);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != bottomView) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected float along(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    protected boolean canPull(boolean start) {
        View content = getContentView();
        return (start ? enableRefresh : enableLoadmore) && content != null && !content.canScrollVertically(start ? -1 : 1);
    }

    @Override
    protected float edge(boolean start) {
        return start ? headerHeight : bottomHeight;
    }

    @Override
    protected void pulled(boolean start) {
        if (start) {
            startRefresh();
        } else {
            startLoadMore();
        }
    }

    @Override
    protected void applyOffset(float value) {
        offset = value;
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - headerHeight);
            if (!refreshing && offset > 0 && headerView instanceof PullView) {
                ((PullView) headerView).onPull(offset / headerHeight);
            }
        }
        if (bottomView != null) {
            bottomView.setTranslationY(offset + bottomHeight);
            if (!loading && offset < 0 && bottomView instanceof PullView) {
                ((PullView) bottomView).onPull(-offset / bottomHeight);
            }
        }
    }
}
