package com.belvilor.android.general_child.ui.widget.circleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.ad.model.CardBanner;
import com.belvilor.android.general_child.ui.extendviews.BannerItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages that wrap around: with more than one banner the pager has a very large number of
 * pages and page p shows banner p % count.
 */
public class CirclePagerAdapter extends PagerAdapter {

    private Context context;
    private List<CardBanner> banners = new ArrayList<>();
    private BannerItemView.OnBannerItemClickListener itemClickListener;

    public CirclePagerAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(BannerItemView.OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<CardBanner> banners) {
        this.banners = banners == null ? new ArrayList<CardBanner>() : banners;
    }

    public int getRealCount() {
        return banners.size();
    }

    @Override
    public int getCount() {
        return getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int index = position % getRealCount();
        BannerItemView itemView = new BannerItemView(context);
        itemView.setBanner(banners.get(index));
        itemView.setPosition(index);
        itemView.setOnBannerItemClickListener(itemClickListener);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setData, so a recycled banner card shows its new banners.
        return POSITION_NONE;
    }
}
