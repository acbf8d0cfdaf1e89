/*
 * Shows a two-column grid of toy cards for one category inside a UserMarketActivity, loaded page
 * by page from a URL chosen by the category id. A MarketLoadTask in mode 1 fetches the first page
 * and replaces the list, and in mode 2 appends the page after the stored last_pos. Each task takes
 * a new number from loadSeq, and callbacks from a task that is no longer the newest are dropped,
 * so only the latest request updates content, the loading flag and the views. The first load runs
 * once, from onCreateView or setUserVisibleHint, guarded by dataLoaded. The page-show and card
 * methods restart, pause or release the adapter's timer.
 */
package com.belvilor.android.general_child.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AppBootstrap;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.ToastUtils;

public class UserMarketListFragment extends BaseFragment implements
        ActionCallback, LoadStatusView.OnLoadErrorListener {
    private View rootView;
    private UserMarketActivity activity;
    private LoadStatusView loadStatusView;
    private WqRecyclerView recyclerView;
    private HomeRecAdapter adapter;
    private CardContent content;
    /**
     * Read from the arguments in onCreate; null selects the hot-toys list and the plain page name.
     */
    private Category category;
    public long rseq;
    public String referer;
    public boolean loading;
    public boolean pendingRefresh = true;
    /**
     * Incremented by each new MarketLoadTask; its current value identifies the newest request.
     */
    private int loadSeq;

    public static UserMarketListFragment newInstance(long rseq, Category category) {
        UserMarketListFragment fragment = new UserMarketListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq", rseq);
        // The category must be Serializable to go into the Bundle; onCreate reads it back together
        // with the rseq.
        bundle.putSerializable("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rseq = getArguments().getLong("rseq");
        category = (Category) getArguments().getSerializable("category");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (UserMarketActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layer_market_list, null);
            initViews();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Loads page one if the fragment was marked visible before its view existed; dataLoaded
        // keeps this path and setUserVisibleHint from both loading it.
        if (userVisible && !dataLoaded) {
            loadData(1);
            dataLoaded = true;
        }

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!dataLoaded && isVisibleToUser && isVisible()) {
            loadData(1);
            dataLoaded = true;
        }
        // Recorded for onCreateView, which runs later when the hint arrives before the view.
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }

    public String getPageName() {
        // e.g. a category with cid "hot" gives "pmarket_list_hot"; this name goes to analytics,
        // the adapter and the status view.
        return category == null ? "pmarket_list" : "pmarket_list_" + category.cid;
    }

    /**
     * 设置 refer & rseq
     *
     * @param rseq
     * @param refer refer
     */
    public void setRseq(long rseq, String refer) {
        this.rseq = rseq;
        Analytics.getInstance().setCommonParams(
                new String[]{"refer:" + getPageName(), "rseq:" + this.rseq});
        onPageShown();
        // The adapter exists only after initViews, so a call before view creation skips the timer
        // restart.
        if (adapter != null) {
            adapter.restartTimer();
        }
    }


    @Override
    public void onPageShown() {
        super.onPageShown();
    }

    //刷新卡片信息
    public void refreshCards() {
        if (adapter != null)
            adapter.restartTimer();
    }

    public void notifyCards() {
        if (adapter != null)
            adapter.pauseTimer();
    }

    public void clearCards() {
        if (adapter != null)
            adapter.releaseTimer();
    }


    @Override
    public void onPageHidden() {
        super.onPageHidden();
        // The adapter timer is paused whenever the page is hidden; setRseq and refreshCards
        // restart it.
        if (adapter != null) {
            adapter.pauseTimer();
        }
    }

    private void initViews() {
        recyclerView = (WqRecyclerView) rootView.findViewById(R.id.rrv_list);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);
        adapter = new HomeRecAdapter(activity, getPageName());
        // Two items per row, spaced by 10 dp converted to pixels for the current screen density,
        // with the adapter passed to the decoration.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dipToPx(activity, 10.0F), true, adapter));
        recyclerView.setAdapter(adapter);
        loadStatusView.setLoadErrorListener(this);
        // Fragment.onStart is the lifecycle call, so the pull-down goes through this adapter.
        recyclerView.setOnPullDownListener(new ActionCallback() {
            public void onStart() { onRefresh(); }
            public void onFinish() { UserMarketListFragment.this.onFinish(); }
        });
    }

    public void loadData(int mode) {
        new MarketLoadTask(mode).start(CardContent.class);
    }

    @Override
    public void onFirstShow() {
        // Nothing is shown before the view is built, and a running load is left to finish on its
        // own.
        if (rootView == null) {
            return;
        }

        if (loading) {
            return;
        }

        pendingRefresh = false;

        if (adapter != null) {
            if (adapter.getDataCount() == 0) {
                loadData(1);
            } else {
                recyclerView.beginRefresh();
            }
        }
    }

    @Override
    public void onRetry() {
        loadData(1);
    }

    @Override
    public void onEmptyClick() {
        loadData(1);
    }

    public void onRefresh() {
        loadData(1);
        if (pendingRefresh) {

        }
        pendingRefresh = true;
    }

    @Override
    public void onFinish() {
        // Loads the next page only when idle, with items shown and a last response that did not
        // report last_pos -1.
        if (!loading && adapter != null && adapter.getDataCount() > 0 && content != null && content.last_pos != -1) {
            recyclerView.setNoLoadMore(false);
            loadData(2);
        }
    }

    class MarketLoadTask extends BaseApiTask {

        /**
         * 请求方式.
         */
        private int mode = 2;

        private final int seq;

        public MarketLoadTask(int mode) {
            this.mode = mode;
            // Pre-increment gives each task a new number, e.g. the third task created gets 3, and
            // makes it the one whose callbacks are honoured.
            this.seq = ++loadSeq;
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            // start is sent only for appends, so a refresh always asks for the first 20 items.
            if (content != null && mode != 1) {
                params.addParam("start", content.last_pos);
            }
            // Without a category the hot list is used. The cids "baby_like" and "hot" map to their
            // own URLs, and any other cid uses the category URL with a cid parameter.
            String url = AppUrls.getInstance().hotToysUrl;
            if (category != null) {
                if ("baby_like".equals(category.cid)) {
                    url = AppUrls.getInstance().toyLikedUrl;
                } else if ("hot".equals(category.cid)) {
                    url = AppUrls.getInstance().hotToysUrl;
                } else {
                    url = AppUrls.getInstance().categoryToysUrl;
                    params.addParam("cid", category.cid);
                }
            }

            return AppUrls.getInstance().buildRequestUrl(params.getParams(), url);
        }

        @Override
        protected void onPreExecute() {
            loading = true;
            if (mode == 1) {
                if (adapter.getDataCount() == 0) {
                    loadStatusView.setStatus(0, getPageName());
                }

                // 防止加载的时候出现加载更多的动画
                recyclerView.setNoLoadMore(true);
            }
        }


        @Override
        protected void onAuthFailure(int errorCode) {
            // A newer task has started, so this result is stale; views and the loading flag are
            // left for the newest task.
            if (seq != loadSeq) {
                return;
            }
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            loadStatusView.setStatus(3, getPageName());
            loading = false;
            recyclerView.setNoLoadMore(true);

            // Only an empty first-page load replaces status 3, with 2 when there is no network
            // connection and 1 otherwise.
            if (mode == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(
                        !NetworkUtils.isConnected(activity) ? 2
                                : 1, getPageName());
            }
        }

        @Override
        protected void onError(int errorCode, ApiError error) {
            // Uses the same stale-task check as onAuthFailure; a failed append keeps the items
            // already shown.
            if (seq != loadSeq) {
                return;
            }
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            loadStatusView.setStatus(3, getPageName());
            loading = false;
            recyclerView.setNoLoadMore(true);

            if (mode == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(
                        !NetworkUtils.isConnected(activity) ? 2
                                : 1, getPageName());
            }
        }

        @Override
        protected void onSuccess(Object data) {
            // Stale successes are dropped before handleResult, so they never overwrite content or
            // the list.
            if (seq != loadSeq) {
                return;
            }
            handleResult((CardContent) data);
        }

        protected void handleResult(CardContent data) {
            // content is replaced even by a null response, which makes onFinish stop asking for
            // more pages.
            content = data;
            loading = false;
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();

            if (mode == 1) {
                loadStatusView.setStatus(3, getPageName());
            }

            // An empty refresh clears the grid, while an empty append keeps the current items;
            // both go through showEmpty.
            if (content == null || ToastUtils.isEmpty(content.cards)) {
                if (mode == 1) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                showEmpty();
            } else {
                if (mode == 1) {
                    adapter.setItems(content.cards);
                    adapter.notifyAllChanged();
                } else {
                    // The count before adding is the first new index: e.g. 40 items plus 20 new
                    // ones notifies positions 40 to 59.
                    int start = adapter.getDataCount();
                    adapter.addItems(content.cards);
                    adapter.notifyDataRangeInserted(start,
                            content.cards.size());
                }
            }

            updateNoLoadMore();
        }

        private void showEmpty() {
            recyclerView.setNoLoadMore(true);
            if (mode == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(1, getPageName());
            }
        }

        /**
         * 判断是否处于加载完毕的状态
         */
        private void updateNoLoadMore() {
            // Runs after both branches, so its result replaces showEmpty's. A null content ends
            // with load more off; otherwise last_pos -1 alone decides.
            if (content == null || content.last_pos == -1) {
                recyclerView.setNoLoadMore(true);
            } else {
                recyclerView.setNoLoadMore(false);
            }
        }
    }
}
