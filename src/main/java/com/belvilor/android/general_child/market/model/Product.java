/*
 * Serializable product record that Gson fills from marked fields and that screens pass as Intent
 * extras. Identity depends only on pid, color and model, so one pid in two colors or models counts
 * as two items. PayActivity reads price and cnt to total a purchase.
 */
package com.belvilor.android.general_child.market.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

public class Product implements Serializable {

    @Expose
    public String pid;

    @Expose
    public String pic;

    @Expose
    public String name;

    @Expose
    public String fitAge;

    @Expose
    public String color;

    @Expose
    public String model;

    @Expose
    public double price;

    @Expose
    public double originPrice;

    @Expose
    public int saleNum;

    @Expose
    public int productStatus = 1;

    @Expose
    public Video video;

    @Expose
    public int scanTime;

    @Expose
    public long time;

    // 选中数量
    @Expose
    public int cnt;

    @Expose
    public boolean inCut;

    @Expose
    public long cutEndTime;

    public ProductGrade productGrade;

    /**
     * Joins pid, color and model with "&" on both sides and compares the strings; pid "7", color
     * "red", model "S" gives "7&red&S". A null field becomes the text "null", so two products with
     * the same null fields are equal, and price, cnt and the other fields never matter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Product product = (Product) o;
        return (pid + "&" + color + "&" + model).equals(product.pid + "&" + product.color + "&" + product.model);
    }

    /**
     * Built from the same joined key as equals, so products that are equal always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return (pid + "&" + color + "&" + model).hashCode();
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
