/*
 * Turns the stock SeekBar into a vertical control. It swaps width and height when measuring and
 * sizing, rotates the canvas before the normal drawing, and maps the touch Y position to progress
 * with the top as the maximum. Both touch handling and setProgress re-run onSizeChanged so the
 * superclass lays the bar out again after each change.
 */
package com.belvilor.android.general_child.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    /**
     * 交换高、宽
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height as width, so the superclass lays out its track along the tall side of the
        // view.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
 int heightMeasureSpec) {
        // Measures with the specs swapped so the superclass sizes a horizontal bar of the vertical
        // length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured result back so the view itself keeps its vertical shape.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * 逆时针旋转90度
     */
    @Override
    protected synchronized void onDraw(Canvas c) {
        // After this rotation the drawing x axis points up the screen.
        c.rotate(-90);
        // Shifting by -getHeight() in rotated space moves the track start to the bottom edge, so a
        // drawing x of 0 lands at the bottom and getHeight() at the top.
        c.translate(-getHeight(), 0);

        super.onDraw(c);

    }

    /**
     * 拖动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            // Y grows downward, so it is subtracted from max. For example, with max 100, height
            // 200 and y 50, progress is 100 - 25 = 75.
            setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
            Log.i("Progress", getProgress() + "");
            // Re-runs the layout so the thumb is placed for the new progress.
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            break;

        case MotionEvent.ACTION_CANCEL:
            break;
        }
        // Returns true even for cancel and other actions, so this view keeps the whole gesture.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
