/*
 * A three-tab title bar for the shopping screen, with tabs for the cart, orders and liked items.
 * Tapping a tab moves the attached CustomViewPager to page 0, 1 or 2 without animation. The select
 * methods only restyle the tabs, so the owner must call them to keep the highlight matched with
 * the page. Badge counts are integers read from preferences, and refreshBadges re-reads all three.
 * initView casts the context to UserShoppingActivity, so the bar must live in one.
 */
package com.belvilor.android.general_child.market.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.activities.UserShoppingActivity;
import com.belvilor.android.general_child.ui.extendviews.CustomViewPager;

import unnamed.PrefUtils;

public class MarketTitleBar extends RelativeLayout implements View.OnClickListener {

    private UserShoppingActivity activity;
    private TextView shoppingCarText;
    private TextView shoppingOrderText;
    private TextView babyLikeText;
    private TextView shoppingCarCountText;
    private TextView shoppingOrderCountText;
    private TextView babyLikeCountText;
    private LinearLayout shoppingCarLayout;
    private LinearLayout shoppingOrderLayout;
    private LinearLayout babyLikeLayout;
    /**
     * Set through setViewPager. Tab taps do nothing until it is set.
     */
    private CustomViewPager viewPager;

    public MarketTitleBar(Context context) {
        super(context);
        initView();
    }

    public MarketTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MarketTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        activity = (UserShoppingActivity) getContext();
        LayoutInflater.from(activity).inflate(R.layout.layer_market_title_bar, this);
        shoppingCarLayout = (LinearLayout) findViewById(R.id.ll_shopping_car);
        shoppingOrderLayout = (LinearLayout) findViewById(R.id.ll_shopping_order);
        babyLikeLayout = (LinearLayout) findViewById(R.id.ll_baby_like);
        shoppingCarText = (TextView) findViewById(R.id.tv_shopping_car);
        shoppingOrderText = (TextView) findViewById(R.id.tv_shopping_order);
        babyLikeText = (TextView) findViewById(R.id.tv_baby_like);
        shoppingCarCountText = (TextView) findViewById(R.id.tv_shopping_car_count);
        shoppingOrderCountText = (TextView) findViewById(R.id.tv_shopping_order_count);
        babyLikeCountText = (TextView) findViewById(R.id.tv_baby_like_count);
        shoppingCarLayout.setOnClickListener(this);
        shoppingOrderLayout.setOnClickListener(this);
        babyLikeLayout.setOnClickListener(this);
    }

    public void setViewPager(CustomViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * Each select method sets all three tabs, so exactly one tab ends up styled as selected.
     */
    public void selectShoppingCar() {
        setShoppingCarSelected(true);
        setShoppingOrderSelected(false);
        setBabyLikeSelected(false);
    }

    public void selectShoppingOrder() {
        setShoppingCarSelected(false);
        setShoppingOrderSelected(true);
        setBabyLikeSelected(false);
    }

    public void selectBabyLike() {
        setShoppingCarSelected(false);
        setShoppingOrderSelected(false);
        setBabyLikeSelected(true);
    }

    /**
     * Each tab has a selected look (the deep green background, white text and its sel icon) and an
     * unselected look (the other background, deep green text and its nor icon).
     */
    private void setShoppingCarSelected(boolean isSelected) {
        if (isSelected) {
            shoppingCarLayout.setBackgroundResource(R.drawable.bg_corner_deep_green_30);
            shoppingCarText.setTextColor(activity.getResources().getColor(R.color.white));
            shoppingCarText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_car_sel, 0, 0, 0);
        } else {
            shoppingCarLayout.setBackgroundResource(R.drawable.bg_corner_mbg_20);
            shoppingCarText.setTextColor(activity.getResources().getColor(R.color.deep_green));
            shoppingCarText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_car_nor, 0, 0, 0);
        }
    }

    private void setShoppingOrderSelected(boolean isSelected) {
        if (isSelected) {
            shoppingOrderLayout.setBackgroundResource(R.drawable.bg_corner_deep_green_30);
            shoppingOrderText.setTextColor(activity.getResources().getColor(R.color.white));
            shoppingOrderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_order_sel, 0, 0, 0);
        } else {
            shoppingOrderLayout.setBackgroundResource(R.drawable.bg_corner_mbg_20);
            shoppingOrderText.setTextColor(activity.getResources().getColor(R.color.deep_green));
            shoppingOrderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_order_nor, 0, 0, 0);
        }
    }

    private void setBabyLikeSelected(boolean isSelected) {
        if (isSelected) {
            babyLikeLayout.setBackgroundResource(R.drawable.bg_corner_deep_green_30);
            babyLikeText.setTextColor(activity.getResources().getColor(R.color.white));
            babyLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baby_like_sel, 0, 0, 0);
        } else {
            babyLikeLayout.setBackgroundResource(R.drawable.bg_corner_mbg_20);
            babyLikeText.setTextColor(activity.getResources().getColor(R.color.deep_green));
            babyLikeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baby_like_nor, 0, 0, 0);
        }
    }

    /**
     * A count of 0 or less hides the badge, and 99 or more shows 99+. For example, 120 shows 99+,
     * 42 shows 42, and 0 hides it.
     */
    private void updateBadge(int badge, TextView tv) {
        if (badge <= 0) {
            tv.setVisibility(GONE);
        } else if (badge >= 99) {
            tv.setVisibility(VISIBLE);
            tv.setText("99+");
        } else {
            tv.setText(String.valueOf(badge));
            tv.setVisibility(VISIBLE);
        }
    }

    public void refreshBadges() {
        refreshShoppingCarCount();
        refreshShoppingOrderCount();
        refreshBabyLikeCount();
    }

    /**
     * Only zeroes the stored value. The visible badge keeps its number until
     * refreshShoppingCarCount or refreshBadges runs.
     */
    public void clearShoppingCartNum() {
        PrefUtils.putInt("flag_shop_cart_num", 0);
    }

    /**
     * Like the cart clear, this leaves the badge as it is until refreshBabyLikeCount or
     * refreshBadges is called.
     */
    public void clearBabyLikeNum() {
        PrefUtils.putInt("flag_baby_like_num", 0);
    }

    public void refreshShoppingCarCount() {
        int num = PrefUtils.getInt("flag_shop_cart_num", 0);
        updateBadge(num, shoppingCarCountText);
    }

    public void refreshShoppingOrderCount() {
        int waitPayNum = PrefUtils.getInt("flag_wait_pay_num", 0);
        int waitRecNum = PrefUtils.getInt("flag_wait_receive_num", 0);
        // The orders badge is the sum of the waiting-payment and waiting-receipt counts. For
        // example, 3 and 4 give 7, and 60 and 50 show 99+.
        updateBadge(waitPayNum + waitRecNum, shoppingOrderCountText);
    }

    public void refreshBabyLikeCount() {
        int num = PrefUtils.getInt("flag_baby_like_num", 0);
        updateBadge(num, babyLikeCountText);
    }

    @Override
    public void onClick(View v) {
        if (viewPager != null) {
            if (v == shoppingCarLayout) {
                // Skips setCurrentItem when the page is already showing. Passing false switches
                // pages without the scroll animation.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0, false);
                }
            } else if (v == shoppingOrderLayout) {
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1, false);
                }
            } else if (v == babyLikeLayout) {
                if (viewPager.getCurrentItem() != 2) {
                    viewPager.setCurrentItem(2, false);
                }
            }
        }
    }
}
