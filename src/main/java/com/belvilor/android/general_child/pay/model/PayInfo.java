/*
 * Server reply for starting a payment, with one field group each for Alipay, WeChat Pay and
 * QR-code payment. PayActivity keeps it after order creation and uses orderId, requestId and
 * payType for later queries.
 */
package com.belvilor.android.general_child.pay.model;

import com.google.gson.annotations.Expose;

import unnamed.BaseModel;

public class PayInfo extends BaseModel {
    // baseInfo
    @Expose
    public boolean success;

    @Expose
    public String orderId;

    @Expose
    public String msg;

    // alipay info
    @Expose
    public String alipayOrderInfo;

    // wxpay info
    @Expose
    public String appid;
    @Expose
    public String partnerid;
    @Expose
    public String prepayid;
    @Expose
    public String noncestr;
    @Expose
    public String timestamp;
    @Expose
    public String packageValue;
    @Expose
    public String sign;

    // qrCodePay pay
    @Expose
    public String qrCodeUrl;
    @Expose
    public String requestId;

    /**
     * Not marked for Gson; PayActivity passes it back to OrderService.fetchPayInfo when the
     * address changes.
     */
    public String payType;

    @Override
    public String toString() {
        return "appid = " + appid + ",partnerid = " + partnerid + ",prepayid = " + prepayid + ",noncestr = " + noncestr + ",timestamp = " + timestamp + ",packageValue = " + packageValue + ",sign = " + sign + ",alipayOrderInfo = " + alipayOrderInfo;
    }
}
