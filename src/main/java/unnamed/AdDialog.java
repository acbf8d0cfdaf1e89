/*
 * Full-width dialog that hosts an advert view supplied by an AdvertWindow. The constructor sets up
 * the window and creates an AdvertWindow with this dialog as its listener. refreshAd asks it for
 * an ad, and the result comes back through addAdWindowView or addForceAppView, which size the
 * view, replace the root's children and show the dialog. forceMode is set on the force-app path
 * and stops taps on the root from closing the dialog. It stays set until dismissAd clears it.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

public class AdDialog extends Dialog implements AdvertWindow.AdvertWindowListener {

    private RelativeLayout rootView;
    /**
     * True only between addForceAppView and the next dismissAd; the root click handler and
     * dismissIfAppInstalled both read it.
     */
    public boolean forceMode = false;
    public AdvertWindow adLoader;
    private BaseActivity activity;
    private String placementId;

    public AdDialog(@NonNull BaseActivity activity, String placementId) {
        super(activity, R.style.screen_dialog_style);
        this.activity = activity;
        this.placementId = placementId;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_container_view);
        setupWindow();
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        adLoader = new AdvertWindow(activity, this,placementId);
        rootView.setOnClickListener(view -> {
            if(!forceMode){
                dismissAd();
            }
        });
    }

    public void refreshAd(){
        if(adLoader != null){
            adLoader.requestAd();
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // Outside touches do not cancel the dialog; it closes through the root view's click
        // handler, onAdWindowClosed or a null view from the loader.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean canShowForceApp() {
        return true;
    }

    @Override
    public void addAdWindowView(View adView) {
        // The loader can call back after the activity has started finishing, and nothing is shown
        // in that case. A null view means there is no ad, so the dialog is dismissed instead.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (adView == null) {
            dismissAd();
            return;
        }

        View closeView = adView.findViewById(R.id.iv_cancel);
        closeView.setVisibility(View.VISIBLE);
        RoundedImageView roundedImageView = (RoundedImageView) adView.findViewById(R.id.iv_ad_cover);
        roundedImageView.setCornerRadius(ScreenUtils.dpToPx(activity, 30.0F));

        // Height is the shorter screen side minus 75 dp, and width is 4/3 of that using integer
        // division. For example, a 1080 px side at 3x density gives 1080 - 225 = 855 for the
        // height and 855 * 4 / 3 = 1140 for the width.
        int height = ScreenUtils.getMinSide(WaquApplication.getInstance()) - ScreenUtils.dpToPx(WaquApplication.getInstance(), 75.0F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = height;
        params.width = height * 4 / 3;
        adView.setLayoutParams(params);
        rootView.removeAllViews();
        rootView.addView(adView);
        show();
    }

    @Override
    public void addForceAppView(View view) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (view == null) {
            dismissAd();
            return;
        }

        // Set before show() so that a tap on the root cannot close the forced view.
        forceMode = true;
        int height = ScreenUtils.getMinSide(WaquApplication.getInstance()) - ScreenUtils.dpToPx(WaquApplication.getInstance(), 75.0F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.height = height;
        params.width = height * 4 / 3;
        view.setLayoutParams(params);


        ImageView imageView = (ImageView) view.findViewById(R.id.iv_cover);
        int imageHeight = imageView.getMeasuredHeight();
        // getMeasuredHeight returns 0 before the cover has been measured, and then the layout's
        // own width is kept. Otherwise the width becomes three times the measured height.
        if (imageHeight > 0 && imageView.getLayoutParams() != null) {
            imageView.getLayoutParams().width = imageHeight * 3;
        }

        rootView.removeAllViews();
        rootView.addView(view);
        show();
    }

    @Override
    public void onAdWindowClosed() {
        dismissAd();
    }

    /**
     * Clears forceMode first so that a later ad view can again be closed by tapping the root.
     */
    public void dismissAd() {
        forceMode = false;
        dismiss();
    }

    public void dismissIfAppInstalled() {
        // Does nothing unless a force view is up and the loader reports a forced app. It dismisses
        // only when SystemUtil reports that app as installed.
        if (forceMode && adLoader != null && adLoader.getForceApp() != null) {
            if (SystemUtil.STATUS_INSTALLED == SystemUtil.getAppStatus(activity, adLoader.getForceApp())) {
                dismissAd();
            }
        }
    }

}
