/*
 * Overlays a page with one of several load states: an animated GIF while loading, or a clickable
 * image for empty, error or offline states. setStatus records the state and tag, hides everything,
 * then shows the one matching view. The tag only chooses which empty image appears. Taps on that
 * image go through OnLoadErrorListener by the current status, as a retry or as an empty-state
 * click.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import unnamed.LogUtils;

/**
 * 加载状态视图
 *
 */
public class LoadStatusView extends RelativeLayout implements View.OnClickListener {

    public interface OnLoadErrorListener {
        public void onRetry();

        public void onEmptyClick();
    }

    /**
     * Values accepted by setStatus; any other value leaves the view hidden, like NONE.
     */
    public class Status {
        public static final int LOADING = 0;
        public static final int EMPTY = 1;
        public static final int NO_NET = 2;
        public static final int NONE = 3;
        public static final int DATA_ERROR = 4;
    }

    private OnLoadErrorListener loadErrorListener;
    private GifImageView loadingView;
    private RelativeLayout statusLayout;
    private ImageView statusImage;
    private GifDrawable loadingDrawable;
    /**
     * Compared by showEmpty against fixed keys; a value matching none of them gives the generic
     * image.
     */
    private String statusTag = "";
    private Context context;
    /**
     * onClick reads this to decide which callback a tap means; it is public, so callers can read
     * the current state.
     */
    public int status = Status.NONE;

    public LoadStatusView(final Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public LoadStatusView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initView(context);
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
        loadingView = (GifImageView) findViewById(R.id.giv_loading);
        statusLayout = (RelativeLayout) findViewById(R.id.rlayout_load_status);
        statusImage = (ImageView) findViewById(R.id.iv_load_status);
        // If the GIF cannot be decoded or the library is not linked, loadingDrawable stays null
        // and loading shows the view without animation.
        try {
            loadingDrawable = new GifDrawable(context.getResources(), R.drawable.ic_loading_anim);
            loadingView.setImageDrawable(loadingDrawable);
        } catch (IOException | LinkageError e) {
            LogUtils.e(e);
        }
        statusImage.setOnClickListener(this);
        // Starts with both the loading view and the status layout hidden.
        setStatus(Status.NONE, statusTag);
    }

    public void setStatus(int status, String tag) {
        this.status = status;
        statusTag = tag;
        // Clearing first means at most one of the loading view and the status layout is visible
        // after the switch.
        hideStatus();
        switch (status) {
            case Status.DATA_ERROR:
                showDataError();
                break;
            case Status.EMPTY:
                showEmpty();
                break;
            case Status.LOADING:
                showLoading();
                break;
            // Nothing more to do, because both views were hidden above.
            case Status.NONE:
                hideStatus();
                break;
            case Status.NO_NET:
                showNoNet();
                break;
            default:
                break;
        }
    }

    private void showLoading() {
        statusLayout.setVisibility(View.GONE);
        if (loadingDrawable != null) {
            // Stopping before start restarts the animation each time loading is shown; tint and
            // speed are reapplied on every call.
            loadingDrawable.stop();
            loadingDrawable.setTint(0xff00ffff);
            loadingDrawable.setSpeed(0.8F);
            loadingDrawable.start();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void showDataError() {
        statusImage.setImageResource(R.drawable.ic_data_error);
        statusLayout.setVisibility(View.VISIBLE);
    }

    private void showNoNet() {
        statusImage.setImageResource(R.drawable.ic_no_net);
        statusLayout.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        statusLayout.setVisibility(View.VISIBLE);
        // equals is called on the literal, so a null tag falls through to the generic no-data
        // image.
        if ("pay_success".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_pay_success);
        } else if ("address_list".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_address_empty);
        } else if ("cart".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_shop_car_empty);
        } else if ("order".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_no_order);
        } else if ("pmarket_list_baby_like".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_no_babylike);
        } else if ("chapter".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_travel_ablum_empty);
        } else if ("find_friends".equals(statusTag)) {
            statusImage.setImageResource(R.drawable.ic_no_friends);
        } else {
            statusImage.setImageResource(R.drawable.ic_no_data);
        }
    }

    public void hideStatus() {
        loadingView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        // Stops the drawable so it is not left animating while its view is gone.
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps in LOADING or NONE do nothing, and only the status image triggers a callback.
        if (view == statusImage && loadErrorListener != null) {
            if (status == Status.EMPTY) {
                loadErrorListener.onEmptyClick();
            } else if (status == Status.DATA_ERROR || status == Status.NO_NET) {
                loadErrorListener.onRetry();
            }
        }
    }

    public void setLoadErrorListener(OnLoadErrorListener loadErrorListener) {
        this.loadErrorListener = loadErrorListener;
    }

}
