/*
 * Shared state and behavior of the product grid fragments. It holds the adapter, the latest
 * response as paging cursor, a loading flag and the list of selected products, which it mirrors
 * into AddCartView. Subclasses build the views and implement getPageName and loadPage, where 1
 * reloads from the start and 2 fetches the next page. This class decides when those loads happen
 * (first show, retry, pull-down, load-more and card removal) and keeps the selection in step with
 * clicks, select-all and removals.
 */
package com.belvilor.android.general_child.market.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.extendviews.AddCartView;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionCallback;
import unnamed.ProductActionListener;
import unnamed.ToastUtils;

public abstract class BaseProductFragment extends BaseFragment implements
        ProductActionListener, ActionCallback, AddCartView.AddCartListener, LoadStatusView.OnLoadErrorListener {

    public CardContent cardContent;

    /**
     * Set in onAttach. The cast requires the host activity to be a UserShoppingActivity, and any
     * other host throws ClassCastException.
     */
    public UserShoppingActivity shoppingActivity;

    /**
     * True while a page request is running. The subclass tasks set and clear it.
     */
    public boolean loading;
    public boolean autoLoad = true;

    public View rootView;

    public LoadStatusView loadStatusView;

    public WqRecyclerView recyclerView;

    public AddCartView addCartView;

    public HomeRecAdapter adapter;
    public long rseq;
    public String sourceTag;
    /**
     * Products picked by the user, in click order. getProducts returns this list itself, not a
     * copy.
     */
    public ArrayList<Product> selectedProducts = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        shoppingActivity = (UserShoppingActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires the arguments set by the subclasses' newInstance. Without them getArguments()
        // is null and this line throws.
        rseq = args.getLong("rseq");
    }

    @Override
    public void onFirstShow() {
        // Does nothing before the view exists or while a request runs. An empty list loads page 1
        // directly, and a list with cards starts the list's own refresh.
        if (rootView != null && !loading) {
            autoLoad = false;
            if (adapter != null) {
                if (adapter.getDataCount() == 0) {
                    loadPage(1);
                } else {
                    recyclerView.beginRefresh();
                }
            }
        }
    }

    @Override
    public void onRetry() {
        loadPage(1);
    }

    @Override
    public void onEmptyClick() {
        loadPage(1);
    }

    /**
     * Fragment.onStart is the lifecycle call, so the list's pull-down goes through this.
     */
    public final ActionCallback pullDownCallback = new ActionCallback() {
        public void onStart() { onPullDownRefresh(); }
        public void onFinish() { BaseProductFragment.this.onFinish(); }
    };

    /**
     * Reloads the first page. autoLoad is set back to true so that a later onFirstShow, which
     * clears it, starts again from a known value.
     */
    public void onPullDownRefresh() {
        loadPage(1);
        if (autoLoad) {
        }
        autoLoad = true;
    }

    @Override
    public void onFinish() {
        // Fetches more only when idle, when cards exist and when the last response did not mark
        // the end with last_pos -1.
        if (!loading && adapter != null && adapter.getDataCount() > 0 && cardContent != null && cardContent.last_pos != -1) {
            recyclerView.setNoLoadMore(false);
            loadPage(2);
       }
    }

    @Override
    public void onProductClick(Product p) {
        selectedProducts.add(p);
        addCartView.updateProducts(selectedProducts);
        // Compares the selection size with the card count, e.g. 20 cards with 20 selected turns
        // select-all on and 19 turns it off.
        if (selectedProducts.size() == adapter.getItems().size()) {
            addCartView.setSelectAll(true);
        } else {
            addCartView.setSelectAll(false);
        }
    }

    @Override
    public void onProductBuy(Product p) {
        // Removes the first matching entry. Select-all is cleared because at least this product is
        // now unselected.
        if (!ToastUtils.isEmpty(selectedProducts)) {
            selectedProducts.remove(p);
        }
        addCartView.updateProducts(selectedProducts);
        addCartView.setSelectAll(false);
    }

    @Override
    public void onCardAction(CardContent.Card card) {
        // 移除删除的数据
        if (adapter != null && card != null) {
            // The removed card's product also leaves the selection, so the bar never counts a
            // product that is no longer listed.
            if (selectedProducts.contains(card.product)) {
                selectedProducts.remove(card.product);
                addCartView.updateProducts(selectedProducts);
            }
            adapter.getItems().remove(card);
            adapter.notifyDataSetChanged();

            // Keeps at least one page (20) on screen after a card is removed, unless a request is
            // running. An empty list reloads from the start; otherwise the next page is fetched
            // if the end has not been reached.
            if (adapter.getDataCount() < 20 && !loading) {
                if (adapter.getDataCount() == 0) {
                    loadPage(1);
                } else if (cardContent != null && cardContent.last_pos != -1) {
                    loadPage(2);
                }
            }
        }
    }

    @Override
    public void onProductCollect(Product p) {
        // Refreshes the bar only when the collected product is currently selected.
        if (!ToastUtils.isEmpty(selectedProducts)) {
            if (selectedProducts.contains(p)) {
                addCartView.updateProducts(selectedProducts);
            }
        }
    }

    public abstract String getPageName();

    @Override
    public List<Product> getProducts() {
        return selectedProducts;
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        // Rebuilds the selection from scratch: select-all adds every listed card's product and
        // deselect leaves it empty. The adapter redraw shows the new selection marks.
        selectedProducts.clear();
        if (isSelectAll) {
            for (CardContent.Card card : adapter.getItems()) {
                selectedProducts.add(card.product);
            }
        }
        addCartView.updateProducts(selectedProducts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSubmit() {
        // Acts only when cards are listed, something is selected and the activity is not
        // finishing. The update goes to the activity through notifyCartUpdated.
        if (adapter != null && !ToastUtils.isEmpty(adapter.getItems())) {
            if (!ToastUtils.isEmpty(selectedProducts)) {
                if (!shoppingActivity.isFinishing()) {
                    shoppingActivity.notifyCartUpdated();
                }
            }
        }
    }

    public abstract void loadPage(int type);
}
