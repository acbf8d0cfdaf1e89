/*
 * Shows a paged list of shop orders, filtered by the order type picked in a menu view, inside a
 * UserShoppingActivity. Each load creates an OrderLoadTask. Its mode is 1 for a fresh first page
 * or 2 to append the page after the last response's last_pos. The task's callbacks update the
 * shared adapter, content, loading flag and LoadStatusView. The first load runs once, guarded by
 * dataLoaded, either when the view is built while visible or when the visible hint turns on later.
 * Pull-down refresh, retry, empty clicks and type changes reload page one, and the list's finish
 * callback requests the next page.
 */
package com.belvilor.android.general_child.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.extendviews.ShoppingOrderMenuView;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * 商城订单列表页面
 */
public class ShoppingOrderFragment extends BaseFragment implements ActionCallback, ShoppingOrderMenuView.OnOrderTypeListener, LoadStatusView.OnLoadErrorListener {
    /**
     * Kept across onCreateView calls so the inflated list and its adapter survive view recreation.
     */
    private View rootView;
    private UserShoppingActivity activity;
    private LoadStatusView loadStatusView;
    private WqRecyclerView recyclerView;
    private HomeRecAdapter adapter;
    /**
     * Last response received; its last_pos is the start offset for the next page, and -1 means no
     * further page is requested.
     */
    private CardContent content;
    private ShoppingOrderMenuView menuView;
    public long rseq;
    public String referer;
    /**
     * True from onPreExecute until a result or error callback, so onFirstShow and onFinish do not
     * start a second load meanwhile.
     */
    public boolean loading;
    /**
     * Cleared by onFirstShow and set back to true by each onRefresh.
     */
    public boolean pendingRefresh = true;

    /**
     * The rseq goes through the arguments Bundle so onCreate can read it back, also when the
     * system recreates the fragment.
     */
    public static ShoppingOrderFragment newInstance(long rseq){
        ShoppingOrderFragment fragment = new ShoppingOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("rseq",rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a UserShoppingActivity; the
        // activity is the adapter's context and is used for the connectivity check.
        this.activity = (UserShoppingActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rseq = getArguments().getLong("rseq");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view setup happen only once per fragment instance; later calls reuse the
        // same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layer_shopping_order, null);
            initViews();
        }

        // A View can have only one parent, so the reused tree is detached from its previous
        // container before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Loads page one when the fragment is already visible at view creation; dataLoaded stops
        // setUserVisibleHint from loading it a second time.
        if (getUserVisibleHint()) {
            loadData(1);
            dataLoaded = true;
        }

        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view exists, so a hint that arrives early leaves the
        // first load to onCreateView.
        if (!dataLoaded && isVisibleToUser && isVisible()) {
            loadData(1);
            dataLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private String getPageName() {
        return "order";
    }

    /**
     * 设置 refer & rseq
     *
     * @param rseq
     */
    public void setRseq(long rseq) {
        // Pushes this page's name and the new rseq as shared analytics parameters before reporting
        // the page as shown.
        this.rseq = rseq;
        Analytics.getInstance().setCommonParams(
                new String[]{"refer:" + getPageName(), "rseq:" + this.rseq});
        onPageShown();
    }


    @Override
    public void onPageShown() {
        super.onPageShown();
    }


    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    private void initViews() {
        menuView = (ShoppingOrderMenuView) rootView.findViewById(R.id.v_shopping_order_menu);
        menuView.setOnSelectOrderTypeListener(this);

        recyclerView = (WqRecyclerView) rootView.findViewById(R.id.rrv_list);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);

        // getPageName tags the adapter's cards as the order page.
        adapter = new HomeRecAdapter(activity, getPageName());
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        loadStatusView.setLoadErrorListener(this);
        // Fragment.onStart is the lifecycle call, so the pull-down goes through this adapter.
        recyclerView.setOnPullDownListener(new ActionCallback() {
            public void onStart() { onRefresh(); }
            public void onFinish() { ShoppingOrderFragment.this.onFinish(); }
        });

        // The menu badges are filled when the views are first built.
        resetMenu();
    }

    //刷新订单头部订单种类信息
    public void resetMenu() {
        // menuView is null until initViews runs, so a call before the view exists does nothing.
        if (menuView != null) {
            menuView.refreshWaitPayCount();
            menuView.refreshWaitReceiveCount();
        }
    }

    //标记订单已评价
    public void markCommented(Order order) {
        // Returns early on a null order, an empty orderId or an empty list, so the loop below
        // never reads a null orderId.
        if (order == null || StringUtils.isEmpty(order.orderId) || adapter == null || ToastUtils.isEmpty(adapter.getItems())) {
            return;
        }

        // Only the first card whose order has the same orderId is flagged and redrawn at its
        // position; any later duplicate stays unchanged.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            CardContent.Card card = adapter.getItems().get(i);
            if (card != null && card.order != null && order.orderId.equals(card.order.orderId)) {
                card.order.isComment = true;
                adapter.notifyDataChanged(i);
                break;
            }
        }
    }


    /**
     * Mode 1 reloads from the start and replaces the list; mode 2 asks for the page after
     * content.last_pos and appends it.
     */
    public void loadData(int mode) {
        new OrderLoadTask(mode).start(CardContent.class);
    }

    @Override
    public void onFirstShow() {
        if (rootView == null) {
            return;
        }

        // A load already in flight will fill the list, so a second request for the same data is
        // skipped.
        if (loading) {
            return;
        }

        pendingRefresh = false;

        if (adapter != null) {
            // With an empty list a plain page-one load shows the loading status; with items
            // present the header refresh runs instead.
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
        // Asks for the next page only when idle, with items shown and a last response that did not
        // report last_pos -1; e.g. after a page ending with last_pos 40, mode 2 requests start=40.
        if (!loading && adapter != null && adapter.getDataCount() > 0 && content != null && content.last_pos != -1) {
            recyclerView.setNoLoadMore(false);
            loadData(2);
        }
    }

    class OrderLoadTask extends BaseApiTask {

        /**
         * 请求方式.
         */
        private int mode = 2;

        public OrderLoadTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected String generalUrl() {
            // Each request asks for 20 orders of the menu's current order type; start is added
            // only for appends, so mode 1 always begins at the first page.
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            params.addParam("status", menuView.orderType);
            if (content != null && mode != 1) {
                params.addParam("start", content.last_pos);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().orderListUrl);
        }

        @Override
        protected void onPreExecute() {
            // Set before the request goes out so load-more and onFirstShow wait for this task.
            loading = true;
            if (mode == 1) {
                // The loading status appears only over an empty list; a refresh of existing items
                // keeps them visible.
                if (adapter.getDataCount() == 0) {
                    loadStatusView.setStatus(0, getPageName());
                }

                // 防止加载的时候出现加载更多的动画
                recyclerView.setNoLoadMore(true);
            }
        }


        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure gets the same handling as any other error: both refresh animations
            // stop, status 3 is set, load more turns off and loading is cleared.
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            loadStatusView.setStatus(3, getPageName());
            loading = false;
            recyclerView.setNoLoadMore(true);

            // Only an empty first-page load replaces status 3, with 2 when the device has no
            // connection and 1 otherwise.
            if (mode == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(
                        !NetworkUtils.isConnected(activity) ? 2
                                : 1, getPageName());
            }
        }

        @Override
        protected void onError(int errorCode, ApiError error) {
            // A failed append leaves the items already shown in place; only the animations and
            // load-more state change.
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
            handleResult((CardContent) data);
        }

        protected void handleResult(CardContent data) {
            // The response is stored before any branch, so onFinish and the next generalUrl read
            // its last_pos even when it is null or empty.
            content = data;
            loading = false;
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();

            if (mode == 1) {
                loadStatusView.setStatus(3, getPageName());
            }

            // A null or empty page clears the list only on refresh; an empty append keeps the
            // current items. The early return skips updateNoLoadMore, so load more stays off.
            if (content == null || ToastUtils.isEmpty(content.cards)) {
                if (mode == 1) {
                    adapter.clearItems();
                    adapter.notifyDataSetChanged();
                }
                showEmpty();
                return;
            } else {
                if (content != null) {
                    if (mode == 1) {
                        adapter.setItems(content.cards);
                        adapter.notifyAllChanged();
                    } else {
                        // The old count is the insert position: e.g. 20 items plus a page of 20
                        // notifies 20 new rows starting at index 20.
                        int start = adapter.getDataCount();
                        adapter.addItems(content.cards);
                        adapter.notifyDataRangeInserted(start,
                                content.cards.size());
                    }
                }
            }

            updateNoLoadMore();
        }

        /**
         * Load more is switched off, and status 1 appears only for a refresh that leaves the list
         * empty.
         */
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
            // Load more turns off only when a response has last_pos -1. Null or empty responses are
            // handled by showEmpty and do not reach this check.
            if (content != null && content.last_pos == -1) {
                recyclerView.setNoLoadMore(true);
            } else {
                recyclerView.setNoLoadMore(false);
            }
        }
    }

    @Override
    public void onOrderTypeSelected() {
        // Items are cleared first so onPreExecute sees an empty list and shows the loading status
        // while the first page loads; generalUrl then reads the newly selected menuView.orderType.
        adapter.clearItems();
        adapter.notifyAllChanged();
        loadData(1);
    }
}
