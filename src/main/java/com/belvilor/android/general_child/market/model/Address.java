/*
 * Serializable shipping-address record whose fields are marked for Gson, passed to and from
 * screens as an Intent extra and compared field by field in PayActivity.isSameAddress.
 */
package com.belvilor.android.general_child.market.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Address implements Serializable {

    @Expose
    public String id;
    @Expose
    public String recipient;
    @Expose
    public String tel;
    @Expose
    public String province;
    @Expose
    public String address;
    @Expose
    public boolean isDefault;

    private static final long serialVersionUID = -1227939717518142102L;

}
