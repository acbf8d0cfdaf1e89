/*
 * Shows one product as a half-width card: bindData fills the picture, name, sales count, prices
 * divided by 100, age tip, off-shelf label and flash-sale countdown, and adds a linked video row
 * only for the "pmarket_list_baby_like" refer. Clicks and the delete dialog read the card stored
 * by setCardContent, so nothing reacts before a card has been bound. A tap on the product row
 * opens its detail page, and a tap on the video row plays the video. A tap on the card itself goes
 * to the ProductActionListener, which gets a buy or a plain click depending on its own product
 * list.
 */
package com.belvilor.android.general_child.market.card;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;

import unnamed.AvatarLoader;
import unnamed.CartManager;
import unnamed.CommonDialog;
import unnamed.ToastUtils;
import unnamed.ProductActionListener;
import unnamed.ScreenUtils;
import unnamed.TimeUtils;

/**
 * 商品卡片
 *
 */
public class CardMarketProductView extends AbstractCard<CardContent.Card> implements View.OnClickListener, View.OnLongClickListener{

	private TextView productTitle;
	private TextView sellNum;
	private TextView currentPrice;
	private TextView prePrice;
	private TextView productTip;
	private ImageView productPic;
	
	private TextView videoTitle;
	private TextView videoTime;
	private ImageView videoPic;

	private TextView lineView;
	
	private RelativeLayout productInfoLayout;	
	private RelativeLayout videoInfoLayout;
	/**
	 * Receives the buy, click and card-removed callbacks; it may be null, and both places that use
	 * it check for that.
	 */
	private ProductActionListener productSelector;
	private TextView productStatus;
	private TextView videoStatus;
	/**
	 * Holds the countdown text pair; it is hidden with INVISIBLE rather than GONE, so it still
	 * takes its space when no sale runs.
	 */
	private LinearLayout cutStatusLayout;
	private TextView leftTime;
	private TextView timeEnd;

	public CardMarketProductView(Context context, String cardRefer, ProductActionListener productSelector) {
		super(context, cardRefer);
		this.productSelector = productSelector;
		initViews();
	}
	
	/**
	 * 初始化页面资源
	 */
	private void initViews() {
		LayoutInflater.from(activity).inflate(R.layout.layer_item_market_product, this);


		productPic = (ImageView) findViewById(R.id.iv_product_pic);
		videoPic = (ImageView) findViewById(R.id.iv_video_pic);
		productTitle = (TextView) findViewById(R.id.tv_product_title);
		sellNum = (TextView) findViewById(R.id.tv_sell_num);
		productTip = (TextView) findViewById(R.id.tv_product_tip);
		currentPrice = (TextView) findViewById(R.id.tv_current_price);
		prePrice = (TextView) findViewById(R.id.tv_pre_price);
		sellNum = (TextView) findViewById(R.id.tv_sell_num);
		videoTitle = (TextView) findViewById(R.id.tv_video_title);
		videoTime = (TextView) findViewById(R.id.tv_video_time);
		leftTime = (TextView) findViewById(R.id.tv_left_time);
		cutStatusLayout = (LinearLayout) findViewById(R.id.ll_cut_status);

		productInfoLayout = (RelativeLayout) findViewById(R.id.rl_product_info);
		videoInfoLayout = (RelativeLayout) findViewById(R.id.rl_video_info);
		
		productStatus = (TextView) findViewById(R.id.tv_product_status);
		videoStatus = (TextView) findViewById(R.id.tv_video_status);
		videoStatus = (TextView) findViewById(R.id.tv_video_status);
		lineView = (TextView) findViewById(R.id.tv_line);
		timeEnd = (TextView) findViewById(R.id.tv_time_end);

		productInfoLayout.setOnClickListener(this);
		videoInfoLayout.setOnClickListener(this);
		// The card itself is a click target too, so a tap outside the two info rows reaches
		// onClick with v == this.
		this.setOnClickListener(this);

		// Each card takes half of the screen's current width after 30dp is taken off. For example,
		// with a 1920 px width and 90 px for 30dp, the width is (1920 - 90) / 2 = 915 px. Integer
		// division drops any odd pixel.
		this.setLayoutParams(new LinearLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(activity, 30.0f))/2, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void setCardContent(CardContent.Card card, int position) {
		// A null card or product leaves the previous card, position and binding in place, so the
		// view keeps showing older data.
		if(card == null || card.product == null){
			return;
		}
		this.card = card;
		this.position = position;

		// Binding runs before the log call, and both use the card and position just stored.
		bindData();
		logProductEvent(card.product, getCardRefer(), position);
	}
	
	/**
	 * 绑定商品及视频信息
	 */
	private void bindData() {
		AvatarLoader.load(card.product.pic, productPic);
		AvatarLoader.load(card.product.video == null ? "":card.product.video.imgUrl, videoPic);
		productTitle.setText(card.product.name);
		sellNum.setText(String.format("已售%1$s", card.product.saleNum));
		// Prices are divided by 100.0 and passed as text, so 1990 shows as "19.9" and 2000 as
		// "20.0" inside the resource format.
		currentPrice.setText(String.format(activity.getString(R.string.str_product_cur_price), String.valueOf(card.product.price / 100.0)));
		prePrice.setText(String.format(activity.getString(R.string.str_product_pre_price), String.valueOf(card.product.originPrice / 100.0)));
		// setFlags replaces every paint flag with strike-through alone, which is why anti-aliasing
		// has to be switched back on in the next step.
		prePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		prePrice.getPaint().setAntiAlias(true);
		productTip.setText(card.product.fitAge);
		// Only status 1 hides the label; any other value shows the fixed off-shelf text.
		if(card.product.productStatus == 1){
			productStatus.setVisibility(View.GONE);
		}else{
			productStatus.setVisibility(View.VISIBLE);
			productStatus.setText("已下架");
		}
		
		if (card.product.inCut == true) {
			cutStatusLayout.setVisibility(VISIBLE);
			// While the sale end lies ahead, the remaining milliseconds are formatted, e.g. an end
			// 90000 ms away gives formatDuration(90000). Once it has passed, a fixed ended message
			// shows and the suffix is cleared.
			if (System.currentTimeMillis() < card.product.cutEndTime) {
				leftTime.setText(TimeUtils.formatDuration(card.product.cutEndTime - System.currentTimeMillis()));
				timeEnd.setText("后结束");
			} else {
				leftTime.setText("抢购结束,即将恢复日常价");
				timeEnd.setText("");
			}
			// The adapter timer is started for every card in a sale, including those whose sale
			// has already ended.
			adapter.startTimer();
		}else{
			cutStatusLayout.setVisibility(View.INVISIBLE);
		}

		// The video row and divider appear only for this refer; every other refer hides both.
		if ("pmarket_list_baby_like".equals(refer)) {
			videoInfoLayout.setVisibility(VISIBLE);
			lineView.setVisibility(View.VISIBLE);

			videoTime.setVisibility(View.GONE);
			// Without a video, the title is cleared, an empty URL is loaded and the picture is
			// hidden, while the viewing time stays gone.
			if(card.product.video == null){
				videoTitle.setText("");
				AvatarLoader.load("", videoPic);
				videoPic.setVisibility(View.INVISIBLE);
			}else{
				videoPic.setVisibility(View.VISIBLE);
				videoStatus.setVisibility(VISIBLE);
				videoStatus.setVisibility(View.GONE);
				videoTitle.setText(card.product.video.title);
				AvatarLoader.load(card.product.video.imgUrl, videoPic);
				videoTime.setVisibility(View.VISIBLE);
				// The viewing time is scanTime divided by 60, passed as text to the resource
				// format.
				videoTime.setText(String.format(activity.getString(R.string.str_video_scan_time), String.valueOf(card.product.scanTime / 60)));
			}
		} else {
			videoInfoLayout.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		}
	}
	

	@Override
	public void onClick(View v) {
		if(card == null || card.product == null){
			return;
		}
		// Views are told apart by identity against the stored fields.
		if(v == productInfoLayout){
			ProductDetailWebViewActivity.start(activity, card.product, getCardRefer());
		}else if(v == videoInfoLayout){
			PlayActivity.launch(activity, card.product.video,position,getCardRefer());
		}else if(v == this){
			if(productSelector != null){
				// A product found by contains in the listener's list triggers onProductBuy; an
				// empty list or a product not in it triggers onProductClick.
				if(!ToastUtils.isEmpty(productSelector.getProducts()) && productSelector.getProducts().contains(card.product)){
					productSelector.onProductBuy(card.product);
				}else{
					productSelector.onProductClick(card.product);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Builds a confirmation dialog before deleting; the left button's listener is empty.
		CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
		builder.setTitle("确定删除该商品？");
		builder.setLeftButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setRightButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removal goes through CartManager, and only its onComplete callback tells the
				// listener, passing the whole card.
				new CartManager().removeFromCart(activity, getCardRefer(), card.product, new CartManager.CartCallback() {
					@Override
					public void onComplete() {
						if(productSelector != null){
							productSelector.onCardAction(card);
						}
					}
				});
			}
		});
		CommonDialog dialog = builder.create();
		// A finishing activity gets no dialog, yet the long click is still reported as handled.
		if (!activity.isFinishing()) {
			dialog.show();
		}
		return true;
	}

}
