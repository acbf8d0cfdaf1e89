/*
 * Shows the market by category: a horizontal category strip sits above a pager with one
 * UserMarketListFragment per category, and a cart badge shows the pending count. onCreate finds
 * the views, starts a CategoryRequest, binds click listeners and registers a cart broadcast
 * receiver. When the request either loads or fails, setupPager reads the categories from
 * CategoryUtils, builds the fragments and links the pager and strip. currentIndex is shared state:
 * the intent sets it, setupPager clamps it, onPageSelected updates it, and onResume and onStop use
 * it. Cart broadcasts start a ProductMsgFetcher, and onFlagsChanged redraws the badge.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.market.fragment.UserMarketListFragment;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.CustomViewPager;
import com.belvilor.android.general_child.ui.extendviews.HMarketListView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

import java.util.List;

import unnamed.CategoryRequest;
import unnamed.CategoryUtils;
import unnamed.ToastUtils;
import unnamed.ProductMsgFetcher;

public class UserMarketActivity extends BaseActivity implements View.OnClickListener, ProductMsgFetcher.FlagsChangeListener, HMarketListView.OnItemClickListener {

    private CustomViewPager viewPager;
    private LinearLayout backView;
    private RelativeLayout cartLayout;
    private TextView cartCountView;
    private HMarketListView categoryList;
    private LoadStatusView statusView;

    /**
     * Holds one entry per category, in the same order as the category list. It stays null until
     * setupPager succeeds, which is why onResume and onStop check it first.
     */
    private UserMarketListFragment[] fragments;
    /**
     * The selected page index. It may be out of range until setupPager clamps it.
     */
    private int currentIndex;

    private CartReceiver cartReceiver;

    /**
     * No index extra is sent, so initViews falls back to 0.
     */
    public static void start(Activity activity, String sourceRefer) {
        Intent intent = new Intent(activity, UserMarketActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        activity.startActivity(intent);
    }

    /**
     * idx becomes currentIndex, the page shown once categories load; one beyond them shows the
     * first.
     */
    public static void startAtIndex(Activity activity, String sourceRefer, int idx) {
        Intent intent = new Intent(activity, UserMarketActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("index", idx);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_market);
        initViews();
        loadCategories();
        bindListeners();
        registerCartReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCartCount();
        // The refresh reaches only the visible category page, and only once the pager exists.
        if (fragments != null && fragments[currentIndex] != null) {
            fragments[currentIndex].refreshCards();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fragments != null && fragments[currentIndex] != null) {
            fragments[currentIndex].notifyCards();
        }
    }

    private void initViews() {
        if (getIntent() != null) {
            // Defaults to 0 when the intent has no "index" extra.
            currentIndex = getIntent().getIntExtra("index", 0);
        }
        backView = (LinearLayout) findViewById(R.id.v_back);
        categoryList = (HMarketListView) findViewById(R.id.v_category_list);
        cartLayout = (RelativeLayout) findViewById(R.id.rl_shopping_car);
        cartCountView = (TextView) findViewById(R.id.tv_shopping_count);

        statusView = (LoadStatusView) findViewById(R.id.v_load_status);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        categoryList.setOnItemClickListener(this);
    }

    private void registerCartReceiver() {
        cartReceiver = new CartReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_cart");
        intentFilter.addAction("action_pay_cancel");
        registerReceiver(cartReceiver, intentFilter);
    }

    public void refreshCart() {
        // A new fetcher is created for each broadcast. The badge is redrawn separately, through
        // onFlagsChanged and onResume calling updateCartCount.
        ProductMsgFetcher fetcher = new ProductMsgFetcher(this);
        fetcher.fetchProductMsg();
    }

    public void updateCartCount() {
        // A count of zero or less hides the badge. A count of 99 or more shows "99+" (120 and 99
        // both do), and smaller counts show the number, for example "7".
        int cartCount = ProductMsgFetcher.getPendingCount();
        if (cartCount <= 0) {
            cartCountView.setVisibility(View.GONE);
        } else {
            if (cartCount >= 99) {
                cartCountView.setText("99+");
            } else {
                cartCountView.setText(cartCount + "");
            }
            cartCountView.setVisibility(View.VISIBLE);
        }
    }

    private void loadCategories() {
        statusView.setStatus(0, getPageName());
        // Both callbacks do the same work, so a failed request still builds the pager from
        // whatever CategoryUtils holds. The isFinishing check avoids touching views after the
        // activity is closing.
        new CategoryRequest(new CategoryRequest.CategoryListener() {
            @Override
            public void onLoaded() {
                if (!isFinishing()) {
                    statusView.setStatus(3, getPageName());
                    setupPager();
                }
            }

            @Override
            public void onFailed() {
                if (!isFinishing()) {
                    statusView.setStatus(3, getPageName());
                    setupPager();
                }
            }
        }).start();
    }

    public void setupPager() {
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        // The categories come from CategoryUtils, not from the request. If the list is empty the
        // method returns early, leaving fragments null and the pager without an adapter.
        adapter.categories = CategoryUtils.getMarketCategories();
        if (ToastUtils.isEmpty(adapter.categories)) {
            return;
        }
        categoryList.setAdapter(adapter.categories);
        // The array is filled before setAdapter because the adapter's getCount and getItem read
        // it.
        fragments = new UserMarketListFragment[adapter.categories.size()];
        for (int i = 0; i < adapter.categories.size(); i++) {
            Category category = adapter.categories.get(i);
            fragments[i] = UserMarketListFragment.newInstance(getRseq(), category);
        }
        // Clamps the requested index. With three categories, an index of 5 or -1 becomes 0.
        if (currentIndex < 0 || currentIndex >= fragments.length) {
            currentIndex = 0;
        }
        viewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
        viewPager.setNoScroll(false);
        viewPager.setAdapter(adapter);
        // The page asked for is the one shown when it exists, else the first (a notification opens "baby_like").
        viewPager.setCurrentItem(currentIndex, false);
        adapter.finishUpdate(viewPager);

        // The page-change listener is registered only at the end of this method, so onPageSelected
        // does not run for the first page. Its rseq is therefore set here.
        if (fragments[currentIndex] != null) {
            fragments[currentIndex].setRseq(getRseq(), getPageName());
        }

        categoryList.setSelectedItem(currentIndex);

        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public String getPageName() {
        return "p_user_market";
    }

    @Override
    public void onClick(View v) {
        if (backView == v) {
            finish();
        } else if (cartLayout == v) {
            // Opens the shopping screen on its first tab, index 0.
            UserShoppingActivity.start(UserMarketActivity.this, getPageName(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if onCreate registered it.
        if (cartReceiver != null) {
            unregisterReceiver(cartReceiver);
        }
        if (this.fragments != null) {
            for (UserMarketListFragment f : fragments) {
                f.clearCards();
            }
        }
    }

    /**
     * Both filtered actions lead to the same refreshCart call.
     */
    class CartReceiver extends BroadcastReceiver {

        private CartReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("action_refresh_cart".equals(intent.getAction())
                    || "action_pay_cancel".equals(intent.getAction())) {
                refreshCart();
            }
        }
    }

    /**
     * Pages come from the outer fragments array, and categories supplies only the page titles.
     * Because saveState returns null, the adapter hands no saved fragment state to the system.
     */
    class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<Category> categories;

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Category position i matches fragments[i], since both were built from the same list.
            return categories.get(position).name;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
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
            // The neighbours are hidden only when the page actually changes. Moving from 1 to 2
            // out of four pages calls onPageHidden on fragments[1] and fragments[3].
            if (idx - 1 >= 0 && currentIndex != idx) {
                fragments[idx - 1].onPageHidden();
            }
            if (idx + 1 < fragments.length && currentIndex != idx) {
                fragments[idx + 1].onPageHidden();
            }
            // currentIndex is updated before setRseq and the strip sync, which both depend on it.
            currentIndex = idx;
            fragments[currentIndex].setRseq(getRseq(), getPageName());
            syncCategoryList();
        }
    }

    private void syncCategoryList() {
        categoryList.setSelectedItem(currentIndex);
    }

    @Override
    public void onItemClick(View v, int idx) {
        // Moves the pager without animation. When the page changes, onPageSelected then syncs the
        // strip.
        viewPager.setCurrentItem(idx, false);
    }

    @Override
    public void onFlagsChanged() {
        updateCartCount();
    }
}
