package com.belvilor.android.general_child.ui.widget.landscaperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.belvilor.android.general_child.ui.widget.PullLayout;

import unnamed.OnLandscapeRefreshListener;
import unnamed.ProgressCallback;

/**
 * Holds one horizontally scrolling content view. Pulling it right at its start refreshes, pulling
 * it left at its end loads more. A spinner is drawn in the uncovered edge.
 */
public class LandscapeRefreshLayout extends PullLayout {

    private OnLandscapeRefreshListener refreshListener;
    private ProgressCallback scrollListener;
    private boolean enableRefresh = true;
    private boolean enableLeft = true;
    private boolean enableRight = true;

    private float edgeWidth;
    private ValueAnimator spinner;
    private float spin;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public LandscapeRefreshLayout(Context context) {
        super(context, null, 0);
        init(context);
    }

    public LandscapeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context);
    }

    public LandscapeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        edgeWidth = 60 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFF7ECF4E);
        setWillNotDraw(false);
    }

    public void setRefreshListener(OnLandscapeRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Gets the content's offset while it is dragged, and the duration of each settle animation.
     */
    public void setRefreshScrollListener(ProgressCallback callback) {
        this.scrollListener = callback;
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLeftRefresh(boolean enable) {
        this.enableLeft = enable;
    }

    public void setEnableRightRefresh(boolean enable) {
        this.enableRight = enable;
    }

    /**
     * 0 refreshes from the left edge, any other value loads more from the right edge. Loading more
     * is skipped while the right edge is disabled (nothing more to load).
     */
    public void autoRefresh(int side) {
        if (refreshing || loading || (side != 0 && !(enableRefresh && enableRight))) {
            return;
        }
        if (side == 0) {
            refreshing = true;
            animateTo(edgeWidth);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            loading = true;
            animateTo(-edgeWidth);
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    public void stopRefresh() {
        if (refreshing || loading) {
            refreshing = false;
            loading = false;
            animateTo(0);
        }
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void applyOffset(float value) {
        offset = value;
        View content = getContentView();
        if (content != null) {
            content.setTranslationX(offset);
        }
        invalidate();
    }

    @Override
    protected void animateTo(float target) {
        super.animateTo(target);
        if (refreshing || loading) {
            startSpinner();
        } else if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        if (scrollListener != null) {
            scrollListener.onStateChanged(ANIM_DURATION);
        }
    }

    private void startSpinner() {
        if (spinner != null) {
            return;
        }
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(800);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spin = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshing || loading) {
            startSpinner();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset == 0) {
            return;
        }
        float fraction = Math.min(1f, Math.abs(offset) / edgeWidth);
        float radius = edgeWidth / 5;
        float cx = offset > 0 ? offset / 2 : getWidth() + offset / 2;
        float cy = getHeight() / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setAlpha((int) (255 * fraction));
        canvas.drawArc(arcRect, spin - 90, 300 * fraction, false, paint);
    }

    @Override
    protected float along(MotionEvent ev) {
        return ev.getX();
    }

    @Override
    protected boolean canPull(boolean start) {
        View content = getContentView();
        return enableRefresh && (start ? enableLeft : enableRight) && content != null
                && !content.canScrollHorizontally(start ? -1 : 1);
    }

    @Override
    protected float edge(boolean start) {
        return edgeWidth;
    }

    @Override
    protected void pulled(boolean start) {
        autoRefresh(start ? 0 : 1);
    }

    @Override
    protected void dragTo(float next) {
        int dx = (int) (next - offset);
        applyOffset(next);
        if (scrollListener != null) {
            scrollListener.onProgress(dx, 0, 0);
        }
    }
}
