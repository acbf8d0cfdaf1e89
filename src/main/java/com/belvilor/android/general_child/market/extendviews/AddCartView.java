/*
 * A bottom bar that shows the total price and the product count of a list it is given, along with
 * a select-all checkbox and a submit button. The owner pushes the current selection in through
 * updateProducts and listens through AddCartListener. setAddCartMode decides whether submit adds
 * the list to the cart or starts checkout. setSelectAll changes the checkbox without the change
 * echoing back as onSelectAllChanged. Every constructor casts the context to BaseActivity, so the
 * view must live in one.
 */
package com.belvilor.android.general_child.market.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.ui.BaseActivity;

import java.util.ArrayList;

import unnamed.Analytics;
import unnamed.CartManager;
import unnamed.ToastUtils;

public class AddCartView extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView totalPriceText;
    private TextView submitText;
    private CheckBox selectAllBox;
    private AddCartListener listener;
    private ArrayList<Product> products;
    /**
     * true means submit adds to the cart, and false means checkout. It stays false until
     * setAddCartMode is called.
     */
    private boolean cartMode;
    private BaseActivity activity;

    public AddCartView(Context context) {
        super(context);
        this.activity = (BaseActivity) getContext();
        inflate(getContext(), R.layout.include_add_cart_view, this);
        selectAllBox = ((CheckBox) findViewById(R.id.cb_select_all));
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        submitText = (TextView) findViewById(R.id.tv_add_cart);
        submitText.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
    }

    public AddCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (BaseActivity) getContext();
        inflate(getContext(), R.layout.include_add_cart_view, this);
        selectAllBox = ((CheckBox) findViewById(R.id.cb_select_all));
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        submitText = (TextView) findViewById(R.id.tv_add_cart);
        submitText.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
    }

    public AddCartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.activity = (BaseActivity) getContext();
        inflate(getContext(), R.layout.include_add_cart_view, this);
        selectAllBox = ((CheckBox) findViewById(R.id.cb_select_all));
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        submitText = (TextView) findViewById(R.id.tv_add_cart);
        submitText.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
    }

    /**
     * Resets the button label to a count of zero for the chosen mode. updateProducts reuses it
     * when the list is empty.
     */
    public void setAddCartMode(boolean cartMode) {
        this.cartMode = cartMode;
        if (cartMode) {
            submitText.setText("加购物车(0)");
        } else {
            submitText.setText("结算(0)");
        }
    }

    public void setOnAddCartListener(AddCartListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the list by reference for the later submit and recomputes the total from it. For
     * example, cnt 3 at price 1500 plus cnt 1 at price 990 gives 4500 + 990 = 5490, which is shown
     * as ￥54.9.
     */
    public void updateProducts(ArrayList<Product> products) {
        this.products = products;
        if (ToastUtils.isEmpty(products)) {
            setAddCartMode(cartMode);
            // The int 0 formats through %1$s as ￥0.
            totalPriceText.setText(String.format("￥%1$s", 0));
        } else {
            double totalPrice = 0L;
            for (Product product : products) {
                if (product.cnt != 1) {
                    totalPrice += product.cnt * product.price;
                } else {
                    totalPrice += product.price;
                }
            }
            totalPriceText.setText(String.format("￥%1$s", totalPrice / 100.00d));
            // The label counts distinct products in the list, not the sum of their cnt values.
            if (cartMode) {
                submitText.setText(String.format("加购物车(%1$s)", products.size()));
            } else {
                submitText.setText(String.format("结算(%1$s)", products.size()));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
            listener.onSelectAllChanged(isChecked);
        }
    }

    /**
     * The listener is detached around setChecked, so a change made by code does not fire
     * onSelectAllChanged back to the owner.
     */
    public void setSelectAll(boolean is) {
        selectAllBox.setOnCheckedChangeListener(null);
        selectAllBox.setChecked(is);
        selectAllBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == submitText) {
            // A null or empty list only shows a toast. Otherwise the whole list is scanned first,
            // and any product whose status is not 1 aborts the submit before any cart or payment
            // action.
            if (!ToastUtils.isEmpty(products)) {
                //是否含有已下架商品
                for (Product product : this.products) {
                    if (product.productStatus != 1) {//已下架
                        ToastUtils.show("商品列表中包含已下架商品,请重新选择");
                        return;
                    }
                }

                if (cartMode) {//加购物车
                    CartManager cartManager = new CartManager();
                    // Adds the products with the source "baby_like". onSubmit runs only after
                    // CartManager reports completion.
                    cartManager.addProductsToCart(activity, "baby_like", this.products, new CartManager.CartCallback() {
                        @Override
                        public void onComplete() {
                            if (listener != null) {
                                listener.onSubmit();
                            }
                        }
                    });
                } else {
                    Analytics.getInstance().logEvent("btncli", new String[]{"refer:cart", "type:buy"});
                    // Checkout logs a button event, then starts PayActivity for a result with the
                    // same list and the activity's page name.
                    PayActivity.startForResult(activity, true, products, this.activity.getPageName());
                }
            } else {
                ToastUtils.show("请选择一个商品");
            }
        }
    }

    /**
     * Implemented by the owner. onSubmit follows a completed cart add, and onSelectAllChanged
     * follows user toggles of the checkbox.
     */
    public interface AddCartListener {
        void onSubmit();

        void onSelectAllChanged(boolean isChecked);
    }
}
