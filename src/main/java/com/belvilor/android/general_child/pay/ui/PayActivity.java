/*
 * Checkout screen with two entry paths: startWithOrder shows an existing order, and startForResult
 * builds a new purchase from a product list. The order field selects the path throughout, so
 * exactly one of order and products is expected. onCreate reads the extras, binds views, registers
 * receivers for WeChat and Alipay results, then fills the address, products, status and total. The
 * pay action slides in a PayWayView, which reports the created order's PayInfo through
 * onOrderCreated; that PayInfo is then needed by queryPayResult and by the re-fetch after an
 * address change. Result broadcasts end in onPaySuccess, a toast or the panel's failure dialog,
 * and the receivers are unregistered in onDestroy.
 */
package com.belvilor.android.general_child.pay.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.EditAddressActivity;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.pay.model.PayInfo;
import com.belvilor.android.general_child.pay.view.PayAddressView;
import com.belvilor.android.general_child.pay.view.PayWayView;
import com.belvilor.android.general_child.pay.view.ProductItemView;
import com.belvilor.android.general_child.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.AddressFetcher;
import unnamed.CommonDialog;
import unnamed.LogUtils;
import unnamed.OrderService;
import unnamed.ProductMsgFetcher;
import unnamed.ToastUtils;

public class PayActivity extends BaseActivity implements View.OnClickListener, PayWayView.OnOrderCreateListener {

    /**
     * Null when the screen was opened with an existing order.
     */
    private ArrayList<Product> products;
    /**
     * Null on the new-purchase path; most methods branch on this to pick order data or the product
     * list.
     */
    private Order order;
    private boolean fromShopCart;
    /**
     * Stays null until onOrderCreated; queryPayResult dereferences it without a check.
     */
    private PayInfo payInfo;
    private RelativeLayout rootView;
    private TextView orderStatusView;
    private TextView productCountView;
    private TextView totalPriceView;
    private LinearLayout productsContainer;
    private PayAddressView addressView;
    private PayWayView payWayView;
    private TextView payErrorTipView;

    private WxPayReceiver wxPayReceiver;
    private AliPayReceiver aliPayReceiver;
    /**
     * Set once an order has been created; the cancel dialog returns a result or broadcasts a
     * cancel only when this is true.
     */
    private boolean payInfoReceived;

    /**
     * Uses request code 145; on the cart path the caller gets RESULT_OK if the user cancels after
     * an order was created.
     */
    public static void startForResult(Activity activity, boolean fromShopCart, ArrayList<Product> products, String refer) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("product_list", products);
        intent.putExtra("from_shop_cart", fromShopCart);
        intent.putExtra("source_refer", refer);
        activity.startActivityForResult(intent, 145);
    }

    /**
     * Starts without a result, so from_shop_cart is absent and readIntentExtras falls back to
     * true.
     */
    public static void startWithOrder(Context context, Order order, String refer) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("extra_order", order);
        intent.putExtra("source_refer", refer);
        context.startActivity(intent);
    }

    /**
     * Used as the refer tag for analytics and for the product item views.
     */
    @Override
    public String getReferName() {
        return "payment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.layer_pay);
        readIntentExtras();
        initViews();
        registerPayReceivers();
        refreshViews();
    }

    private void readIntentExtras() {
        // Defaults to true when the extra is missing, as on the startWithOrder path.
        fromShopCart = getIntent().getBooleanExtra("from_shop_cart", true);
        order = (Order) getIntent().getSerializableExtra("extra_order");
        products = (ArrayList<Product>) getIntent().getSerializableExtra("product_list");
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.pay_root_view);
        titleBar.titleText.setText("购物");
        // The pay action shows for a new purchase or a wait-pay order and is hidden for every
        // other status.
        if (order == null || Order.ORDER_WAIT_PAY.equals(order.orderStatus)) {
            titleBar.actionText.setText("去支付");
            titleBar.actionText.setBackgroundResource(R.drawable.bg_corner_deep_green_16);
            titleBar.actionText.setVisibility(View.VISIBLE);
        } else {
            titleBar.actionText.setVisibility(View.GONE);
        }
        addressView = (PayAddressView) findViewById(R.id.v_address);
        orderStatusView = (TextView) findViewById(R.id.tv_order_status);
        productCountView = (TextView) findViewById(R.id.tv_product_count);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        payErrorTipView = (TextView) findViewById(R.id.tv_pay_error_tip);
        productsContainer = (LinearLayout) findViewById(R.id.llayout_products_container);

        // All three clicks go through onClick, which tells them apart by view identity.
        titleBar.backView.setOnClickListener(this);
        titleBar.actionText.setOnClickListener(this);
        payErrorTipView.setOnClickListener(this);
    }

    private void refreshViews() {
        if (order != null) {
            if (order.address != null) {
                // An order's own address is shown at once; on the new-purchase path the address
                // comes from an asynchronous fetch.
                addressView.setAddress(false, order.address);
            }
            addProductViews(order.products);
            if (Order.ORDER_WAIT_PAY.equals(order.orderStatus)) {
                // Posted to rootView so the pay panel is added in a later message rather than
                // while onCreate is still running.
                rootView.post(new Runnable() {

                    @Override
                    public void run() {
                        showPayWayView();
                    }
                });
            }
        } else {
            // Asynchronous: until the callback runs, addressView.getAddress can return null and
            // showPayWayView would send the user to add an address.
            new AddressFetcher().fetchAddress(this, address -> {
                addressView.setAddress(true, address);
            });
            addProductViews(products);
        }
        updateOrderStatus();
        productCountView.setText(String.format("%1$s件商品共计", getProductCount()));
        // The total is divided by 100 before formatting, so 2990 shows as "￥29.9 (免运费)" and 2000
        // as "￥20.0 (免运费)".
        totalPriceView.setText(String.format("￥%1$s (免运费)", getTotalAmount() / 100));
    }

    /**
     * The list must be non-null; a top margin is added before every item except the first, so the
     * first item sits flush with the container's top.
     */
    private void addProductViews(List<Product> list) {
        for (int i = 0; i < list.size(); i++) {
            ProductItemView piv = new ProductItemView(this);
            piv.setRefer(getReferName());
            piv.setProductValue(list.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.margin5);
            }
            productsContainer.addView(piv, params);
        }
    }

    @Override
    protected void onResume() {
        // Records a page view tagged with refer, source and sequence each time the screen resumes.
        Analytics.getInstance().trackPage(new String[]{"refer:" + getReferName(), "source:" + sourceRefer, "rseq:" + getReferSeq()});
        super.onResume();
    }

    private void updateOrderStatus() {
        // A new purchase has no order yet, so it shows as waiting for payment.
        String status = Order.ORDER_WAIT_PAY;
        if (order != null) {
            status = order.orderStatus;
        }

        // The status must be non-null: switching on a null String throws NullPointerException.
        switch (status) {
            // 待付款
            case Order.ORDER_WAIT_PAY:
                status = "等待付款";
                break;
            // 待收货
            case Order.ORDER_WAIT_RECEIVE:
                status = "等待收货";
                break;
            // 已完成
            case Order.ORDER_COMPLETE:
                status = "已完成";
                break;
            // 已取消
            case Order.ORDER_CANCEL:
                status = "已取消";
                break;
            // An unrecognised status clears the status text.
            default:
                status = null;
                break;
        }
        orderStatusView.setText(status);
    }

    /**
     * Counts list entries, not quantities: two products with cnt 3 each give 2.
     */
    private int getProductCount() {
        return order != null ? order.products.size() : products.size();
    }

    /**
     * An existing order uses its server amount; otherwise price times cnt is summed per product,
     * e.g. prices 1500 (cnt 1) and 800 (cnt 2) give 3100. A cnt of 0 adds nothing.
     */
    private double getTotalAmount() {
        double total = 0;
        if (order != null) {
            total = order.amount;
        } else {
            for (Product product : products) {
                if (product.cnt == 1) {
                    total += product.price;
                } else {
                    total += product.price * product.cnt;
                }
            }
        }
        return total;
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.actionText) {
            showPayWayView();
        } else if (v == payErrorTipView) {
            queryPayResult();
        } else if (v == titleBar.backView) {
            onBackPressed();
        }
    }

    /**
     * Needs an address first: without one it shows a toast and opens address editing, and
     * onActivityResult handles an address returned with request code 148.
     */
    private void showPayWayView() {
        Analytics.getInstance().trackEvent("btncli", new String[]{"refer:" + getReferName(), "type:pay"});
        Address address = addressView.getAddress();
        if (address == null) {
            ToastUtils.toast("请添加收获地址!");
            EditAddressActivity.start(this, null);
        } else {
            // The panel is built once and reused; the address and order or product list are set
            // only at creation, and later address changes reach it through onActivityResult.
            if (payWayView == null) {
                payWayView = new PayWayView(this);
                payWayView.setOnOrderCreateListener(this);
                payWayView.setAddress(address);
                if (order != null) {
                    payWayView.setOrder(order);
                } else {
                    payWayView.setProductList(fromShopCart, products);
                }
            } else {
                // A reused panel is detached first because a View can have only one parent, and
                // addView below would throw if it were still attached.
                if (payWayView.getParent() != null) {
                    ((ViewGroup) payWayView.getParent()).removeView(payWayView);
                }
            }
            rootView.addView(payWayView);
            payWayView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_from_right));
        }
    }

    /**
     * Actions are plain strings shared with the code that sends the results; each receiver handles
     * only its own provider's actions.
     */
    private void registerPayReceivers() {
        wxPayReceiver = new WxPayReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("action_wx_pay_success");
        filter1.addAction("action_wx_pay_fail");
        filter1.addAction("action_wx_pay_cancel");
        registerAppReceiver(wxPayReceiver, filter1);

        aliPayReceiver = new AliPayReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("action_alipay_success");
        filter2.addAction("action_alipay_fail");
        filter2.addAction("action_alipay_cancel");
        filter2.addAction("action_alipay_waiting");
        registerAppReceiver(aliPayReceiver, filter2);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a successful address result with request code 148 that carries data.
        if (resultCode == Activity.RESULT_OK && requestCode == 148 && data != null) {
            Address address = (Address) data.getSerializableExtra("extra_address");
            // 新地址是否与当前地址相同
            boolean changed = false;
            if (addressView != null && address != null) {
                changed = isSameAddress(addressView.getAddress(), address);
                if (!changed) {
                    addressView.setAddress(true, address);
                }
            }

            // A null returned address leaves the flag false, so the panel and the pay-info fetch
            // both receive null.
            if (payWayView != null && !changed) {
                payWayView.setAddress(address);
            }
            if (payInfo != null && !changed) {
                // Re-fetches payment info for the already created order with the new address,
                // using the stored orderId and payType.
                new OrderService().fetchPayInfo(this, false, false, payInfo.orderId, payInfo.payType, address, null);
            }
        }
    }

    /**
     * Null on either side gives false, and the same instance gives true. Otherwise id, address,
     * province, recipient and tel must all match, and isDefault is ignored. A null field on the
     * old address throws inside the try and yields false, and a null field on the new one fails
     * equals and also yields false.
     */
    private boolean isSameAddress(Address oldAddress, Address newAdress) {
        boolean same = true;
        if (oldAddress == null || newAdress == null) {
            return false;
        }
        if (oldAddress == newAdress) {
            return true;
        }

        try {
            if (oldAddress.id.equals(newAdress.id) && oldAddress.address.equals(newAdress.address) && oldAddress.province.equals(newAdress.province) && oldAddress.recipient.equals(newAdress.recipient) && oldAddress.tel.equals(newAdress.tel)) {
                same = true;
            } else {
                same = false;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            same = false;
        }
        return same;
    }

    @Override
    public void onBackPressed() {
        // If the pay panel is showing, back only slides it out and removes it; the screen stays
        // open.
        if (payWayView != null && payWayView.getParent() != null) {
            payWayView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
            ((ViewGroup) payWayView.getParent()).removeView(payWayView);
        } else {
            // When ToastUtils.isEmpty reports the product list empty, as on the order path, back
            // leaves at once; otherwise the cancel dialog asks first.
            if (ToastUtils.isEmpty(products)) {
                super.onBackPressed();
            } else {
                showCancelDialog();
            }
        }
    }

    @Override
    public void finish() {
        if (payWayView != null) {
            payWayView.releaseResources();
        }
        super.finish();
    }

    private void showCancelDialog() {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(PayActivity.this);
        builder.setTitle("取消购买宝宝会伤心的");
        // Confirming reports the cancel only if an order was created: the cart path returns
        // RESULT_OK to the startForResult caller, and a direct purchase refreshes message counts
        // and broadcasts action_pay_cancel.
        builder.setLeftButton("确认取消", (dialog, which) -> {
            if (payInfoReceived) {
                if (fromShopCart) {
                    setResult(Activity.RESULT_OK);
                } else {
                    new ProductMsgFetcher(null).fetchProductMsg();
                    sendBroadcast(new Intent("action_pay_cancel"));
                }
            }
            finish();
        });
        builder.setRightButton("继续购买", (dialog, which) -> {
            // Continuing reopens the pay panel unless the screen is already finishing.
            if (!isFinishing()) {
                showPayWayView();
            }
        });
        CommonDialog mLoginDialog = builder.create();
        // A dialog is not shown on a finishing activity, where its window could not be attached.
        if (!isFinishing()) {
            mLoginDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (payWayView != null) {
            payWayView.releaseResources();
        }
        unregisterPayReceivers();
        super.onDestroy();
    }

    /**
     * Null checks cover the case where registration never happened before destruction.
     */
    private void unregisterPayReceivers() {
        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
        if (aliPayReceiver != null) {
            unregisterReceiver(aliPayReceiver);
        }
    }

    @Override
    public void onOrderCreated(PayInfo info) {
        payInfoReceived = true;
        payInfo = info;
    }

    /**
     * Requires payInfo from onOrderCreated; a failed query shows the error tip, and tapping the
     * tip runs this query again.
     */
    private void queryPayResult() {
        new OrderService().queryPayResult(this, true, payInfo.requestId, payInfo.orderId, (ok, result) -> {
            if (ok) {
                onPaySuccess();
            } else {
                payErrorTipView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Broadcasts success and opens the success screen without finishing this one.
     */
    public void onPaySuccess() {
        sendBroadcast(new Intent("action_pay_success"));
        startActivity(new Intent(activity, PaySuccessActivity.class));
    }

    class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("------wxpay intent action = " + intent.getAction());
            // Only intents whose explicit package is this app's are handled; a broadcast without a
            // package has a null getPackage and is ignored.
            if (activity.getPackageName().equals(intent.getPackage())) {
                if ("action_wx_pay_success".equals(intent.getAction())) {
                    onPaySuccess();
                } else if ("action_wx_pay_cancel".equals(intent.getAction())) {
                    ToastUtils.show(activity, "您取消支付了!", Toast.LENGTH_SHORT);
                } else if ("action_wx_pay_fail".equals(intent.getAction())) {
                    if (payWayView != null) {
                        payWayView.showPayFailDialog();
                    }
                } else {
                    if (payWayView != null) {
                        payWayView.showPayFailDialog();
                    }
                    ToastUtils.show(activity, "支付失败，请检查你的网络设置!", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    class AliPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same package check as the WeChat receiver; a waiting result is not final, so it
            // triggers a server query instead of a toast or dialog.
            LogUtils.d("------alipay intent action = " + intent.getAction());
            if (activity.getPackageName().equals(intent.getPackage())) {
                if ("action_alipay_success".equals(intent.getAction())) {
                    onPaySuccess();
                } else if ("action_alipay_cancel".equals(intent.getAction())) {
                    ToastUtils.show(activity, "您取消了支付!", Toast.LENGTH_SHORT);
                } else if ("action_alipay_fail".equals(intent.getAction())) {
                    if (payWayView != null) {
                        payWayView.showPayFailDialog();
                    }
                } else if ("action_alipay_waiting".equals(intent.getAction())) {
                    queryPayResult();
                } else {
                    if (payWayView != null) {
                        payWayView.showPayFailDialog();
                    }
                    ToastUtils.show(activity, "支付失败，请检查你的网络设置!", Toast.LENGTH_SHORT);
                }
            }
        }
    }

}
