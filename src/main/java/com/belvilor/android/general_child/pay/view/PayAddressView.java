/*
 * Shows the delivery address chosen for a purchase, or a placeholder when there is none.
 * setAddress decides which of the two views is visible, fills in the recipient text, and records
 * whether the address can be changed. A click on the whole view then uses that stored state. With
 * no address it opens the address editor, and with one it opens the address list.
 */
package com.belvilor.android.general_child.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.AddressListActivity;
import com.belvilor.android.general_child.market.activities.EditAddressActivity;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.ui.BaseActivity;

import unnamed.StringUtils;

/**
 * 购买物品时选择地址到地址详情
 */
public class PayAddressView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context here. The cast means this view must be hosted in a BaseActivity, which
	 * onClick hands to the screens it starts.
	 */
	private BaseActivity activity = (BaseActivity)getContext();
	/**是否可选择地址**/
	private boolean selectable;
	private LinearLayout addressLayout;
	private TextView nameAndPhoneText,defAddressText,noAddressText;
	private Address address;
	
	/**
	 * All three constructors repeat the same inflation, view lookups and click registration, so a
	 * change to the layout ids must be made in each of them.
	 */
	public PayAddressView(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_pay_address_view, this);
		addressLayout = (LinearLayout) findViewById(R.id.llayout_address);
		nameAndPhoneText = (TextView) findViewById(R.id.tv_name_and_phone);
		defAddressText = (TextView) findViewById(R.id.tv_def_address);
		noAddressText = (TextView) findViewById(R.id.tv_no_address);
		
		setOnClickListener(this);
	}
	
	public PayAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_pay_address_view, this);
		addressLayout = (LinearLayout) findViewById(R.id.llayout_address);
		nameAndPhoneText = (TextView) findViewById(R.id.tv_name_and_phone);
		defAddressText = (TextView) findViewById(R.id.tv_def_address);
		noAddressText = (TextView) findViewById(R.id.tv_no_address);
		
		setOnClickListener(this);
	}
	
	@TargetApi(11)
	public PayAddressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(getContext(), R.layout.include_pay_address_view, this);
		addressLayout = (LinearLayout) findViewById(R.id.llayout_address);
		nameAndPhoneText = (TextView) findViewById(R.id.tv_name_and_phone);
		defAddressText = (TextView) findViewById(R.id.tv_def_address);
		noAddressText = (TextView) findViewById(R.id.tv_no_address);
		
		setOnClickListener(this);
	}

	/**
	 * A null address shows the "no address" text and hides the detail layout; otherwise the
	 * reverse. The name line joins recipient and tel with two spaces, for example "Li  138...".
	 */
	public void setAddress(boolean selectable,Address address){
		this.selectable = selectable;
		this.address = address;
		
		if(this.address == null){
			noAddressText.setVisibility(View.VISIBLE);
			addressLayout.setVisibility(View.GONE);
		}else{
			noAddressText.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			
			// 姓名和电话
			nameAndPhoneText.setText(String.format("%1$s  %2$s",this.address.recipient,this.address.tel));
			// 地址
			if (StringUtils.isEmpty(this.address.province)) {
				// Without a province only the street address is shown; with one, the province is
				// prefixed with no separator, so province "P" and address "A" give "PA".
				defAddressText.setText(this.address.address);
			} else {
				defAddressText.setText(String.format("%1$s%2$s",this.address.province, this.address.address));
			}
		}
		// The arrow is only ever hidden here and never made visible again, so a later call with
		// selectable true does not bring it back.
		if(!this.selectable){
			findViewById(R.id.img_address_right_flag).setVisibility(View.GONE);
		}
	}

	
	public Address getAddress() {
		return address;
	}
	

	@Override
	public void onClick(View v) {
		
		// Only clicks on this view itself count, and nothing happens when the address is not
		// selectable. With no address, the editor opens with null so a new address can be entered.
		// Otherwise, the list opens with this activity's page name.
		if(v == this){
			if(!selectable){
				return;
			}
			if(address == null){
				EditAddressActivity.start(activity, null);
			}else{
				AddressListActivity.start(activity, activity.getPageName());
			}
		}
	}
}
