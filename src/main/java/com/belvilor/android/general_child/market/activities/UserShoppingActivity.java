/*
 * Hosts a two-tab pager: ShoppingCarFragment at index 0 and ShoppingOrderFragment at index 1. A
 * MarketTitleBar sits in the title bar centre as the tab header, and the title action opens the
 * address list. loadTab loads a tab each time it is shown, and currentIndex records the last tab.
 * Cart changes arrive through broadcasts, activity results and ProductMsgFetcher callbacks.
 * notifyCartUpdated sets the "flag_update_shop_car" preference, which onResume reads and onDestroy
 * clears. A result for request 149 from OrderGradeActivity marks that order commented in the
 * records tab.
 */
package com.belvilor.android.general_child.market.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.extendviews.MarketTitleBar;
import com.belvilor.android.general_child.market.fragment.ShoppingCarFragment;
import com.belvilor.android.general_child.market.fragment.ShoppingOrderFragment;
import com.belvilor.android.general_child.pay.model.Order;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_child.ui.fragments.BaseFragment;

import unnamed.PrefUtils;
import unnamed.ProductMsgFetcher;

public class UserShoppingActivity extends BaseActivity implements View.OnClickListener, ProductMsgFetcher.FlagsChangeListener {

    /**
     * The tab header, placed inside the base title bar's centre layout and bound to the pager.
     */
    private MarketTitleBar titleBar2;//我的标题栏

    /**
     * Exactly two slots: 0 is the cart and 1 is the order records. loadTab, refreshCart and
     * onActivityResult cast by these positions.
     */
    private BaseFragment[] fragments;
    private CustomViewPager viewPager;
    private int currentIndex;
    private CartReceiver cartReceiver;

    public static void start(Activity activity, String sourceRefer, int idx) {
        Intent intent = new Intent(activity, UserShoppingActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("index", idx);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.layer_user_shopping);
        initViews();
        bindListeners();
        registerCartReceiver();
    }

    private void initViews() {
        int index = getIntent().getIntExtra("index", 0);

        titleBar.titleText.setText("购物");
        titleBar.actionText.setText("收货地址");
        titleBar.actionText.setTextColor(getResources().getColor(R.color.white));
        titleBar.actionText.setVisibility(View.VISIBLE);
        titleBar.actionText.setBackgroundResource(R.drawable.bg_corner_orange_20);
        titleBar2 = new MarketTitleBar(UserShoppingActivity.this);
        titleBar.centerButtonLayout.addView(titleBar2);
        titleBar.centerButtonLayout.setVisibility(View.VISIBLE);

        viewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        // The header is bound to the pager so that its selection can follow the pages.
        titleBar2.setViewPager(viewPager);
        viewPager.setNoScroll(false);

        fragments = new BaseFragment[2];
        fragments[0] = ShoppingCarFragment.newInstance(getRseq());//购物车
        fragments[1] = ShoppingOrderFragment.newInstance(getRseq());//购物记录

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Only 0 and 1 select and load a tab; any other value leaves the pager on page 0 with
        // currentIndex 0. The header still receives the raw index, so an index of 2 runs the third
        // branch of updateTitleBarForTab.
        if (index >= 0 && index < 2) {
            viewPager.setCurrentItem(index, false);
            // The page listener is added later, in bindListeners, so the first tab must be loaded
            // here directly.
            loadTab(index);
            currentIndex = index;
        }
        updateTitleBarForTab(index);
    }

    private void bindListeners() {
        titleBar.actionText.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    private void registerCartReceiver() {
        cartReceiver = new CartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart");
        intentFilter.addAction("action_pay_cancel");
        registerReceiver(cartReceiver, intentFilter);
    }

    /**
     * Index 0 clears the cart count and selects the cart, 1 selects the orders, and 2 clears the
     * liked count and selects the liked view. Every call ends by refreshing the badges.
     */
    private void updateTitleBarForTab(int idx) {
        if (idx == 0) {//购物车
            titleBar2.clearShoppingCartNum();
            titleBar2.selectShoppingCar();
        } else if (idx == 1) {//购物记录
            titleBar2.selectShoppingOrder();
        } else if (idx == 2) {//收藏的商品
            titleBar2.clearBabyLikeNum();
            titleBar2.selectBabyLike();
        }
        titleBar2.refreshBadges();
    }

    /**
     * Updates the order count in the header and resets the records tab's menu. onFlagsChanged
     * calls this after every cart-flag change.
     */
    public void refreshCart() {
        titleBar2.refreshShoppingOrderCount();
        if (fragments != null && fragments[1] != null) {
            ShoppingOrderFragment fragment = (ShoppingOrderFragment) fragments[1];
            fragment.resetMenu();
        }
    }

    @Override
    public String getPageName() {
        return "p_user_shopping";
    }

    @Override
    public void onClick(View v) {
        if (titleBar.actionText == v) {
            AddressListActivity.start(activity, getPageName());
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        private PageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int idx) {
            // This matches the market screen's logic. With two pages, selecting 1 hides 0 and
            // selecting 0 hides 1, and only when the page actually changes.
            if (idx - 1 >= 0 && currentIndex != idx) {
                fragments[idx - 1].onPageHidden();
            }
            if (idx + 1 < fragments.length && currentIndex != idx) {
                fragments[idx + 1].onPageHidden();
            }

            // Loads again on every selection, so a tab always uses the current rseq when it is
            // shown.
            loadTab(idx);
            currentIndex = idx;

            updateTitleBarForTab(currentIndex);
        }
    }

    private void loadTab(int idx) {
        // Requires exactly two fragments because the casts below depend on each index.
        if (fragments == null || fragments.length != 2) {
            return;
        }
        if (idx == 0) {//购物车
            ShoppingCarFragment fragment = (ShoppingCarFragment) fragments[idx];
            // The cart is given both the rseq and the inherited sourceRefer; the records tab gets
            // only the rseq.
            fragment.refreshWithRseq(getRseq(), sourceRefer);
        } else if (idx == 1) {//购物记录
            ShoppingOrderFragment fragment = (ShoppingOrderFragment) fragments[idx];
            fragment.setRseq(getRseq());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // With an OK result for request 145, the cart is refreshed and the records tab reruns
            // onFirstShow.
            if (requestCode == 145) {
                notifyCartUpdated();
                if(fragments!=null &&fragments[1]!=null){
                    fragments[1].onFirstShow();
                }
            } else if (requestCode == 149 && data != null) {
                Order order = (Order) data.getSerializableExtra("extra_order");
                if (order != null){
                    if(fragments!=null && fragments[1]!=null){
                        ShoppingOrderFragment fragment2=(ShoppingOrderFragment)fragments[1];
                        fragment2.markCommented(order);
                    }
                }
            }
        }
    }

    public void notifyCartUpdated() {
        // Once set, the flag stays true until onDestroy, so every later onResume on the cart tab
        // refreshes the header.
        PrefUtils.putBoolean("flag_update_shop_car", true);
        ProductMsgFetcher fetcher = new ProductMsgFetcher(this);
        fetcher.fetchProductMsg();
    }

    /**
     * Both actions refresh the cart, and a cancelled payment also reloads the records tab through
     * onFirstShow.
     */
    class CartReceiver extends BroadcastReceiver {

        private CartReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("action_refresh_cart".equals(intent.getAction())) {
                notifyCartUpdated();
            } else if ("action_pay_cancel".equals(intent.getAction())) {
                notifyCartUpdated();
                if(fragments!=null &&fragments[1]!=null){
                    fragments[1].onFirstShow();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header refresh runs only while the flag is set and the cart tab is showing. The flag
        // is not cleared here.
        boolean isUpdate = PrefUtils.getBoolean("flag_update_shop_car", false);
        if (isUpdate) {
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                titleBar2.clearShoppingCartNum();
                titleBar2.selectShoppingCar();
                titleBar2.refreshShoppingCarCount();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cartReceiver != null) {
            unregisterReceiver(cartReceiver);
        }
        // The flag is cleared on destroy so that the next instance starts without it.
        PrefUtils.putBoolean("flag_update_shop_car", false);
    }

    @Override
    public void onFlagsChanged() {
        // Returns early if the callback arrives before initViews has created the header and pager.
        if (titleBar2 == null || viewPager == null) {
            return;
        }
        // Each branch refreshes the counts of tabs other than the current one. refreshCart then
        // runs whatever tab is showing.
        if (viewPager.getCurrentItem() == 0) {
            titleBar2.refreshShoppingOrderCount();
            titleBar2.refreshBabyLikeCount();
        } else if (viewPager.getCurrentItem() == 1) {
            titleBar2.refreshBadges();
        } else if (viewPager.getCurrentItem() == 2) {
            titleBar2.refreshShoppingOrderCount();
            titleBar2.refreshShoppingCarCount();
        }
        refreshCart();
    }

    /**
     * Serves pages from the outer fragments array. Because saveState returns null, the adapter
     * hands no saved fragment state to the system.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        private TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }
}
