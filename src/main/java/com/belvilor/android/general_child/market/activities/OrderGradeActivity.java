/*
 * Lets the user grade each product of an order that arrives in the intent, then submits those
 * grades. onCreate reads the order and closes with a toast when it is missing, has no products or
 * is already commented. initViews must run before loadProducts, which uses the adapter and status
 * view it creates. loadProducts wraps each non-null product in a "product" card and gives it a
 * grade if it lacks one. The title bar action opens a confirm dialog whose right button runs
 * submitGrades; that method gathers the grades from the cards and passes them to
 * OrderActionHelper.submitReview, and onDone returns the order as the result.
 */
package com.belvilor.android.general_child.market.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.market.model.ProductGrade;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBootstrap;
import unnamed.CommonDialog;
import unnamed.ToastUtils;
import unnamed.OrderActionHelper;

/**
 * Acts as the review callback through onDone and as the load-error listener through onRetry and
 * onEmptyClick; both listener methods just rebuild the list.
 */
public class OrderGradeActivity extends BaseActivity implements OrderActionHelper.OrderActionCallback, LoadStatusView.OnLoadErrorListener {

    /**
     * Filled by loadProducts and read by submitGrades. Each card holds a Product from
     * order.products, so the grade submitted is the ProductGrade object attached to that same
     * product.
     */
    private List<CardContent.Card> cards;
    private HomeRecAdapter adapter;
    private WqRecyclerView recyclerView;
    private LoadStatusView statusView;
    /**
     * Read from the "extra_order" extra and sent back under the same key in onDone.
     */
    private Order order;
    /**
     * Built on the first tap and reused afterwards; both button handlers refer to this field.
     */
    private CommonDialog confirmDialog;

    /**
     * Request code 149 is the code that UserShoppingActivity.onActivityResult checks before it
     * reads "extra_order" and marks the order commented.
     */
    public static void start(BaseActivity activity, String rseq, Order order) {
        Intent intent = new Intent(activity, OrderGradeActivity.class);
        intent.putExtra("source_refer", rseq);
        intent.putExtra("extra_order", order);
        activity.startActivityForResult(intent, 149);
    }

    @Override
    public String getPageName() {
        return "evaluation";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_order_grade);
        loadOrder();
        // These checks run before initViews and return early, so loadProducts never sees a null
        // order or an empty product list.
        if (order == null || ToastUtils.isEmpty(order.products)) {
            ToastUtils.showToast(activity.getResources().getString(R.string.date_error));
            finish();
            return;
        }
        if (order.isComment) {
            ToastUtils.showToast(activity.getResources().getString(R.string.order_commented));
            finish();
            return;
        }
        // Order matters: loadProducts calls adapter and statusView methods, and initViews is where
        // they are assigned.
        initViews();
        loadProducts();
    }

    private void loadOrder() {
        if (getIntent() != null) {
            order = (Order) getIntent().getSerializableExtra("extra_order");
        }
    }

    private void initViews() {
        titleBar.titleText.setText(R.string.app_btn_grade);
        titleBar.actionText.setVisibility(View.VISIBLE);
        titleBar.actionText.setText(R.string.app_commit);
        recyclerView = (WqRecyclerView) findViewById(R.id.list_view);
        statusView = (LoadStatusView) findViewById(R.id.load_status_view);

        LinearLayoutManager manager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new HomeRecAdapter(activity, getPageName());
        recyclerView.setAdapter(adapter);
        // Five dip, converted to pixels for this device, is the gap between cards.
        recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(AppBootstrap.dipToPx(activity, 5.0F), false, adapter));

        recyclerView.setNoRefresh(true);

        statusView.setLoadErrorListener(this);

        titleBar.actionText.setOnClickListener(v -> showConfirmDialog());
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog.CommonDialogBuilder(this)
                    .setLeftButton("取消", (dialog, which) -> {
                        if (!isFinishing()) {
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    })
                    .setRightButton("确认", (dialog, which) -> {
                        // The grades are submitted before the dialog is dismissed; the dismissal
                        // is skipped once the activity is finishing.
                        submitGrades();
                        if (!isFinishing()) {
                            if (confirmDialog.isShowing()) {
                                confirmDialog.dismiss();
                            }
                        }
                    })
                    .setTitle("确认提交商品评价吗？").create();
        }
        // Shows the dialog only if it is not already visible, so repeated taps do not stack
        // dialogs.
        if (!isFinishing()) {
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    private void submitGrades() {
        // The same toast covers two cases: there are no cards, or no card carries a grade.
        if (ToastUtils.isEmpty(cards)) {
            ToastUtils.showToast(activity.getResources().getString(R.string.no_can_comment));
            return;
        }
        List<ProductGrade> grades = new ArrayList<>();
        for (CardContent.Card c : cards) {
            // Null cards and cards without a product are skipped instead of failing.
            if (c != null && c.product != null) {
                if (c.product.productGrade != null) {
                    grades.add(c.product.productGrade);
                }
            }
        }
        if (ToastUtils.isEmpty(grades)) {
            ToastUtils.showToast(activity.getResources().getString(R.string.no_can_comment));
            return;
        }
        // A new helper is created for each submission, and this activity is its callback, so
        // success arrives in onDone.
        new OrderActionHelper().submitReview(activity, getPageName(), order, grades, this);
    }

    @Override
    public void onDone() {
        ToastUtils.showToast(activity.getResources().getString(R.string.thank_comment));
        // setResult is called before finish so the caller receives RESULT_OK together with the
        // order.
        Intent intent = new Intent();
        intent.putExtra("extra_order", order);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRetry() {
        loadProducts();
    }

    @Override
    public void onEmptyClick() {
        loadProducts();
    }

    private void loadProducts() {
        // The adapter is cleared first so that a retry does not show the products twice.
        adapter.clearItems();
        adapter.notifyAllChanged();
        statusView.setStatus(0, getPageName());
        // The list is created once and then cleared, so submitGrades always reads the latest
        // build.
        if (cards == null) {
            cards = new ArrayList<>();
        }
        cards.clear();
        // Null products are skipped. For example, an order with three products where one is null
        // yields two cards.
        for (Product product : order.products) {
            if (product != null) {
                // products without a grade start with a default five-star one
                if (product.productGrade == null) {
                    ProductGrade pg = new ProductGrade();
                    pg.pid = product.pid;
                    pg.model = product.model;
                    pg.color = product.color;
                    pg.star = 5;
                    pg.content = "";
                    product.productGrade = pg;
                }
                CardContent.Card card = new CardContent.Card();
                card.ct = "product";
                card.product = product;
                cards.add(card);
            }
        }
        // Status 1 is set when no card was built. Status 3 is set when cards exist, and only then
        // are they added to the adapter.
        if (ToastUtils.isEmpty(cards)) {
            statusView.setStatus(1, getPageName());
        } else {
            statusView.setStatus(3, getPageName());
            adapter.addItems(cards);
            adapter.notifyAllChanged();
        }
    }

}
