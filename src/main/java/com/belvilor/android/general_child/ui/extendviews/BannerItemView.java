/*
 * Shows one banner as a rounded image inflated from a layout and reports taps on the whole view to
 * a listener. setBanner stores the banner and starts loading its picture URL into the image.
 * setPosition records the index handed back on click, so callers set both before the view can be
 * tapped. A null banner is ignored, which leaves any earlier banner and image in place.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ad.model.CardBanner;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import unnamed.AvatarLoader;

public class BannerItemView extends RelativeLayout implements View.OnClickListener {

    private RoundedImageView imageView;

    private OnBannerItemClickListener clickListener;

    private CardBanner banner;
    private int position;

    public BannerItemView(Context context) {
        super(context);
        initView();
    }

    public BannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(11)
    public BannerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The view registers itself as its own click listener, so onClick receives taps on the item as
     * a whole rather than on the inner image view.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.include_banner_item_view, this);
        imageView = (RoundedImageView) findViewById(R.id.img_banner);
        setOnClickListener(this);
    }

    public void setBanner(CardBanner banner){
        if(banner != null){
            this.banner = banner;
            loadImage();
        }
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void loadImage(){
        AvatarLoader.loadImage(banner.picUrl, imageView);
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    public static interface OnBannerItemClickListener{
        public abstract void onBannerItemClick(BannerItemView view, CardBanner banner, int position);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on this view itself are forwarded, and only when a listener is set. If
        // setBanner was never given a non-null banner, the listener receives null for the banner
        // and 0 for the position unless setPosition was called.
        if(view == this){
            if(clickListener != null){
                clickListener.onBannerItemClick(this, banner, position);
            }
        }
    }
}
