/*
 * Shows a two-column grid of liked product cards in add-cart mode, fetched from toyLikedUrl in
 * pages of 20. Page 1 loads once, either in onCreateView when the fragment is already visible or
 * in setUserVisibleHint when it becomes visible, and dataLoaded keeps it from loading twice.
 * BabyLikeCardTask builds the request, sets the shared loading flag and status view, and then
 * replaces or appends cards in the adapter. The paging cursor is cardContent.last_pos from the
 * latest response, where -1 marks the end. Selection, pull-down and load-more handling come from
 * BaseProductFragment.
 */
package com.belvilor.android.general_child.market.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.extendviews.AddCartView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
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
import unnamed.ProductActionListener;
import unnamed.RequestParams;
import unnamed.ToastUtils;

public class BabyLikeFragment extends BaseProductFragment implements
        ProductActionListener, ActionCallback, AddCartView.AddCartListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Stores rseq in the arguments because BaseProductFragment.onCreate reads it from there. A
     * fragment created without these arguments fails in onCreate.
     */
    public static BabyLikeFragment newInstance(long rseq) {
        BabyLikeFragment fragment = new BabyLikeFragment();
        Bundle args = new Bundle();
        args.putLong("rseq", rseq);
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews() {
        recyclerView = (WqRecyclerView) rootView.findViewById(R.id.rrv_list);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);
        addCartView = (AddCartView) rootView.findViewById(R.id.v_add_cart);
        // Add-cart mode is on in this list. ShoppingCarFragment turns it off.
        addCartView.setAddCartMode(true);

        adapter = new HomeRecAdapter(shoppingActivity, getPageName());
        GridLayoutManager layoutManager = new GridLayoutManager(shoppingActivity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Gaps of 10 dp between grid cells, converted to pixels for this activity's display.
        recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dipToPx(shoppingActivity, 10.0F), true, adapter));
        recyclerView.setAdapter(adapter);
        adapter.setMarketListener(this);
        loadStatusView.setLoadErrorListener(this);

        // The pull-down listener is the base class's callback, which reloads page 1. The add-cart
        // listener's select-all and submit go to the base class.
        recyclerView.setOnPullDownListener(pullDownCallback);
        addCartView.setOnAddCartListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once and kept across view recreation, so the adapter, its
        // cards and the selection survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layer_baby_like, null);
            initViews();
        }
        // A cached view may still be attached to the previous container. A view can have only one
        // parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Covers the case where the fragment is already the visible page when its view is created.
        if (getUserVisibleHint()) {
            loadPage(1);
            dataLoaded = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint that arrives before
        // onCreateView is left to the check in onCreateView.
        if (!dataLoaded && isVisibleToUser && isVisible()) {
            loadPage(1);
            dataLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public String getPageName() {
        return "baby_like";
    }

    /**
     * Updates rseq and logs an event of three "key:value" strings (page name, new rseq and source
     * type) before delegating to onPageShown.
     */
    public void refreshWithRseq(long rs, String type) {
        rseq = rs;
        Analytics.getInstance().logEvent(new String[] {
                "refer:" + getPageName(),
                "rseq:" + rs,
                "source:" + type });
        onPageShown();
    }

    @Override
    public void loadPage(int type) {
        // Every call starts a new request. Type 1 reloads from the first page and type 2 fetches
        // the page after cardContent.last_pos.
        BabyLikeCardTask task = new BabyLikeCardTask(type);
        task.start(CardContent.class);
    }

    class BabyLikeCardTask extends BaseApiTask {
        // 1 = reload from the first page, 2 = load the next page
        private int pageType = 2;

        public BabyLikeCardTask(int type) {
            this.pageType = type;
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            // Page 1, or a call before any response, omits start so the first page is requested.
            // Otherwise the previous cursor is sent, e.g. last_pos 40 gives size 20 and start 40.
            if (cardContent != null && pageType != 1) {
                params.addParam("start", cardContent.last_pos);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().toyLikedUrl);
        }

        @Override
        protected void onPreExecute() {
            // Marks a request as running, which onFinish, onFirstShow and onCardAction check so
            // they do not start a second one.
            loading = true;
            if (pageType == 1) {
                if (WaquApplication.getInstance().getHandler() != null) {
                    WaquApplication.getInstance().getHandler().sendEmptyMessage(3);
                }

                // The loading status is shown only over an empty list, so a refresh leaves
                // existing cards on screen. Load-more stays off until the response arrives.
                if (adapter.getDataCount() == 0) {
                    loadStatusView.setStatus(0,getPageName());
                }
                recyclerView.setNoLoadMore(true);
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            loadStatusView.setStatus(3,getPageName());
            loading = false;
            recyclerView.setNoLoadMore(true);
            if (pageType == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(NetworkUtils.isNetworkAvailable(shoppingActivity) ? 1 : 2,getPageName());
            }
        }

        @Override
        protected void onError(int errorCode, ApiError error) {
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            loadStatusView.setStatus(3,getPageName());
            loading = false;
            recyclerView.setNoLoadMore(true);
            if (pageType == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(NetworkUtils.isNetworkAvailable(shoppingActivity) ? 1 : 2,getPageName());
            }
        }

        @Override
        protected void onSuccess(Object t) {
            onCardContentLoaded((CardContent) t);
        }

        protected void onCardContentLoaded(CardContent result) {
            // The cursor always follows the latest response, even a null or empty one, which is
            // why updateLoadMoreState checks for null.
            cardContent = result;
            loading = false;
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            if (pageType == 1) {
                loadStatusView.setStatus(3,getPageName());
            }

            if (cardContent != null && !ToastUtils.isEmpty(cardContent.cards)) {
                if (pageType == 1) {
                    adapter.setItems(cardContent.cards);
                    adapter.notifyDataSetChanged();
                } else {
                    // The insert range starts at the old count, e.g. 20 cards plus 20 new cards
                    // notifies 20 items inserted at position 20.
                    int prePos = adapter.getDataCount();
                    adapter.addItems(cardContent.cards);
                    adapter.notifyDataRangeInserted(prePos, cardContent.cards.size());
                }
            } else {
                // A response without cards keeps the current list and stops load-more.
                showEmptyState();
            }

            /** 更新添加到购物车区域 */
            if (adapter != null && adapter.getDataCount() > 0) {
                addCartView.setVisibility(View.VISIBLE);
            } else {
                addCartView.setVisibility(View.GONE);
            }

            updateLoadMoreState();
        }

        private void showEmptyState() {
            // The empty status is shown only for a first-page load that leaves no cards. An empty
            // next page just ends paging.
            recyclerView.setNoLoadMore(true);
            if (pageType == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(1,getPageName());
            }
        }

        private void updateLoadMoreState() {
            // Load-more turns on only when a response exists and its last_pos is not -1.
            if (cardContent == null || cardContent.last_pos == -1) {
                recyclerView.setNoLoadMore(true);
            } else {
                recyclerView.setNoLoadMore(false);
            }
        }
    }
}
