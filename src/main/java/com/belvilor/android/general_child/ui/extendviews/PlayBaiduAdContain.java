/*
 * Container for a banner ad shown over playback. setPlayAdContent stores the ad configuration and
 * derives the start delay and display time from it. addAdView places a supplied ad view centered
 * at the top, replacing any earlier one. showAdView and hideAdView toggle visibility, and
 * hideAdView also drops the ad view.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.content.PlayAdContent;
import com.belvilor.android.general_child.ui.BaseActivity;

import unnamed.AppConfig;
import unnamed.LogUtils;
import unnamed.StringUtils;
import unnamed.PlayAdHelper;
import unnamed.ScreenUtils;

public class PlayBaiduAdContain extends RelativeLayout {
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;

    private PlayAdContent adContent;
    private String firstExtra, secondExtra, thirdExtra;
    private long bannerStartDelayed;
    private long bannerShowTime;

    /**
     * Only the BaseActivity constructor sets this; addAdView measures the screen through it.
     */
    private BaseActivity activity;

    public PlayBaiduAdContain(Context context) {
        super(context);
    }

    public PlayBaiduAdContain(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public PlayBaiduAdContain(BaseActivity activity, PlayAdContent adContent, String secondExtra, String thirdExtra,String firstExtra) {
        super(activity);
        this.activity = activity;
        setPlayAdContent(adContent, secondExtra, thirdExtra, firstExtra);
    }

    /**
     * 销毁广告
     */
    public void destroyBanner() {
        LogUtils.d("---banner---onDestroy");
        hideAdView();
    }

    public void setPlayAdContent(PlayAdContent adContent, String secondExtra, String thirdExtra, String firstExtra) {
        this.adContent = adContent;
        // Extras that fail StringUtils.isNotEmpty are stored as an empty string.
        this.secondExtra = StringUtils.isNotEmpty(secondExtra) ? secondExtra : "";
        this.thirdExtra = StringUtils.isNotEmpty(thirdExtra) ? thirdExtra : "";
        this.firstExtra = StringUtils.isNotEmpty(firstExtra) ? firstExtra : "";
        // Both times come from PlayAdHelper, and the setters can override them later.
        bannerStartDelayed = PlayAdHelper.getStartMillis(this.adContent);
        bannerShowTime = PlayAdHelper.getKeepMillis(this.adContent);
    }

    public long getBannerStartDelayed() {
        return bannerStartDelayed;
    }

    public void setBannerStartDelayed(long bannerStartDelayed) {
        this.bannerStartDelayed = bannerStartDelayed;
    }

    public void setBannerShowTime(long bannerShowTime) {
        this.bannerShowTime = bannerShowTime;
    }

    /**
     * 显示banner
     */
    public void showBannerAd() {
        if (AppConfig.isDebug && PlayAdHelper.hasBaiduBanner(adContent)) {
            LogUtils.d("---banner---showBannerAd--" + "延迟毫秒：" + bannerStartDelayed);
        }
    }

    private void clearAd() {
    }

    public void addAdView(View adView) {
        LogUtils.d("---banner---addBannerView");
        // A view that already has a parent cannot be added again, so such a view is ignored, as is
        // null.
        if (adView != null && adView.getParent() == null) {
            // Width is three fifths of the longer screen side and height is 3/20 of that width.
            // For example, 1920 gives 1152 by 172 after integer division.
            int width = ScreenUtils.getMaxSide(activity) * 3 / 5;
            int height = width * 3 / 20;
            LayoutParams bannerParams = new LayoutParams(width, height);

            bannerParams.addRule(CENTER_HORIZONTAL);
            bannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Removes any previous ad so only one banner is attached.
            removeAllViews();
            addView(adView, bannerParams);
        }
    }

    public void showAdView() {
        LogUtils.d("---banner---showAdView");
        this.setVisibility(View.VISIBLE);
    }

    public void hideAdView() {
        LogUtils.d("---banner---hideAdView");
        // Removing the children detaches the ad view from this container, so a later addAdView can
        // attach it again.
        removeAllViews();
        this.setVisibility(View.GONE);
    }
}
