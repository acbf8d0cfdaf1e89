package com.belvilor.android.general_child.ui.widget.verticalrefresh.footer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belvilor.android.general_child.ui.widget.verticalrefresh.VerticalRefreshLayout;

/**
 * Load-more footer: three balls that pulse one after another while loading.
 */
public class BallPulseView extends View implements VerticalRefreshLayout.PullView {

    private static final int BALLS = 3;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = 0xFFEEEEEE;
    private int animatingColor = 0xFFE75946;
    private float radius;
    private float gap;
    private float phase = -1;
    private ValueAnimator animator;

    public BallPulseView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 6 * density;
    }

    public void setNormalColor(int color) {
        normalColor = color;
        invalidate();
    }

    public void setAnimatingColor(int color) {
        animatingColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean animating = phase >= 0;
        paint.setColor(animating ? animatingColor : normalColor);
        float width = BALLS * 2 * radius + (BALLS - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < BALLS; i++) {
            float scale = 1f;
            if (animating) {
                // Each ball lags the previous one by a third of the cycle.
                float p = (phase + (BALLS - i) / (float) BALLS) % 1f;
                scale = 0.4f + 0.6f * Math.abs(1f - 2f * p);
            }
            canvas.drawCircle(x, y, radius * scale, paint);
            x += 2 * radius + gap;
        }
    }

    @Override
    public void onPull(float fraction) {
    }

    @Override
    public void startAnim() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void reset() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = -1;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
    }
}
