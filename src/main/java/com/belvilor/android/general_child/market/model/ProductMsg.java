/*
 * Server reply carrying a success flag and four counters: express, wait-pay, liked-message and
 * shopping-cart message counts.
 */
package com.belvilor.android.general_child.market.model;

import com.google.gson.annotations.Expose;

import unnamed.BaseModel;

public class ProductMsg extends BaseModel {
    @Expose
    public boolean success;
    @Expose
    public int expressNum;
    @Expose
    public int waitPayNum;
    @Expose
    public int likedMsgNum;
    @Expose
    public int shopcartMsgNum;
}
