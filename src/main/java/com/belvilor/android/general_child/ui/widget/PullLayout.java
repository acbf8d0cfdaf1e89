package com.belvilor.android.general_child.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The pull handling of the vertical and landscape refresh layouts: a drag that starts towards an
 * edge the content can't scroll past moves the content by half the finger's travel, up to twice
 * that side's edge; released past the edge it refreshes (start) or loads more (end), else the
 * content goes back.
 */
public abstract class PullLayout extends FrameLayout {

    protected static final int ANIM_DURATION = 250;

    protected boolean refreshing;
    protected boolean loading;
    protected float offset;
    private float down;
    private float last;
    private boolean dragging;
    private boolean fromStart;
    private int touchSlop;
    private ValueAnimator animator;

    public PullLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The touch's place along the pull. */
    protected abstract float along(MotionEvent ev);

    /** Whether the content may be pulled away from its start (true) or its end now. */
    protected abstract boolean canPull(boolean start);

    /** How far the content must be pulled from that side. */
    protected abstract float edge(boolean start);

    protected abstract void applyOffset(float value);

    /** The content was released past the edge of that side. */
    protected abstract void pulled(boolean start);

    protected void dragTo(float next) {
        applyOffset(next);
    }

    protected void animateTo(float target) {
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
    }

    private boolean checkDragStart(float pos) {
        if (refreshing || loading) {
            return false;
        }
        float d = pos - down;
        if (d > touchSlop && canPull(true)) {
            fromStart = true;
        } else if (d < -touchSlop && canPull(false)) {
            fromStart = false;
        } else {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        dragging = true;
        last = pos;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = along(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(along(ev));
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
                down = along(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !checkDragStart(along(ev))) {
                    return true;
                }
                float next = offset + (along(ev) - last) / 2;
                last = along(ev);
                if (fromStart) {
                    next = Math.max(0, Math.min(next, edge(true) * 2));
                } else {
                    next = Math.min(0, Math.max(next, -edge(false) * 2));
                }
                dragTo(next);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (fromStart ? offset >= edge(true) : -offset >= edge(false)) {
                        pulled(fromStart);
                    } else {
                        animateTo(0);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
