/*
 * Configures VerticalRefreshLayout with a progress header and a ball-pulse footer, and forwards
 * both gestures to one ActionCallback. Refresh maps to onStart and load-more to onFinish. The rest
 * are thin wrappers that rename base-class calls and invert the setNo* flags into the base class's
 * enable flags.
 */
package com.belvilor.android.general_child.widget.wqrecycler;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.widget.verticalrefresh.VerticalRefreshLayout;
import com.belvilor.android.general_child.ui.widget.verticalrefresh.footer.BallPulseView;
import com.belvilor.android.general_child.ui.widget.verticalrefresh.header.progresslayout.ProgressLayout;

import unnamed.ActionCallback;
import unnamed.OnVerticalRefreshListener;

public class WqVerRefreshLayout extends VerticalRefreshLayout {

    private Context context;
    /**
     * May be null, and then both gestures notify no one.
     */
    private ActionCallback pullDownListener;

    public WqVerRefreshLayout(Context context) {
        super(context);
        initContext(context);
    }

    public WqVerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public WqVerRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        // Header and footer get equal heights, passed as floats to the base class.
        setHeaderHeight(50.0F);
        setBottomHeight(50.0F);
        setHeaderView(new ProgressLayout(this.context));
        BallPulseView ballPulseView = new BallPulseView(this.context);
        // The footer dots use deep_green both at rest and while animating.
        ballPulseView.setNormalColor(getResources().getColor(R.color.deep_green));
        ballPulseView.setAnimatingColor(getResources().getColor(R.color.deep_green));
        setBottomView(ballPulseView);

        setOnRefreshListener(new OnVerticalRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh(VerticalRefreshLayout refreshLayout) {
                if (pullDownListener != null)
                    pullDownListener.onStart();
            }

            //上拉刷新
            @Override
            public void onLoadMore(VerticalRefreshLayout refreshLayout) {
                // Load-more is reported through onFinish, matching WqLandRefreshLayout.
                if (pullDownListener != null)
                    pullDownListener.onFinish();
            }
        });
    }

    public void setOnPullDownListener(ActionCallback pullDownListener) {
        this.pullDownListener = pullDownListener;
    }

    /**
     * 开启自动上拉加载
     */
    public void setAutoLoadMore() {
        // Enables automatic load-more on the base class.
        super.setAutoLoadMore(true);
    }

    public void beginRefresh() {
        startRefresh();
    }

    public void beginLoadMore() {
        startLoadMore();
    }

    public void finishAllRefresh() {
        // Stops both the refresh and the load-more indicators, whichever are active.
        finishRefresh();
        finishLoadMore();
    }

    public void finishRefresh() {
        finishRefreshing();
    }

    public void finishLoadMore() {
        finishLoading();
    }

    public void setNoRefresh(boolean isNo) {
        // Disables pull refresh and load-more together; the two methods below set each one on its
        // own.
        setNoPullRefresh(isNo);
        setNoMoreLoad(isNo);
    }

    public void setNoPullRefresh(boolean isNo) {
        setEnableRefresh(!isNo);
    }

    public void setNoMoreLoad(boolean isNo) {
        // Inverted: passing true disables load-more.
        setEnableLoadmore(!isNo);
    }
}
