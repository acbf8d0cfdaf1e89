/*
 * A half-screen-wide product card that shows one product's picture, name, prices, count and sale
 * status, and whether the product is in the listener's selected list. setCardContent stores the
 * card and position, and then bindProduct fills the views from card.product. onClick ignores taps
 * until a card with a product has been bound. Tapping the info area opens the product detail page,
 * and tapping the card toggles selection through the ProductActionListener. The plus and minus
 * icons send the new count to the server, and the shown count changes only when the reply reports
 * success. When refer is "cart", a long press also offers to remove the product from the cart.
 */
package com.belvilor.android.general_child.market.card;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;

import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.AvatarLoader;
import unnamed.BaseApiTask;
import unnamed.CartManager;
import unnamed.CommonDialog;
import unnamed.CommonParams;
import unnamed.ProductActionListener;
import unnamed.ProgressDialogUtils;
import unnamed.ScreenUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

public class CardProductView extends AbstractCard<CardContent.Card> implements View.OnClickListener, View.OnLongClickListener {

    private TextView titleText;
    private TextView modelText;
    private TextView tipText;
    private TextView currentPriceText;
    private TextView prePriceText;
    private TextView countText;
    private TextView statusText;//商品状态
    private ImageView chooseImage;
    private ImageView picImage;
    private RelativeLayout infoLayout;
    private ImageView plusButton;
    private ImageView minusButton;

    /**
     * This holds the selection and receives callbacks, and it may be null. When it is null,
     * selection toggling and post-update callbacks are skipped, and every card shows as unchosen.
     */
    private ProductActionListener cart;

    public CardProductView(Context context, String refer, ProductActionListener cart) {
        super(context, refer);
        this.cart = cart;
        initView();
    }

    private void initView() {
        LayoutInflater.from(activity).inflate(
                R.layout.layer_item_product, this);
        chooseImage = (ImageView) findViewById(R.id.iv_product_choose);
        picImage = (ImageView) findViewById(R.id.iv_product_pic);
        titleText = (TextView) findViewById(R.id.tv_product_title);
        modelText = (TextView) findViewById(R.id.tv_product_model);
        tipText = (TextView) findViewById(R.id.tv_product_tip);
        currentPriceText = (TextView) findViewById(R.id.tv_current_price);
        prePriceText = (TextView) findViewById(R.id.tv_pre_price);
        countText = (TextView) findViewById(R.id.tv_product_count);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_product_info);
        statusText = (TextView) findViewById(R.id.tv_product_status);
        plusButton = (ImageView) findViewById(R.id.img_plus);
        minusButton = (ImageView) findViewById(R.id.img_minus);
        setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        // Long-press deletion is wired only when refer is "cart". On other screens the card
        // handles taps only.
        if ("cart".equals(refer)) {
            infoLayout.setOnLongClickListener(this);
            setOnLongClickListener(this);
        }

        // Width is half of the screen's current width minus 30dp. For example, with 1080px and a
        // density of 3 (90px), the width is (1080 - 90) / 2 = 495px.
        setLayoutParams(new LinearLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(activity, 30.0F)) / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setCardContent(CardContent.Card card, int layerPos) {
        // A null card, or a card without a product, is ignored, so the previous binding and
        // position stay in place.
        if (card != null && card.product != null) {
            // adapter may be unset. When it is present, its refer cid and query are copied before
            // binding and logging.
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = layerPos;
            bindProduct();
            // One event is logged on every successful bind, with the current refer and layer
            // position.
            logProductEvent(card.product, getCardRefer(), layerPos);
        }
    }

    private void bindProduct() {
        AvatarLoader.load(card.product.pic, picImage);
        titleText.setText(card.product.name);
        // Prices are whole numbers in hundredths of the shown unit, formatted through
        // String.valueOf(double). For example, 1999 shows as 19.99, but 2000 shows as 20.0.
        currentPriceText.setText(String.format(activity.getString(R.string.str_product_cur_price),
                String.valueOf(card.product.price / 100.0)));
        prePriceText.setText(String.format(activity.getString(R.string.str_product_pre_price),
                String.valueOf(card.product.originPrice / 100.0)));
        //设置删除线
        prePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // setFlags replaces all paint flags, which clears anti-aliasing, so it is switched back on
        // right after the strike-through is set.
        prePriceText.getPaint().setAntiAlias(true);
        countText.setText(String.valueOf(card.product.cnt));
        tipText.setText(card.product.fitAge);
        // A missing color or model becomes empty text. For example, a product with only the model
        // "X" shows two spaces followed by X.
        modelText.setText((StringUtils.isEmpty(card.product.color) ? "" : card.product.color) + "  " + (StringUtils.isEmpty(card.product.model) ? "" : card.product.model));
        // Only status 1 hides the label. Any other value shows the off-sale text.
        if (card.product.productStatus == 1) {//在售
            statusText.setVisibility(GONE);
        } else {
            statusText.setVisibility(VISIBLE);
            statusText.setText("已下架");
        }
        // Chosen state comes from membership in the listener's product list, which depends on
        // Product's equals. A null listener or an empty list shows the card as unchosen.
        if (cart != null && !ToastUtils.isEmpty(cart.getProducts()) && cart.getProducts().contains(card.product)) {//判断是否被选中
            chooseImage.setImageResource(R.drawable.ic_choose);
        } else {
            chooseImage.setImageResource(R.drawable.ic_un_choose);
        }
    }

    @Override
    public void onClick(View v) {
        if (card == null || card.product == null) {
            return;
        }

        if (v == infoLayout) {
            ProductDetailWebViewActivity.start(activity, card.product, getCardRefer());
        } else if (v == this) {
            //切换选中状态
            if (null != cart) {
                // A product already in the list is passed to onProductBuy and drawn unchosen.
                // Otherwise it is passed to onProductClick and drawn chosen.
                if (!ToastUtils.isEmpty(cart.getProducts()) && cart.getProducts().contains(card.product)) {//已选中->不选中
                    cart.onProductBuy(card.product);
                    chooseImage.setImageResource(R.drawable.ic_un_choose);
                } else {//未选中->选中
                    cart.onProductClick(card.product);
                    chooseImage.setImageResource(R.drawable.ic_choose);
                }
            }
        } else if (v == plusButton) {
            // Plus has no upper limit here. The new count is only requested, and card.product.cnt
            // changes when the server confirms it.
            int cnt = card.product.cnt + 1;
            updateCount(cnt, card.product);
        } else if (v == minusButton) {
            int cnt = card.product.cnt;
            // Minus does nothing at a count of 1. For example, taps on 3 give 2 and then 1, and
            // further taps are ignored.
            if (cnt == 1) {
                return;
            }
            cnt -= 1;
            updateCount(cnt, card.product);
        }
    }

    /**
     * Posts the requested count for this product and shows a progress dialog until a reply or
     * error arrives. It returns without sending anything when the activity is gone or finishing.
     * On success it updates the product's cnt and the count text, then calls onProductCollect with
     * the product captured at tap time.
     */
    private void updateCount(final int count, final Product product) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgress(activity, "正在修改...");
        new BaseApiTask() {
            @Override
            protected void onSuccess(Object result) {
                // The reply is parsed as ResultInfoContent, which is the class passed to start, so
                // this cast matches it.
                handleResult((ResultInfoContent) result);
            }

            @Override
            protected String generalUrl() {
                return AppUrls.getInstance().setShopcartNumUrl;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = CommonParams.createCommonParams();
                // The parameters are read from card.product when the request is built. The model
                // value is sent under the "mode" key.
                params.put("pid", card.product.pid);
                params.put("color", card.product.color);
                params.put("mode", card.product.model);
                params.put("cnt", String.valueOf(count));
                return params;
            }

            @Override
            protected void onAuthFailure(int code) {
                // Auth failures and errors only dismiss the dialog, and only while the activity is
                // alive. No message is shown, and the count stays unchanged.
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void onError(int code, ApiError error) {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
            }

            protected void handleResult(ResultInfoContent result) {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                }
                // A null result, or one with success false, leaves the count and text as they were
                // and shows no message.
                if (result != null && result.success) {
                    card.product.cnt = count;
                    countText.setText(String.valueOf(count));
                    if (cart != null) {//本地更新
                        cart.onProductCollect(product);
                    }
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * Asks for confirmation. On confirm, CartManager removes card.product, and after it reports
     * completion, the whole card is handed to onCardAction. It returns true so the long press is
     * consumed and no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        CommonDialog.CommonDialogBuilder dialogBuilder = new CommonDialog.CommonDialogBuilder(activity);
        dialogBuilder.setTitle("确定删除该商品？");
        dialogBuilder.setLeftButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                    }
                });
        dialogBuilder.setRightButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        //从购物车中移除
                        CartManager cartManager = new CartManager();
                        cartManager.removeFromCart(activity, getCardRefer(), CardProductView.this.card.product, new CartManager.CartCallback() {
                            @Override
                            public void onComplete() {
                                if (cart != null) {
                                    cart.onCardAction(card);
                                }
                            }
                        });
                    }
                }
        );
        CommonDialog dialog = dialogBuilder.create();
        // The dialog is shown only while the activity is not finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return true;
    }
}
