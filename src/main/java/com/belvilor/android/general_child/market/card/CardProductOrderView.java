/*
 * Shows one order: a status line with a cancel reason or auto-close time, up to three product rows
 * with a count and a more link, the total amount, the creation date and two buttons. The
 * orderStatus string picks the labels and actions of both buttons for "waitPay", "express" and
 * "finished". bindStatus also handles "cancel", and any status the buttons do not know hides them.
 * Cancelling an order or confirming receipt runs through OrderActionHelper. Its callback changes
 * the status on the order object in place and redraws only if this view still shows that card. It
 * then lowers a stored pending counter and asks the shopping screen and the application handler to
 * refresh.
 */
package com.belvilor.android.general_child.market.card;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.OrderGradeActivity;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.ui.PayActivity;
import com.belvilor.android.general_child.pay.view.ProductItemView;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;

import unnamed.AppUrls;
import unnamed.AppBootstrap;
import unnamed.DateUtils;
import unnamed.ToastUtils;
import unnamed.OrderActionHelper;
import unnamed.PrefUtils;
import unnamed.Analytics;
import unnamed.StringUtils;
import unnamed.TimeUtils;

/**
 * 商品订单信息
 *
 */
public class CardProductOrderView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

	private TextView orderStatus;

	private TextView orderCreated;

	private TextView productCount;

	private TextView productAmount;
	
	private TextView moreProduct;

	/**
	 * The three fixed product rows; products beyond the third are never shown here.
	 */
	private ProductItemView firstProduct;
	
	private ProductItemView secondProduct;

	private ProductItemView thirdProduct;

	private TextView firstBtn;

	private TextView secondBtn;
	
	private TextView orderEndTime;
	
	private TextView orderReason;
	
	private LinearLayout rootLayout;


	public CardProductOrderView(Context context, String refer) {
		super(context, refer);
		initViews();
	}

	/**
	 * 初始化页面资源
	 */
	private void initViews() {
		LayoutInflater.from(activity).inflate(R.layout.layer_item_product_order, this);
		rootLayout = (LinearLayout) findViewById(R.id.v_root);
		orderStatus = (TextView) findViewById(R.id.tv_order_status);
		orderCreated = (TextView) findViewById(R.id.tv_order_created);
		productCount = (TextView) findViewById(R.id.tv_prouct_count);
		moreProduct = (TextView) findViewById(R.id.tv_more_product);
		productAmount = (TextView) findViewById(R.id.tv_prouct_amount);
		firstBtn = (TextView) findViewById(R.id.tv_first_btn);
		secondBtn = (TextView) findViewById(R.id.tv_second_btn);
		firstProduct = (ProductItemView) findViewById(R.id.v_first_product);
		secondProduct = (ProductItemView) findViewById(R.id.v_second_product);
		thirdProduct = (ProductItemView) findViewById(R.id.v_third_product);
		orderEndTime = (TextView) findViewById(R.id.tv_order_end_time);
		orderReason = (TextView) findViewById(R.id.tv_order_reason);

		firstProduct.setBackGroundColor(R.color.color_f4);
		secondProduct.setBackGroundColor(R.color.color_f4);
		thirdProduct.setBackGroundColor(R.color.color_f4);
		firstProduct.setRefer(refer);
		secondProduct.setRefer(refer);
		thirdProduct.setRefer(refer);
		
		firstBtn.setOnClickListener(this);
		secondBtn.setOnClickListener(this);
		moreProduct.setOnClickListener(this);
	}


	@Override
	public void setCardContent(CardContent.Card card, int position) {
		// A card without an order is ignored, leaving the earlier binding in place.
		if (card == null || card.order == null) {
			return;
		}
		this.position = position;
		this.card = card;
		bindOrder();
	}

	private void bindOrder() {
		// The first card gets 10dp above and below, later cards only below, so the gap between
		// cards stays 10dp. The cast assumes the root sits in a LinearLayout.
		if(position == 0){
			((LinearLayout.LayoutParams)rootLayout.getLayoutParams()).setMargins(0, AppBootstrap.dpToPx(activity, 10.0f), 0, AppBootstrap.dpToPx(activity, 10.0f));
		}else{
			((LinearLayout.LayoutParams)rootLayout.getLayoutParams()).setMargins(0, 0, 0, AppBootstrap.dpToPx(activity, 10.0f));
		}
		
		bindStatus();
		bindButtons();
		bindProducts();
		// The amount is divided by 100.0, so 12900 shows as "129.0".
		productAmount.setText(String.format("￥%1$s (免运费)", card.order.amount / 100.0));

		// A create time of 0 or less leaves the date blank.
		orderCreated.setText(card.order.createTime > 0 ? DateUtils.formatDate(card.order.createTime) : "");
	}

	/**
	 * 显示商品信息
	 */
	private void bindProducts() {
		// All three rows are hidden first, so rows from a larger order bound earlier do not stay
		// visible.
		firstProduct.setVisibility(View.GONE);
		secondProduct.setVisibility(View.GONE);
		thirdProduct.setVisibility(View.GONE);

		// The more link appears only for more than three products, e.g. 5 products show three rows
		// plus the link.
		if(!ToastUtils.isEmpty(card.order.products) && card.order.products.size() > 3){
			moreProduct.setVisibility(View.VISIBLE);
		}else{
			moreProduct.setVisibility(View.GONE);
		}
		
		if (!ToastUtils.isEmpty(card.order.products)){
			productCount.setVisibility(View.VISIBLE);
			productCount.setText(String.format("%1$s件商品共计", card.order.products.size()));
			// The loop fills rows by index and stops after the third.
			for (int i=0; i<card.order.products.size(); i++) {
				Product product = card.order.products.get(i);

				if (i == 0) {
					firstProduct.setVisibility(View.VISIBLE);
					firstProduct.setProductValue(product);
				} else if (i == 1) {
					secondProduct.setVisibility(View.VISIBLE);
					secondProduct.setProductValue(product);
				} else if (i == 2) {
					thirdProduct.setVisibility(View.VISIBLE);
					thirdProduct.setProductValue(product);
					break;
				}
			}
		}else{
			productCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 按钮显示
	 */
	private void bindButtons() {
		// Both buttons are made visible first because an earlier binding may have hidden them.
		firstBtn.setVisibility(View.VISIBLE);
		secondBtn.setVisibility(View.VISIBLE);
		secondBtn.setVisibility(View.VISIBLE);
		if("waitPay".equals(card.order.orderStatus)){
			firstBtn.setText("取消订单");
			secondBtn.setText("去支付");
		}else if("express".equals(card.order.orderStatus)){
			firstBtn.setText("查看物流");
			secondBtn.setText("确认收货");
		}else if("finished".equals(card.order.orderStatus)){
			firstBtn.setText("联系客服");
			// A finished order that already has a comment keeps only the contact button.
			if(card.order.isComment){
				secondBtn.setVisibility(View.GONE);
			}else{
				secondBtn.setText("去评论");
			}			
		}else {
			// Any other status, cancel included, shows no buttons.
			firstBtn.setVisibility(View.GONE);
			secondBtn.setVisibility(View.GONE);
		}
	}

	private void bindStatus(){
		orderEndTime.setVisibility(View.GONE);
		orderReason.setVisibility(View.GONE);
		// The color is reset to red on every binding and only the cancel branch changes it, so a
		// reused view does not keep the cancel color.
		orderStatus.setTextColor(activity.getResources().getColor(R.color.red_light));
		if("cancel".equals(card.order.orderStatus)){
			orderStatus.setTextColor(activity.getResources().getColor(R.color.text_color_main));
			orderStatus.setText("已取消");
			// The cancel reason shows only when it is not empty.
			if (StringUtils.isNotEmpty(card.order.because)) {
				orderReason.setVisibility(VISIBLE);
				orderReason.setText(card.order.because);
			}
		}else if("waitPay".equals(card.order.orderStatus)){
			orderStatus.setText("等待付款");
			// The auto-close time and notice appear only while that time lies in the future.
			if (System.currentTimeMillis() < card.order.autoCloseTime) {
				orderEndTime.setVisibility(VISIBLE);
				orderReason.setVisibility(VISIBLE);
				orderEndTime.setText(TimeUtils.formatTimestamp(card.order.autoCloseTime, "yyyy-MM-dd HH:mm:ss"));
				orderReason.setText("订单超时,自动取消");
			}
		}else if("express".equals(card.order.orderStatus)){
			orderStatus.setText("等待收货");
		}else if("finished".equals(card.order.orderStatus)){
			orderStatus.setText("已完成");
		}else {
			orderStatus.setText("");
		}
	}

	private void onFirstButtonClick(){
		if("waitPay".equals(card.order.orderStatus)){
			// The clicked card is captured because the view may be rebound before the callback
			// runs. The status change goes to that card, and the view is redrawn only if it still
			// shows it.
			final CardContent.Card clickedCard = card;
			new OrderActionHelper().cancelOrder(activity, getCardRefer(), card.order, new OrderActionHelper.OrderActionCallback() {
				@Override
				public void onDone() {
					clickedCard.order.orderStatus = "cancel";
					if (card == clickedCard) {
						bindStatus();
						bindButtons();
					}


					// The stored pending-payment count is lowered by one but never below zero.
					int flagWait = PrefUtils.getInt("flag_wait_pay_num", 0);
					if(flagWait>0){
						PrefUtils.putInt("flag_wait_pay_num",flagWait-1);
					}

					// The shopping screen is refreshed only when it hosts this card and is not
					// finishing.
					if(activity instanceof UserShoppingActivity && !activity.isFinishing()){
						((UserShoppingActivity)activity).refreshCart();
					}

					if(WaquApplication.getInstance().getHandler() != null){
						WaquApplication.getInstance().getHandler().sendEmptyMessage(3);
					}
				}
			});
		}else if("express".equals(card.order.orderStatus)){
			Message msg = new Message();
			msg.refer = "logistics_info";
			msg.source = getCardRefer();
			msg.title = "查看物流";
			// The logistics page address is the base URL with "orderId=" and the order id
			// appended.
			msg.url = AppUrls.getInstance().logisticsHtmlUrl
					+ "orderId="
					+ card.order.orderId;
			CommonWebviewActivity.start(activity, msg);
		}else if("finished".equals(card.order.orderStatus)){
			// ACTION_DIAL opens the dialer with the customer-service number filled in; it does not
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:010-55501234");
			intent.setData(data);
			activity.startActivity(intent);
		}
	}

	private void onSecondButtonClick(){
		if("waitPay".equals(card.order.orderStatus)){
			// Paying opens the payment screen for the whole order and logs a button-click event
			// with the refer and type pay.
			PayActivity.startWithOrder(activity, card.order, getCardRefer());
			Analytics.getInstance().logEvent("btncli",
					new String[]{"refer:" + getCardRefer(), "type:pay"});
		}else if("finished".equals(card.order.orderStatus)){
			// The cast needs the host activity to be a BaseActivity.
			OrderGradeActivity.start((BaseActivity)activity, getCardRefer(), card.order);
		}else if("express".equals(card.order.orderStatus)){
			final CardContent.Card clickedCard = card;
			new OrderActionHelper().confirmReceipt(activity, getCardRefer(), card.order, new OrderActionHelper.OrderActionCallback() {
				@Override
				public void onDone() {
					// Confirming receipt moves the order to finished, so after the redraw the
					// buttons offer contact and, unless already commented, comment.
					clickedCard.order.orderStatus = "finished";
					if (card == clickedCard) {
						bindStatus();
						bindButtons();
					}
					//待收货数量-1
					int waitReceive = PrefUtils.getInt("flag_wait_receive_num", 0);
					if(waitReceive>0){
						PrefUtils.putInt("flag_wait_receive_num",waitReceive-1);
					}

					if(activity instanceof UserShoppingActivity && !activity.isFinishing()){
						((UserShoppingActivity)activity).refreshCart();
					}

					if(WaquApplication.getInstance().getHandler() != null){
						WaquApplication.getInstance().getHandler().sendEmptyMessage(3);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks before any order is bound do nothing.
		if(card == null || card.order == null){
			return;
		}
        if(v == firstBtn){
        	onFirstButtonClick();
        }else if(v == secondBtn){
        	onSecondButtonClick();
        }else if(v == moreProduct){
        	// The more link opens the payment screen with the order, whatever its status.
        	PayActivity.startWithOrder(activity, card.order, getCardRefer());
        }
	}
}
