/*
 * Wraps a RecyclerView in a pull-to-refresh container chosen by the layout manager's scroll
 * direction. The container is a WqVerRefreshLayout inflated from a layout, or a programmatic
 * WqLandRefreshLayout. setLayoutManager rebuilds the container and a fresh RecyclerView, then
 * reapplies the stored SpaceItemDecoration and adapter. Every refresh, load-more and enable method
 * then dispatches on orientation to whichever container is current. setLayoutManager must
 * therefore run before the other methods, because the refresh containers and the RecyclerView are
 * only created there.
 */
package com.belvilor.android.general_child.widget.wqrecycler;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HFRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import unnamed.ActionCallback;
import android.support.annotation.Nullable;
import unnamed.ProgressCallback;

public class WqRecyclerView extends FrameLayout {

    private static final String TAG = "WqRecyclerView";
    /**
     * Replaced by a new instance on each orientation switch, so listeners and decorations added
     * directly to it are lost then.
     */
    private AbsRecyclerView recyclerView;
    private WqVerRefreshLayout verticalRefresh;
    private WqLandRefreshLayout landscapeRefresh;

    /**
     * Starts as VERTICAL while verticalRefresh is still null, so vertical-branch calls need
     * setLayoutManager to have run first.
     */
    private Orientation orientation = Orientation.VERTICAL;
    private Context context;
    /**
     * Stored, together with the adapter below, so that setLayoutManager can reapply them to the
     * newly created RecyclerView.
     */
    private SpaceItemDecoration itemDecoration;
    private HFRecAdapter adapter;

    public WqRecyclerView(Context context) {
        super(context);
        initContext(context);
    }

    public WqRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WqRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WqRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
    }


    private void applyRecyclerDefaults() {
        if (recyclerView != null) {
            // Fills the parent only when no layout params were set, and leaves existing ones
            // untouched.
            recyclerView.setHasFixedSize(true);
            if (recyclerView.getLayoutParams() == null) {
                recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 获取当前LayoutManager
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        // Depends on setLayoutManager having created the RecyclerView first.
        return recyclerView.getLayoutManager();
    }

    /**
     * 设置滑动方向,LinearLayoutManager
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        if (layout != null) {
            // Vertical is checked first, so a manager that scrolls both ways yields the vertical
            // container; one that scrolls neither way causes no switch.
            if (layout.canScrollVertically()) {
                switchToVertical();
            } else if (layout.canScrollHorizontally()) {
                switchToLandscape();
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(layout);
                // The stored decoration and adapter are reapplied to the new RecyclerView.
                if (itemDecoration != null) {
                    setSpaceItemDecoration(itemDecoration);
                }
                if (adapter != null) {
                    setAdapter(adapter);
                }
            }
        }
    }

    /**
     * 设置条目间距
     */
    public void setSpaceItemDecoration(SpaceItemDecoration itemDecoration) {
        // The decoration is kept even before a RecyclerView exists, and setLayoutManager applies
        // it later.
        this.itemDecoration = itemDecoration;
        if (recyclerView != null) {
            recyclerView.addItemDecoration(this.itemDecoration);
        }
        if (adapter != null)
            this.itemDecoration.setAdapter(adapter);
    }

    /**
     * 添加条目装饰
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        // Unlike setSpaceItemDecoration, this decoration is not stored, so it is not carried over
        // to a new RecyclerView.
        if (recyclerView != null)
            recyclerView.addItemDecoration(decoration);
    }


    /**
     * 设置Adapter
     */
    public void setAdapter(HFRecAdapter adapter) {
        this.adapter = adapter;
        // The decoration receives the adapter before the RecyclerView does.
        if (itemDecoration != null)
            itemDecoration.setAdapter(this.adapter);
        if (recyclerView != null)
            recyclerView.setAdapter(this.adapter);
    }

    /**
     * 纵向切换
     */
    private void switchToVertical() {
        orientation = Orientation.VERTICAL;
        if (landscapeRefresh != null) {
            // Clears and drops any landscape container, so only one orientation's container exists
            // at a time.
            landscapeRefresh.removeAllViews();
            landscapeRefresh = null;
        }
        // Each switch inflates a fresh refresh layout and RecyclerView pair from view_wq_recycler.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_wq_recycler, null);
        verticalRefresh = (WqVerRefreshLayout) contentView.findViewById(R.id.refresh_view);
        recyclerView = (AbsRecyclerView) contentView.findViewById(R.id.recycler_view);
        applyRecyclerDefaults();
        // Clears this frame so the new refresh layout is its only child.
        removeAllViews();
        addView(verticalRefresh);
    }

    /**
     * 横向切换
     */
    private void switchToLandscape() {
        orientation = Orientation.LANDSCAPE;
        if (verticalRefresh != null) {
            verticalRefresh.removeAllViews();
            verticalRefresh = null;
        }
        // An existing landscape container is reused after its children are cleared; otherwise a
        // new one is built to fill the parent.
        if (landscapeRefresh != null) {
            landscapeRefresh.removeAllViews();
        } else {
            landscapeRefresh = new WqLandRefreshLayout(context);
            landscapeRefresh.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        recyclerView = new AbsRecyclerView(context);
        applyRecyclerDefaults();
        landscapeRefresh.addView(recyclerView);
        removeAllViews();
        addView(landscapeRefresh);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // A null listener, or one added before the RecyclerView exists, is ignored.
        if (recyclerView != null && onScrollListener != null)
            recyclerView.addOnScrollListener(onScrollListener);
    }

    public void setRefreshScrollListener(final ProgressCallback callback) {
        // Only in landscape is the callback also handed to the refresh container.
        if (orientation != Orientation.VERTICAL) {
            if (orientation == Orientation.LANDSCAPE && landscapeRefresh != null) {
                landscapeRefresh.setRefreshScrollListener(callback);
            }
        }
        if (callback != null) {
            // In every orientation, scroll deltas are reported as onProgress(dx, dy, 0).
            addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (callback != null) {
                        callback.onProgress(dx, dy, 0);
                    }
                }
            });
        }
    }


    /**
     * 开启下拉刷新
     */
    public void setOnPullDownListener(ActionCallback pullDownListener) {
        // Requires the current orientation's container to exist, or the call throws a
        // NullPointerException.
        if (orientation == Orientation.VERTICAL)
            verticalRefresh.setOnPullDownListener(pullDownListener);
        else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.setOnPullDownListener(pullDownListener);
    }

    /**
     * 开启上拉加载
     */
    public void setAutoLoadMore() {
        if (orientation == Orientation.VERTICAL)
            verticalRefresh.setAutoLoadMore();
        else if (orientation == Orientation.LANDSCAPE && recyclerView != null) {
            // Landscape has no built-in auto load, so a scroll listener watches for the last item
            // coming into full view.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int count = layoutManager.getItemCount();
                    if (layoutManager instanceof GridLayoutManager) {
                        int lastCompletePosition = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        int firstCompletePosition = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        // For example, with 20 items, fully visible items 15 through 19 give last
                        // == 19 == count - 1 and first != 0, so loading starts. When all items fit
                        // and the first fully visible item is 0, nothing loads.
                        if (firstCompletePosition != 0 && lastCompletePosition == count - 1)
                            beginLoadMore();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        int lastCompletePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                        int firstCompletePosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                        if (firstCompletePosition != 0 && lastCompletePosition == count - 1)
                            beginLoadMore();
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] lastCompletePositions = ((StaggeredGridLayoutManager) layoutManager)
                                .findLastCompletelyVisibleItemPositions(null);
                        int[] firstCompletePositions = ((StaggeredGridLayoutManager) layoutManager)
                                .findFirstCompletelyVisibleItemPositions(null);
                        int lastCurrent = layoutManager.getItemCount() - 1;
                        // Checks whether any span has fully shown the last item. If so, loading
                        // starts when any span's first fully visible item is non-zero, and either
                        // way the check returns.
                        for (int lastCompletePosition : lastCompletePositions) {
                            if (lastCompletePosition == lastCurrent) {
                                for (int firstCompletePosition : firstCompletePositions)
                                    if (firstCompletePosition != 0) {
                                        beginLoadMore();
                                        return;
                                    }
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 平滑滚动到指定位置
     */
    public void smoothScrollToPosition(int pos) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(pos);
        }
    }

    /**
     * 停止刷新
     */
    public void stopRefreshing() {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.finishAllRefresh();
        } else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.finishRefresh();
    }

    /**
     * 停止下拉刷新
     */
    public void stopHeaderRefresh() {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.finishRefresh();
        } else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.finishRefresh();
    }

    /**
     * 停止上拉加载
     */
    public void stopFooterRefresh() {
        if (orientation == Orientation.VERTICAL) {
            // In landscape, stopping the footer and stopping the header both call the same
            // finishRefresh.
            verticalRefresh.finishLoadMore();
        } else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.finishRefresh();
    }

    /**
     * 设置刷新可用
     */
    public void setNoRefresh(boolean isNo) {
        if (orientation == Orientation.VERTICAL) {
            // Vertical disables both pull and load-more in one call, and landscape disables
            // refresh through the container's own flag.
            verticalRefresh.setNoRefresh(isNo);
        } else if (orientation == Orientation.LANDSCAPE) {
            landscapeRefresh.setNoRefresh(isNo);
        }
    }

    /**
     * 设置下拉刷新可用
     */
    public void setNoPullRefresh(boolean isNo) {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.setNoPullRefresh(isNo);
        } else if (orientation == Orientation.LANDSCAPE) {
            landscapeRefresh.setNoPullRefresh(isNo);
        }
    }

    /**
     * 设置自动加载可用
     */
    public void setNoLoadMore(boolean isNo) {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.setNoMoreLoad(isNo);
        } else if (orientation == Orientation.LANDSCAPE) {
            landscapeRefresh.setNoMoreLoad(isNo);
        }
    }

    /**
     * 开始刷新
     */
    public void beginRefresh() {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.beginRefresh();
        } else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.showHeader();
    }

    /**
     * 开始加载更多
     */
    public void beginLoadMore() {
        if (orientation == Orientation.VERTICAL) {
            verticalRefresh.beginLoadMore();
        } else if (orientation == Orientation.LANDSCAPE)
            landscapeRefresh.showFooter();
    }


    public enum Orientation {
        VERTICAL,
        LANDSCAPE
    }

}
