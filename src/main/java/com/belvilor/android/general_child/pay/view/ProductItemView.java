/*
 * Shows one product in a list, with its image, name, current price and struck-through original
 * price, count, age range, and color and model. The constructors share initView, and
 * setProductValue fills the views from a Product. A tap opens the product detail page unless refer
 * is "payment".
 */
package com.belvilor.android.general_child.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.web.ui.ProductDetailWebViewActivity;

import unnamed.AvatarLoader;
import unnamed.StringUtils;

/**
 * 商品列表中的单个商品
 *
 */
public class ProductItemView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout rootLayout;

    private Product product;

    private ImageView productImage;
    private TextView nameText, priceText, originalPriceText, sizeText, agedText, countText;

    private String refer;

    public ProductItemView(Context context) {
        super(context);
        initView();
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public ProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Shared by all constructors: it inflates the layout, looks up the child views, and sets the
     * strike-through flag on the original price paint.
     */
    private void initView() {
        this.context = getContext();

        inflate(getContext(), R.layout.include_product_item_view, this);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        productImage = (ImageView) findViewById(R.id.img_product_pic);
        nameText = (TextView) findViewById(R.id.tv_product_name);
        priceText = (TextView) findViewById(R.id.tv_product_price);
        originalPriceText = (TextView) findViewById(R.id.tv_product_original_price);
        sizeText = (TextView) findViewById(R.id.tv_product_size);
        agedText = (TextView) findViewById(R.id.tv_product_aged);
        countText = (TextView) findViewById(R.id.tv_product_count);
        originalPriceText.getPaint().setAntiAlias(true);
        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        setOnClickListener(this);
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources.
     */
    public void setBackGroundColor(int colorId) {
        rootLayout.setBackgroundColor(context.getResources().getColor(colorId));

    }

    /**
     * A null product leaves the previous values shown. Prices are in cents and divided by 100.0,
     * so 1999 becomes "19.99" inside the price format string.
     */
    public void setProductValue(Product product) {
        if (product != null) {
            this.product = product;
            AvatarLoader.display(this.product.pic, productImage);
            nameText.setText(product.name);
            priceText.setText(String.format(context.getString(R.string.str_product_cur_price), String.valueOf(product.price / 100.0)));
            originalPriceText.setText(String.format(context.getString(R.string.str_product_pre_price), String.valueOf(product.originPrice / 100.0)));
            // The strike-through flag is OR-ed into the paint flags again after the text is set,
            // keeping the original price crossed out.
            originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            countText.setText(String.format(context.getString(R.string.str_product_count), String.valueOf(product.cnt)));
            agedText.setText(product.fitAge);
            // Color and model are joined with two spaces, and an empty one becomes "", so only a
            // model "L" gives "  L".
            sizeText.setText(String.format("%1$s  %2$s", StringUtils.isEmpty(product.color) ? "" : product.color, StringUtils.isEmpty(product.model) ? "" : product.model));
        }
    }

    @Override
    public void onClick(View v) {
        // When refer is "payment", taps do nothing, so no detail page opens from the payment
        // screen. Otherwise refer is passed on to the detail page.
        if (!"payment".equals(refer)) {
            ProductDetailWebViewActivity.start(context, product, refer);
        }
    }

}
