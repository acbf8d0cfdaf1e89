/*
 * Card that pages through banners in an auto-scrolling ViewPager, with one indicator dot per
 * banner. setCardContent feeds setViewInfo, which rebuilds the banner list and dots, creates the
 * pager adapter or refreshes it, then logs exposure of the banner on screen. Each page change
 * moves the highlighted dot and logs the new banner, and clicks open a page chosen by banner type.
 * Auto-scrolling runs only while the autoScroll flag is set, more than one banner exists and the
 * adapter is present. The host fragment's visibility callbacks set and clear that flag.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ad.model.CardBanner;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.extendviews.BannerItemView;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.ui.widget.circleviewpager.AutoScrollViewPager;
import com.belvilor.android.general_child.ui.widget.circleviewpager.CirclePagerAdapter;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;
import unnamed.ScreenUtils;
import unnamed.Analytics;

public class CardBannerView extends AbstractCard<CardContent.Card> implements BannerItemView.OnBannerItemClickListener,
        HomeRecomFragment.ItemVisibilityListener {
    /**
     * Delay in milliseconds between automatic page turns.
     */
    private final static int SCROLL_INTERVAL = 5000;

    //自动滚动的广告
    private AutoScrollViewPager viewPager;
    //卡片视图
    private CardView cardView;
    //广告视图指示器父视图
    private LinearLayout indicatorLayout;
    //广告卡片数据
    private List<CardBanner> banners;
    // 自动滚动的View集合
    private CirclePagerAdapter pagerAdapter;
    //是否自动滚动
    private boolean autoScroll = true;
    //所在的HomeRecomFragment
    private HomeRecomFragment fragment;


    /**
     * The "_op" suffix is added before any event is logged, so every banner event and click
     * carries it.
     */
    public CardBannerView(Context context, String refer, HomeRecomFragment fragment) {
        super(context, refer);
        this.fragment = fragment;
        this.refer += "_" + "op";
        initViews();
    }

    /**
     * 获取卡片视图的高度
     */
    private int getCardHeight() {
        // The shorter screen side minus 106 dp (52 + 10 + 44).
        int height = ScreenUtils.getMinSide(activity);
        int temp = ScreenUtils.dpToPx(activity, 52 + 10 + 44);
        return height - temp;
    }

    /**
     * 获取卡片视图的宽度
     */
    private int getCardWidth() {
        // Keeps a 360:525 width-to-height ratio in integer pixels: a height of 1050 gives a width
        // of 720.
        return getCardHeight() * 360 / 525;
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.list_item_card_banner, this);
        cardView = (CardView) findViewById(R.id.cv_card_view);
        viewPager = (AutoScrollViewPager) findViewById(R.id.cvp_ad_view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.llayout_banner_indicator);

        // Only the width is replaced, so the height still matches the parent.
        LinearLayout.LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.width = getCardWidth();
        this.setLayoutParams(lp);

        // Without a fragment, no visibility callbacks arrive, and scrolling is driven only by
        // binding and touch.
        if (fragment != null) {
            fragment.addVisibilityListener(this);
        }
    }


    @Override
    public void setCardContent(CardContent.Card data, int position) {
        // Null data or data without banners is ignored, and the previous banners stay on screen.
        if (data != null && !ToastUtils.isEmpty(data.opContents)) {
            this.card = data;
            this.position = position;
            // A reused view may have been marked out of range, so binding re-enables scrolling.
            this.autoScroll = true;
            setViewInfo(data.opContents);
        }
    }

    /**
     * 设置卡片数据
     */
    private void setViewInfo(List<CardBanner> cardBanners) {
        if (ToastUtils.isEmpty(cardBanners)) {
            return;
        }
        // Scrolling stops while the list and dots are rebuilt.
        viewPager.stopAutoScroll();

        if (banners == null) {
            banners = new ArrayList<>();
        } else {
            banners.clear();
        }
        indicatorLayout.removeAllViews();//清除底圆点
        // Null entries are skipped and one dot is added per kept banner, so dot index and banner
        // index line up.
        for (CardBanner banner : cardBanners) {
            if (banner == null) {
                continue;
            }
            banners.add(banner);
            addIndicator();
        }

        // If every entry was null, the existing adapter is only told to refresh and no exposure is
        // logged.
        if (ToastUtils.isEmpty(banners)) {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        } else {
            // A single banner hides the dot row.
            indicatorLayout.setVisibility(banners.size() == 1 ? View.GONE : View.VISIBLE);
            autoScroll = true;
            // An existing adapter is refilled in place; the first bind builds it in setupPager.
            if (pagerAdapter != null) {
                pagerAdapter.setData(banners);
                pagerAdapter.notifyDataSetChanged();
                pagerAdapter.finishUpdate(viewPager);
                syncPager();
            } else {
                setupPager();
            }
            // The banner on screen is page number modulo banner count.
            int index = viewPager.getCurrentItem() % banners.size();
            logBannerEvent(banners.get(index), refer, index);
        }
    }

    @Override
    public void onBannerItemClick(BannerItemView itemView, CardBanner banner, int position) {
        if (banner != null) {
            // Routing by type ignores case; types other than these three only produce the
            // analytics log below.
            if ("ad".equalsIgnoreCase(banner.type)) {
                Message message = new Message();
                message.title = banner.showTitle;
                message.url = banner.adUrl;
                message.refer = "pgamedetail";
                message.source = refer;
                CommonWebviewActivity.start(activity, message);
            } else if ("video".equalsIgnoreCase(banner.type)) {
                if (banner.video != null) {
                    PlayActivity.launch(activity, banner.video, this.position, refer);
                }
            } else if ("toy_mall".equalsIgnoreCase(banner.type)) {
                //跳转到玩具商品列表
                UserMarketActivity.start(activity, getCardRefer());
            }
            // Every click on a non-null banner is logged as "opcli", whatever its type.
            Analytics.getInstance().log("opcli",
                    new String[]{
                            "refer:" + refer,
                            "opid:" + banner.opId,
                            "qdid:" + banner.qdid,
                            "type:" + banner.type,
                            "pos:" + position,
                            "referCid:" + referCid,
                            "ctag:" + banner.ctag
                    });
        }
    }

    /**
     * 初始化自动滚动的广告适配器
     */
    private void setupPager() {
        pagerAdapter = new CirclePagerAdapter(activity);
        pagerAdapter.setItemClickListener(this);
        pagerAdapter.setData(banners);
        viewPager.setAdapter(pagerAdapter);
        // 只有一张图的时候无需设置Interval
        if (banners.size() > 1) {
            viewPager.setInterval(SCROLL_INTERVAL);
            startAutoScroll();
            viewPager.setStopScrollWhenTouch(true);
            // Starts on a page number divisible by the banner count so that modulo gives the first
            // banner: with 3 banners it is 498.
            viewPager.setCurrentItem(500 - 500 % banners.size());
            viewPager.setOnPageChangeListener(new PageChangeListener());
        } else {
            // A single banner sits on page 0 with no interval or auto-scroll.
            viewPager.setCurrentItem(0);
        }
        // Safe to call here because pagerAdapter was just assigned, which updateIndicator relies
        // on.
        updateIndicator(0);
    }

    /**
     * 同步当前页和指示器
     */
    private void syncPager() {
        // With several banners, the interval, touch-stop and a fresh page listener are reapplied,
        // the current page is kept, and the dot for page modulo count is highlighted. With one
        // banner, scrolling stops and dot 0 is highlighted.
        if (banners.size() > 1) {
            viewPager.setInterval(SCROLL_INTERVAL);
            viewPager.setStopScrollWhenTouch(true);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            int position = viewPager.getCurrentItem();
            int index = position % banners.size();
            if (index > banners.size() - 1) {
                int mod = index - banners.size();
                // 更新Pager
                viewPager.setCurrentItem(viewPager.getCurrentItem() - mod);
                updateIndicator((viewPager.getCurrentItem() - mod) % banners.size());
            } else {
                // 更新Pager
                viewPager.setCurrentItem(viewPager.getCurrentItem());
                updateIndicator(index);
            }
            startAutoScroll();
        } else {
            // 更新Pager
            viewPager.setCurrentItem(viewPager.getCurrentItem());
            viewPager.stopAutoScroll();
            updateIndicator(0);
        }
    }


    class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Page changes arriving while the activity is finishing are ignored.
            if (activity != null && !activity.isFinishing()) {
                int index = position % banners.size();
                updateIndicator(index);
                logBannerEvent(banners.get(index), refer, index);
            }
        }
    }

    /**
     * Scrolling starts only when the flag allows it, the pager is not already scrolling, and the
     * adapter reports more than one real banner.
     */
    public void startAutoScroll() {
        // 滚屏
        if (autoScroll && !viewPager.isAutoScrolling() && pagerAdapter != null && pagerAdapter.getRealCount() > 1) {
            viewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }

    /**
     * 添加指示器
     */
    private void addIndicator() {
        // Each dot gets 5 dp side margins and a 14 dp bottom margin.
        ImageView dot = new ImageView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenUtils.dpToPx(activity, 5), 0,
                ScreenUtils.dpToPx(activity, 5), ScreenUtils.dpToPx(activity, 14));
        dot.setLayoutParams(params);
        dot.setBackgroundResource(R.drawable.bg_cicle_indicator);
        indicatorLayout.addView(dot);
    }

    /**
     * 滚动指示的刷新
     */
    private void updateIndicator(int index) {
        // Out-of-range indexes are ignored; otherwise only the dot at index is enabled and the
        // rest are disabled.
        if (index >= 0 && index <= pagerAdapter.getCount() - 1) {
            for (int j = 0; j < indicatorLayout.getChildCount(); j++) {
                View view = indicatorLayout.getChildAt(j);
                if (j == index) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            }
        }
    }

    /**
     * 卡片在可见范围内时自动滚动，否则停止滚动
     */
    @Override
    public void onVisibleRange(int firstVisibleItem, int lastVisibleItem) {
        // The range is inclusive: position 3 with visible items 2 to 5 keeps scrolling.
        if (position >= firstVisibleItem && position <= lastVisibleItem) {
            autoScroll = true;
            startAutoScroll();
        } else {
            autoScroll = false;
            stopAutoScroll();
        }
    }


    /**
     * 所在页面显示时开始自动滚动
     */
    @Override
    public void onShown() {
        startAutoScroll();
    }

    /**
     * 所在页面不显示时停止自动滚动
     */
    @Override
    public void onHidden() {
        stopAutoScroll();
    }
}
