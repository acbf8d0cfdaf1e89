/*
 * Address response: a success flag, a message, a list of addresses and one single address.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.market.model.Address;

import java.util.List;

import unnamed.BaseContent;

public class AddressContent extends BaseContent {

	@Expose
	public boolean success;
	@Expose
	public String msg;
	@Expose
	public List<Address> addresses;
	@Expose
	public Address address;
}
