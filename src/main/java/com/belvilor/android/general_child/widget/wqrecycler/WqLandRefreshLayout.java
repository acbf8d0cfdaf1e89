/*
 * Wraps LandscapeRefreshLayout with the same methods WqVerRefreshLayout offers, so WqRecyclerView
 * can drive either one. The layout registers itself as its own refresh listener and maps refresh
 * to the callback's onStart and load-more to its onFinish. The setNo* flags are inverted into the
 * base class's enable flags.
 */
package com.belvilor.android.general_child.widget.wqrecycler;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.general_child.ui.widget.landscaperefresh.LandscapeRefreshLayout;

import unnamed.ActionCallback;
import unnamed.OnLandscapeRefreshListener;

public class WqLandRefreshLayout extends LandscapeRefreshLayout implements OnLandscapeRefreshListener {

    private Context context;
    /**
     * One callback serves both gestures; it may be null, and then the gestures notify no one.
     */
    private ActionCallback pullDownListener;

    public WqLandRefreshLayout(Context context) {
        super(context);
        initContext(context);
    }

    public WqLandRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public WqLandRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        // Registering itself here is what routes the base class's events to onRefresh and
        // onLoadMore below.
        setRefreshListener(this);
    }

    public void setOnPullDownListener(ActionCallback pullDownListener) {
        this.pullDownListener = pullDownListener;
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        if (pullDownListener != null)
            pullDownListener.onStart();
    }

    //上拉刷新
    @Override
    public void onLoadMore() {
        // Load-more is reported through onFinish, not through a separate callback.
        if (pullDownListener != null)
            pullDownListener.onFinish();
    }

    public void showHeader() {
        // showHeader and showFooter differ only in the argument they pass to autoRefresh.
        autoRefresh(0);
    }

    public void showFooter() {
        autoRefresh(1);
    }

    public void finishRefresh() {
        stopRefresh();
    }

    public void setNoRefresh(boolean isNo) {
        // Inverted: passing true disables refresh.
        setEnableRefresh(!isNo);
    }

    public void setNoPullRefresh(boolean isNo) {
        setEnableLeftRefresh(!isNo);
    }

    public void setNoMoreLoad(boolean isNo) {
        setEnableRightRefresh(!isNo);
    }
}
