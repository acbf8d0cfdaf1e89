package com.belvilor.android.general_child.ui.widget.verticalrefresh.header.progresslayout;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belvilor.android.general_child.ui.widget.verticalrefresh.VerticalRefreshLayout;

/**
 * Refresh header: a spinner that grows in while the list is pulled and stays while refreshing.
 */
public class ProgressLayout extends FrameLayout implements VerticalRefreshLayout.PullView {

    private ProgressBar progressBar;

    public ProgressLayout(Context context) {
        super(context);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        reset();
    }

    @Override
    public void onPull(float fraction) {
        float scale = Math.min(1f, fraction);
        progressBar.setScaleX(scale);
        progressBar.setScaleY(scale);
        progressBar.setAlpha(scale);
    }

    @Override
    public void startAnim() {
        onPull(1f);
    }

    @Override
    public void reset() {
        onPull(0f);
    }
}
