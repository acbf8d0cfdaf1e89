/*
 * Loads an in-app advert from the child ad endpoint and turns it into one of two views handed to
 * the host through AdvertWindowListener. The first is a forced-install card, used when the
 * response names an app that is not installed and the host allows it; otherwise an image banner
 * with a close icon is built. requestAd starts an asynchronous BaseApiTask. Its success path
 * stores the response in the shared advert field, logs an adreq event and builds the chosen view,
 * while auth or network errors only log a failed request. getForceApp reads that same field, so it
 * returns null until a response is stored.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.content.AdvertContent;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

public class AdvertWindow {

    public BaseActivity activity;
    private AdvertWindowListener listener;
    /**
     * Analytics refer value carried by every event this class logs; derived once in the
     * constructor.
     */
    private String referTag;
    /**
     * Response stored by showAd, successful or not; read by getForceApp, the view builders and
     * their click handlers.
     */
    private AdvertContent advert;
    public AdvertWindow(BaseActivity activity, AdvertWindowListener listener, String refer) {
        this.activity = activity;
        this.listener = listener;
        // Any refer gets the _waqu suffix, and "phome" additionally gets _insert, e.g. "phome"
        // becomes "phome_waqu_insert" while "x" becomes "x_waqu".
        this.referTag = refer+"_waqu";
        if ("phome".equals(refer)) {
            this.referTag = referTag+"_insert";
        }
    }

    /**
     * 请求广告数据
     */
    public void requestAd() {
        // With ads disabled nothing is requested, so no listener callback or analytics event
        // happens and getForceApp stays null.
        if (AppConfig.adEnabled) {
            new AdvertWindowRequest().start(AdvertContent.class);
        }
    }

    /**
     * 返回强制应用的广告
     */
    public WaquAdvertisement getForceApp() {
        if (advert != null && advert.forceApp != null){
            return advert.forceApp;
        }

        return null;
    }

    /**
     * Request task whose success runs through handleAdContent and showAd; it reads and writes the
     * outer instance's advert, referTag, activity and listener.
     */
    class AdvertWindowRequest extends BaseApiTask {

        @Override
        protected void onSuccess(Object obj) {
            AdvertContent result = (AdvertContent) obj;
            handleAdContent(result);
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().buildRequestUrl(new RequestParams().getParams(),
                    AppUrls.getInstance().childAdUrl);
        }

        @Override
        protected void onAuthFailure(int statusCode) {

            reportRequestFailed();
        }

        @Override
        protected void onError(int statusCode, ApiError error) {

            reportRequestFailed();
        }

        protected void handleAdContent(AdvertContent result) {

            // Logged as r:1 for any response that arrives, even one whose success flag is false or
            // whose activity is already finishing.
            Analytics.getInstance().trackEvent("adreq",
                    new String[] { "r:1",
                                    "refer:" + referTag,
                                    "rseq:" + activity.getPageSeq()});

            showAd(result);
        }

        private void reportRequestFailed() {
            // The failure event is dropped when the activity is finishing, unlike the success
            // event above.
            if (!activity.isFinishing()) {
                Analytics.getInstance().trackEvent("adreq",
                        new String[] { "r:0",
                                        "refer:" + referTag,
                                        "rseq:" + activity.getPageSeq()});
            }
        }

        private void showAd(AdvertContent adContent) {
            // Once the activity is finishing, nothing is stored or shown, so getForceApp keeps
            // returning the previous value.
            if (!activity.isFinishing()) {
                advert = adContent;
                if (advert != null && advert.success) {

                    // The force-install card wins only when an app is named, SystemUtil reports it
                    // not installed, a listener exists and canShowForceApp agrees. Otherwise the
                    // banner is tried, which needs a non-empty image URL; with neither, no view
                    // and no display event are produced.
                    if (advert.forceApp != null && SystemUtil.STATUS_INSTALLED != SystemUtil.getAppStatus(activity, advert.forceApp)
                            && listener != null && listener.canShowForceApp()) {
                        // 强制更新应用
                        Analytics.getInstance().trackEvent("addis",
                                new String[] { "refer:" + referTag,
                                                "adid:" + advert.forceApp.adid,
                                                "rseq:" + activity.getPageSeq()});

                        showForceAppView();
                    }else if (advert.waquAdvert != null && StringUtils.isNotEmpty(advert.waquAdvert.imageUrl)){
                        Analytics.getInstance().trackEvent("addis",
                                new String[] { "refer:" + referTag,
                                                "adid:" + advert.waquAdvert.adid,
                                                "rseq:" + activity.getPageSeq(),});

                        showAdWindowView();
                    }
                }
            }
        }

        private void showForceAppView() {

            // Inflated without a parent, so its final layout params come from wherever the
            // listener attaches it.
            View v = LayoutInflater.from(activity).inflate(R.layout.view_window_forceapp, null);
            TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
            TextView tvAction = (TextView) v.findViewById(R.id.tv_action);
            ImageView ivCover = (ImageView) v.findViewById(R.id.iv_cover);

            tvTitle.setText(advert.forceApp.title);
            tvAction.setText(advert.forceApp.clickText);

            if (advert.forceApp != null && StringUtils.isNotEmpty(advert.forceApp.imageUrl)) {
                AvatarLoader.load(advert.forceApp.imageUrl, ivCover, R.drawable.transparent);
            }

            tvAction.setOnClickListener(v1 -> {

                Analytics.getInstance().trackEvent("adcli",
                        new String[] { "refer:" + referTag,
                                        "adid:" + advert.forceApp.adid,
                                        "rseq:" + activity.getPageSeq()});

                // The toast appears before AdUtils handles the click, using the same refer tag as
                // the analytics event.
                ToastUtils.show("升级后就能正常使用啦");
                AdUtils.handleAdClick(activity, advert.forceApp, referTag);
            });

            // The empty handler makes the card's root clickable, so taps on it are consumed
            // instead of reaching views beneath it.
            v.setOnClickListener(v12 -> {
            });

            if (listener != null) {
                // Without a listener the inflated card is simply discarded.
                listener.addForceAppView(v);
            }
        }

        private void showAdWindowView() {
            View v = LayoutInflater.from(activity).inflate(R.layout.view_window_ad, null);
            RoundedImageView ivCover = (RoundedImageView) v.findViewById(R.id.iv_ad_cover);
            ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);

            if (advert != null && advert.waquAdvert != null && StringUtils.isNotEmpty(advert.waquAdvert.imageUrl)) {
                AvatarLoader.load(advert.waquAdvert.imageUrl, ivCover, R.drawable.transparent);
            }

            ivCover.setOnClickListener(v1 -> {


                Analytics.getInstance().trackEvent("adcli",
                        new String[] { "refer:" + referTag,
                                        "adid:" + advert.waquAdvert.adid,
                                        "rseq:" + activity.getPageSeq()});

               AdUtils.handleAdClick(activity, advert.waquAdvert, referTag);
            });

            // Closing is left to the host: this class only notifies the listener and never removes
            // the banner itself.
            ivCancel.setOnClickListener(v12 -> {
                if (listener != null) {
                    listener.onAdWindowClosed();
                }
            });

            if (listener != null) {
                listener.addAdWindowView(v);
            }
        }
    }

    /**
     * Host contract: the add methods receive freshly inflated views to place, canShowForceApp is
     * asked before the force-install card is built, and onAdWindowClosed fires when the banner's
     * cancel icon is tapped.
     */
    public interface AdvertWindowListener {

        void addForceAppView(View v);

        void addAdWindowView(View v);

        boolean canShowForceApp();

        void onAdWindowClosed();
    }
}
