/*
 * Shows the shopping cart as a two-column grid of cards with add-cart mode off, fetched from
 * shopcartUrl in pages of 20. Loading follows the same lazy first-page rules and cursor as the
 * other product fragments. The stored flag "flag_update_shop_car" also controls it: onResume
 * reloads when the flag is set, and each first-page request clears it. A first-page response
 * resets the selection, and an empty first page clears the list, so cards removed on the server
 * disappear from the screen.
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
import unnamed.PrefUtils;
import unnamed.ProductActionListener;
import unnamed.RequestParams;
import unnamed.ToastUtils;

public class ShoppingCarFragment extends BaseProductFragment implements
        ProductActionListener, ActionCallback, AddCartView.AddCartListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Puts rseq into the arguments, which BaseProductFragment.onCreate requires.
     */
    public static ShoppingCarFragment newInstance(long rseq) {
        ShoppingCarFragment fragment = new ShoppingCarFragment();
        Bundle args = new Bundle();
        args.putLong("rseq", rseq);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. On recreation it is detached from its old
        // parent before being returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layer_shopping_car, null);
            initViews();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Loads now if the fragment is already visible. setUserVisibleHint covers the case where
        // it becomes visible later.
        if (getUserVisibleHint()) {
            loadPage(1);
            dataLoaded = true;
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // dataLoaded makes sure this first load happens at most once, whichever path triggers it.
        if (!dataLoaded && isVisibleToUser && isVisible()) {
            loadPage(1);
            dataLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public String getPageName() {
        return "cart";
    }

    /**
     * Stores the new rseq, logs the page name, rseq and source, then calls onPageShown.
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
    public void onResume() {
        super.onResume();

        // 购物车标记需要更新时才刷新
        if (PrefUtils.getBoolean("flag_update_shop_car", true)) {
            onFirstShow();
        }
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
        recyclerView = (WqRecyclerView) rootView.findViewById(R.id.rrv_list);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_context);
        addCartView = (AddCartView) rootView.findViewById(R.id.v_add_cart);
        // Cart mode: AddCartView works on items already in the cart instead of adding new ones.
        addCartView.setAddCartMode(false);

        adapter = new HomeRecAdapter(shoppingActivity, getPageName());
        GridLayoutManager layoutManager = new GridLayoutManager(shoppingActivity, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dipToPx(shoppingActivity, 10.0F), true, adapter));
        recyclerView.setAdapter(adapter);
        adapter.setMarketListener(this);
        loadStatusView.setLoadErrorListener(this);

        // The pull-down listener reloads page 1 and the add-cart listener handles select-all and
        // submit, both through the base class.
        recyclerView.setOnPullDownListener(pullDownCallback);
        addCartView.setOnAddCartListener(this);
    }

    @Override
    public void loadPage(int type) {
        // Type 1 reloads the cart from the start and type 2 appends the next page.
        ShoppingCarCardTask task = new ShoppingCarCardTask(type);
        task.start(CardContent.class);
    }

    class ShoppingCarCardTask extends BaseApiTask {
        // 1 = reload from the first page, 2 = load the next page
        private int pageType = 2;

        public ShoppingCarCardTask(int type) {
            this.pageType = type;
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            params.addParam("size", 20);
            // Sends start only for a next-page request after a response exists, e.g. last_pos 20
            // gives size 20 and start 20.
            if (cardContent != null && pageType != 1) {
                params.addParam("start", cardContent.last_pos);
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().shopcartUrl);
        }

        @Override
        protected void onPreExecute() {
            // Blocks a parallel load-more, card-removal refill or onFirstShow while this request
            // runs.
            loading = true;
            if (pageType == 1) {
                // 去掉刷新标志
                PrefUtils.putBoolean("flag_update_shop_car", false);

                if (WaquApplication.getInstance().getHandler() != null) {
                    // Sends message 3 on the application's handler when one exists, only for
                    // first-page loads.
                    WaquApplication.getInstance().getHandler().sendEmptyMessage(3);
                }

                // The loading status is shown only over an empty list, so existing cart cards stay
                // visible during a refresh.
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
            // Stored even when null, so the null check in the next branch also protects
            // updateLoadMoreState, which reads last_pos without checking.
            cardContent = result;
            loading = false;
            recyclerView.stopHeaderRefresh();
            recyclerView.stopFooterRefresh();
            if (pageType == 1) {
                loadStatusView.setStatus(3,getPageName());
            }

            if (cardContent != null && !ToastUtils.isEmpty(cardContent.cards)) {
                // Any non-empty response clears select-all. A first-page response also empties the
                // selection, because the old products may no longer be in the cart.
                addCartView.setSelectAll(false);
                if (pageType == 1) {
                    adapter.setItems(cardContent.cards);
                    selectedProducts.clear();
                    addCartView.updateProducts(selectedProducts);
                    adapter.notifyDataSetChanged();
                } else {
                    // Appended cards are inserted after the old count, e.g. 40 existing cards plus
                    // 20 new cards notifies 20 items inserted at position 40.
                    int prePos = adapter.getDataCount();
                    adapter.addItems(cardContent.cards);
                    adapter.notifyDataRangeInserted(prePos, cardContent.cards.size());
                }

                /** 更新添加到购物车区域 */
                if (adapter != null && adapter.getDataCount() > 0) {
                    addCartView.setVisibility(View.VISIBLE);
                } else {
                    addCartView.setVisibility(View.GONE);
                }

                // Runs only in this branch, where cardContent is known to be non-null.
                updateLoadMoreState();
            } else {
                // An empty first page means an empty cart. The cards, the selection and the bar
                // are cleared so that nothing stale remains, and then the empty status is shown.
                if (pageType == 1) {
                    adapter.clearItems();
                    selectedProducts.clear();
                    addCartView.updateProducts(selectedProducts);
                    addCartView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                showEmptyState();
            }
        }

        private void showEmptyState() {
            recyclerView.setNoLoadMore(true);
            // After the clearing above, an empty first page always has a count of 0 here, so the
            // empty status appears. An empty next page only ends paging.
            if (pageType == 1 && adapter.getDataCount() == 0) {
                loadStatusView.setStatus(1,getPageName());
            }
        }

        private void updateLoadMoreState() {
            // A last_pos of -1 marks the end of the cart, so load-more is disabled.
            if (cardContent.last_pos == -1) {
                recyclerView.setNoLoadMore(true);
            } else {
                recyclerView.setNoLoadMore(false);
            }
        }
    }
}
