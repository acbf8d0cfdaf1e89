/*
 * Order record that Gson fills from marked fields; PayActivity receives it as an Intent extra,
 * compares orderStatus with the constants below, and reads amount, address and products.
 */
package com.belvilor.android.general_child.pay.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;

import java.util.List;

import unnamed.BaseModel;

public class Order extends BaseModel {

    /**
     * The status constants are the raw orderStatus strings; PayActivity maps each to display text.
     */
    public static final String ORDER_ALL = "all";

    public static final String ORDER_WAIT_PAY = "waitPay";

    public static final String ORDER_WAIT_RECEIVE = "express";

    public static final String ORDER_COMPLETE = "finished";

    public static final String ORDER_CANCEL = "cancel";

    // 订单Id
    @Expose
    public String orderId;

    // 自动关闭订单时间
    @Expose
    public long autoCloseTime;

    // 订单创建时间
    @Expose
    public long createTime;

    // 订单状态 waitPay待支付, express待收货, finished已完成, cancel已取消
    @Expose
    public String orderStatus;

    /**
     * PayActivity divides this by 100 for display, so 2990 is shown as 29.9.
     */
    @Expose
    public double amount;

    // 收货地址
    @Expose
    public Address address;

    @Expose
    public List<Product> products;

    @Expose
    public String because;

    @Expose
    public boolean isComment;
}
