package com.belvilor.android.general_child.ui.widget.landscaperefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import unnamed.OnLandscapeRefreshListener;
import unnamed.ProgressCallback;

/**
 * Holds one horizontally scrolling content view. Pulling it right at its start refreshes, pulling
 * it left at its end loads more. A spinner is drawn in the uncovered edge.
 */
public class LandscapeRefreshLayout extends FrameLayout {

    private static final int ANIM_DURATION = 250;

    private OnLandscapeRefreshListener refreshListener;
    private ProgressCallback scrollListener;
    private boolean enableRefresh = true;
    private boolean enableLeft = true;
    private boolean enableRight = true;
    private boolean refreshing;
    private boolean loading;

    private float edgeWidth;
    private float offset;
    private float downX;
    private float lastX;
    private boolean dragging;
    private boolean pullRight;
    private int touchSlop;
    private ValueAnimator animator;
    private ValueAnimator spinner;
    private float spin;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcRect = new RectF();

    public LandscapeRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public LandscapeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LandscapeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
            settle(edgeWidth);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            loading = true;
            settle(-edgeWidth);
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    public void stopRefresh() {
        if (refreshing || loading) {
            refreshing = false;
            loading = false;
            settle(0);
        }
    }

    private View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void applyOffset(float value) {
        offset = value;
        View content = getContentView();
        if (content != null) {
            content.setTranslationX(offset);
        }
        invalidate();
    }

    private void settle(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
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

    private boolean checkDragStart(float x) {
        if (refreshing || loading || !enableRefresh) {
            return false;
        }
        View content = getContentView();
        float dx = x - downX;
        if (dx > touchSlop && enableLeft && content != null && !content.canScrollHorizontally(-1)) {
            pullRight = true;
        } else if (dx < -touchSlop && enableRight && content != null && !content.canScrollHorizontally(1)) {
            pullRight = false;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        lastX = x;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev.getX());
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !checkDragStart(ev.getX())) {
                    return true;
                }
                float next = offset + (ev.getX() - lastX) / 2;
                lastX = ev.getX();
                if (pullRight) {
                    next = Math.max(0, Math.min(next, edgeWidth * 2));
                } else {
                    next = Math.min(0, Math.max(next, -edgeWidth * 2));
                }
                int dx = (int) (next - offset);
                applyOffset(next);
                if (scrollListener != null) {
                    scrollListener.onProgress(dx, 0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (pullRight && offset >= edgeWidth) {
                        autoRefresh(0);
                    } else if (!pullRight && -offset >= edgeWidth) {
                        autoRefresh(1);
                    } else {
                        settle(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
