/*
 * Lets the buyer pick WeChat or Alipay, shows the total, and either pays in the app or shows a
 * scannable payment QR code. The products or an existing order come in through setProductList or
 * setOrder, and each of these triggers a QR code fetch for the selected type. The first fetch
 * without an order creates one, which fills payInfo; later fetches and in-app payments then reuse
 * that order id. Each generated code is cached per pay type and starts a PollHandler chain that
 * queries the payment result until it succeeds or the retry limit passes. releaseResources should
 * be called when the view goes away.
 */
package com.belvilor.android.general_child.pay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.model.Address;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.pay.model.PayInfo;
import com.belvilor.android.general_child.pay.ui.PayActivity;

import java.util.HashMap;
import java.util.List;

import unnamed.CommonDialog;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.OrderService;
import unnamed.PayDispatcher;
import unnamed.QrCodeGenerator;
import unnamed.StringUtils;
import unnamed.WeakOwnerHandler;
import unnamed.WeixinShareHelper;

/**
 * 购买物品时选择支付方式
 */
public class PayWayView extends RelativeLayout implements View.OnClickListener {

	/**
	 * The selected pay type, either "wechat" or "alipay"; it is also the key into qrCodeCache.
	 */
	private String payType = "wechat";
	/**
	 * Passed unchanged to createOrder; this view never reads it otherwise.
	 */
	private boolean createFlag;

	private List<Product> productList;
	/**
	 * An existing order given through setOrder. Together with payInfo, it decides whether a new
	 * order must be created: both null means none exists yet.
	 */
	private Order order;
	/**
	 * The order created by this view. When set, its orderId takes precedence over order's in every
	 * fetch.
	 */
	private PayInfo payInfo;
	// An order is being created for a QR code; a pay type chosen meanwhile waits for that order.
	private boolean creatingOrder;
	private Address address;
	private OnOrderCreateListener orderCreateListener;

	private TextView priceText;
	private TextView wxPayView, aliPayView;
	private TextView payOrderButton, qrCodeTipText;
	private ImageView qrCodeImage;
	private PayActivity activity;
	/**
	 * Holds at most one bitmap per pay type, so a switch back to a type whose code is already
	 * loaded shows it without a new request.
	 */
	private HashMap<String,Bitmap> qrCodeCache;
	/**
	 * Counts every poll message handled across all codes and is never reset. PollHandler stops
	 * polling once it passes 3600.
	 */
	private int retryCount;
	private PollHandler pollHandler;

	/**
	 * The cast requires a PayActivity host; any other context throws ClassCastException. The three
	 * constructors repeat the same setup.
	 */
	public PayWayView(Context context) {
		super(context);
		activity = (PayActivity) getContext();
		inflate(getContext(), R.layout.include_pay_way_view, this);
		priceText = (TextView) findViewById(R.id.tv_order_price);
		wxPayView = (TextView) findViewById(R.id.tv_wx_pay);
		aliPayView = (TextView) findViewById(R.id.tv_ali_pay);
		payOrderButton = (TextView) findViewById(R.id.tv_pay_order);
		qrCodeTipText = (TextView) findViewById(R.id.tv_qrcode_tip);
		qrCodeImage = (ImageView) findViewById(R.id.img_pay_qr_code);
		qrCodeCache = new HashMap<String,Bitmap>(2);
		pollHandler = new PollHandler(this);

		wxPayView.setOnClickListener(this);
		aliPayView.setOnClickListener(this);
		payOrderButton.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);
		// The panel's own listener consumes taps inside it; they reach onClick but match no
		// branch, so only taps outside the panel hit the v == this branch and close the screen.
		findViewById(R.id.rlayout_pay_view).setOnClickListener(this);
		setOnClickListener(this);

		// 默认使用微信支付
		wxPayView.setSelected(true);
	}

	public PayWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (PayActivity) getContext();
		inflate(getContext(), R.layout.include_pay_way_view, this);
		priceText = (TextView) findViewById(R.id.tv_order_price);
		wxPayView = (TextView) findViewById(R.id.tv_wx_pay);
		aliPayView = (TextView) findViewById(R.id.tv_ali_pay);
		payOrderButton = (TextView) findViewById(R.id.tv_pay_order);
		qrCodeTipText = (TextView) findViewById(R.id.tv_qrcode_tip);
		qrCodeImage = (ImageView) findViewById(R.id.img_pay_qr_code);
		qrCodeCache = new HashMap<String,Bitmap>(2);
		pollHandler = new PollHandler(this);

		wxPayView.setOnClickListener(this);
		aliPayView.setOnClickListener(this);
		payOrderButton.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);
		findViewById(R.id.rlayout_pay_view).setOnClickListener(this);
		setOnClickListener(this);

		// 默认使用微信支付
		wxPayView.setSelected(true);
	}

	public PayWayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activity = (PayActivity) getContext();
		inflate(getContext(), R.layout.include_pay_way_view, this);
		priceText = (TextView) findViewById(R.id.tv_order_price);
		wxPayView = (TextView) findViewById(R.id.tv_wx_pay);
		aliPayView = (TextView) findViewById(R.id.tv_ali_pay);
		payOrderButton = (TextView) findViewById(R.id.tv_pay_order);
		qrCodeTipText = (TextView) findViewById(R.id.tv_qrcode_tip);
		qrCodeImage = (ImageView) findViewById(R.id.img_pay_qr_code);
		qrCodeCache = new HashMap<String,Bitmap>(2);
		pollHandler = new PollHandler(this);

		wxPayView.setOnClickListener(this);
		aliPayView.setOnClickListener(this);
		payOrderButton.setOnClickListener(this);
		qrCodeImage.setOnClickListener(this);
		findViewById(R.id.rlayout_pay_view).setOnClickListener(this);
		setOnClickListener(this);

		// 默认使用微信支付
		wxPayView.setSelected(true);
	}

	/**
	 * Setting the products shows their total and immediately requests a QR code for the default
	 * WeChat type, which creates a new order when none exists yet.
	 */
	public void setProductList(boolean createFlag, List<Product> productList) {
		this.createFlag = createFlag;
		this.productList = productList;

		setTotalPrice(this.productList);
		updatePayWayUi();
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * A null order is ignored, leaving the previous order, total and code in place.
	 */
	public void setOrder(Order order) {
		if (order != null) {
			this.order = order;

			setTotalPrice(this.order.products);
			updatePayWayUi();
		}
	}

	/**
	 * Prices are in cents and are divided by 100 for display. For example, two items at 1500 plus
	 * one at 999 give 3999, which is shown as ￥39.99. The cnt != 1 branch and the single-item
	 * branch add the same amount.
	 */
	private void setTotalPrice(List<Product> productList) {
		double totalPrice = 0;
		if (!ToastUtils.isEmpty(productList)) {
			for (Product product : productList) {
				if (product.cnt != 1) {
					double price = product.price;
					totalPrice = totalPrice + product.cnt * price;
				} else {
					totalPrice = totalPrice + product.price;
				}
			}
		}
		priceText.setText(String.format("￥%1$s", String.valueOf(totalPrice / 100)));
	}

	public void setOnOrderCreateListener(OnOrderCreateListener listener) {
		orderCreateListener = listener;
	}

	@Override
	public void onClick(View v) {

		if (v == wxPayView) {
			payType = "wechat";
			updatePayWayUi();
		} else if (v == aliPayView) {
			payType = "alipay";
			updatePayWayUi();
		} else if (v == payOrderButton) {
			// Without any order, an order is created and paid in one step; otherwise payment info
			// for the known order id is fetched.
			if (payInfo == null && order == null) {
				createOrderAndPay();
			} else {
				payExistingOrder();
			}
		} else if (v == qrCodeImage) {
			// Tapping the code retries only when no bitmap is cached for the current type, such as
			// after the failure image was shown.
			if (qrCodeCache.get(payType) == null) {
				getQRCode();
			}
		} else if(v == this){
			//退出支付界面
			activity.onBackPressed();
		}
	}

	/**
	 * Resets the image to the placeholder, updates the selected tab and tip, then shows the cached
	 * code or requests one. While an order is still being created, no request is made, because
	 * createProductQRCode fetches the other type's code itself once the order exists.
	 */
	private void updatePayWayUi() {
		qrCodeImage.setImageResource(R.drawable.bg_card_video_default);
		if ("alipay".equals(payType)) {
			wxPayView.setSelected(false);
			aliPayView.setSelected(true);
			qrCodeTipText.setText("或使用手机打开支付宝扫码支付");
		} else {
			wxPayView.setSelected(true);
			aliPayView.setSelected(false);
			qrCodeTipText.setText("或使用手机打开微信扫码支付");
		}

		Bitmap bitmap = qrCodeCache.get(payType);
		if (bitmap != null) {
			qrCodeImage.setImageBitmap(bitmap);
		} else if (!creatingOrder) {
			getQRCode();
		}
	}

	private void getQRCode() {
		if (order == null && payInfo == null) {
			createProductQRCode(productList);
		} else {
			getOrderQRCode();
		}
	}

	private void getOrderQRCode() {
		// Requires order or payInfo to be non-null, which getQRCode ensures before calling this.
		final String orderId = payInfo == null?order.orderId:payInfo.orderId;
		// The type is captured so that a reply arriving after the user switched tabs is cached
		// under the type it was made for, and does not overwrite the image of the newly selected
		// type.
		final String type = payType;
		new OrderService().fetchPayInfo(activity, true, false, orderId, type, address, (flag, payInfo) -> {
			if (flag) {
				Bitmap bitmap = QrCodeGenerator.encode2(payInfo.qrCodeUrl,300, 300);
				if (bitmap != null) {
					qrCodeCache.put(type, bitmap);
					if (type.equals(payType)) {
						qrCodeImage.setImageBitmap(bitmap);
					}
					// Polling for the payment result starts one second after a code arrives.
					pollHandler.sendMessageDelayed(pollHandler.obtainMessage(0, orderId), 1000);
				} else if (type.equals(payType)) {
					qrCodeImage.setImageResource(R.drawable.ic_qrcode_fail);
				}
			} else if (type.equals(payType)) {
				qrCodeImage.setImageResource(R.drawable.ic_qrcode_fail);
			}
		});
	}

	private void createProductQRCode(List<Product> productList) {
		final String type = payType;
		creatingOrder = true;
		// The order is created together with the first code. When the user switched type while
		// this was pending, the check at the end fetches the new type's code for the order just
		// created. For example, a WeChat request followed by a tap on Alipay ends with
		// getOrderQRCode for "alipay".
		new OrderService().createOrder(activity, createFlag, true, false, type, productList, address, payInfo -> {
			creatingOrder = false;
			PayWayView.this.payInfo = payInfo;
			PayWayView.this.payInfo.payType = type;
			if (orderCreateListener != null) {
				orderCreateListener.onOrderCreated(payInfo);
			}

			Bitmap bitmap = QrCodeGenerator.encode2(payInfo.qrCodeUrl,300, 300);
			if (bitmap != null) {
				qrCodeCache.put(type, bitmap);
				if (type.equals(payType)) {
					qrCodeImage.setImageBitmap(bitmap);
				}
				pollHandler.sendMessageDelayed(pollHandler.obtainMessage(0, payInfo.orderId), 1000);
			} else if (type.equals(payType)) {
				qrCodeImage.setImageResource(R.drawable.ic_qrcode_fail);
			}
			if (!type.equals(payType)) {
				getOrderQRCode();
			}
		});
	}

	private void createOrderAndPay() {
		// In-app WeChat payment is skipped silently when the WeChat helper is not ready.
		if ("wechat".equals(payType) && !WeixinShareHelper.isWeixinReady()) {
			return;
		}
		final String type = payType;
		new OrderService().createOrder(activity, createFlag, false, true, type, productList, address, payInfo -> {
			// payInfo is stored only when a listener is registered. Without one, a later tap on
			// the pay button finds no order and creates another.
			if (orderCreateListener != null) {
				PayWayView.this.payInfo = payInfo;
				PayWayView.this.payInfo.payType = type;
				orderCreateListener.onOrderCreated(payInfo);
			}
			new PayDispatcher().pay(activity, type, payInfo);
		});
	}

	public void showPayFailDialog() {
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
		builder.setTitle("支付失败，请重新支付");
		// Re-pay fetches fresh payment info for the same order instead of creating a new one.
		builder.setRightButtonRes(R.string.app_repay,(dialog,which) -> {
			if (!activity.isFinishing()) {
				dialog.dismiss();
			}
			payExistingOrder();
		});
		CommonDialog dialog = builder.create();
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}

	private void payExistingOrder() {
		if ("wechat".equals(payType) && !WeixinShareHelper.isWeixinReady()) {
			return;
		}
		// payInfo wins over order, so after this view creates an order, an order given by setOrder
		// is no longer used.
		final String orderId = payInfo == null ? order.orderId : payInfo.orderId;
		new OrderService().fetchPayInfo(activity, false, true, orderId, payType, address, (flag, payInfo) -> {
			if (flag) {
				new PayDispatcher().pay(activity, payInfo.payType, payInfo);
			} else {
				showPayFailDialog();
			}
		});
	}

	/**
	 * Stops pending polls and recycles the cached bitmaps. The recycled bitmaps stay in the cache,
	 * so updatePayWayUi must not run after this.
	 */
	public void releaseResources() {
		if (pollHandler != null) {
			pollHandler.removeMessages(0);
		}
		if (qrCodeCache != null) {
			for (Bitmap bitmap : qrCodeCache.values()) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	/**
	 * Each reply is handled first; an unpaid result schedules the next poll after the delay the
	 * service returns.
	 */
	private void pollPayResult(final String orderId) {
		LogUtils.log("-----11111 开始轮询二维码支付结果第"+retryCount+"次");
		new OrderService().queryPayResult(activity, false,"", orderId, (payResult,delay) -> {
			LogUtils.log("-----11111 轮询二维码支付结果第"+retryCount+"次结束,支付结果 = "+payResult);
			handlePollResult(payResult, false);
			if (!payResult) {
				pollHandler.sendMessageDelayed(pollHandler.obtainMessage(0, orderId), delay);
			}
		});
	}

	private void handlePollResult(boolean payResult, boolean timeout) {
		// Removing all what-0 messages also drops a queued poll for the other pay type's code;
		// only the chain whose reply just arrived re-posts.
		pollHandler.removeMessages(0);
		if (payResult) {
			activity.onPaySuccess();
		} else if (timeout) {
			((TextView) findViewById(R.id.tv_qrcode_timeout_tip)).setText("二维码已经失效,请关闭当前界面,重新购买!");
			LogUtils.log("-----11111 开始轮询二维码支付结果超过规定次数，自动结束");
		}
	}

	public interface OnOrderCreateListener {
		public void onOrderCreated(PayInfo payInfo);
	}

	/** 轮询支付结果handler */
	static class PollHandler extends WeakOwnerHandler<PayWayView> {
		private PollHandler(PayWayView view) {
			super(view);
		}
		@Override
		public void handleMessage(Message msg) {
			// Polling stops when the view was collected or its activity is finishing.
			PayWayView view = getOwner();
			if (view == null || view.activity == null
					|| view.activity.isFinishing()) {
				return;
			}
			view.retryCount++;
			// The 3601st message marks the code as expired and shows the timeout tip instead of
			// querying again.
			if (view.retryCount > 3600) {
				view.handlePollResult(false, true);
			} else {
				String orderId = (String) msg.obj;
				if (StringUtils.isNotEmpty(orderId)) {
					view.pollPayResult(orderId);
				}
			}
		}
	}
}
