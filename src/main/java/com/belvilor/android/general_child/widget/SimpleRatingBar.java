package com.belvilor.android.general_child.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars. Touching a star rates up to it; the rating is drawn by filling the stars.
 */
public class SimpleRatingBar extends View {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private static final int FILL_COLOR = 0xFFFFA726;
    private static final int BORDER_COLOR = 0xFFFFA726;
    private static final int EMPTY_COLOR = 0xFFFFFFFF;

    private int numberOfStars = 5;
    private float rating;
    private float starBorderWidth;
    private float separation;
    private OnRatingBarChangeListener ratingBarChangeListener;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starBorderWidth = density;
        separation = 4 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(starBorderWidth);
    }

    public void setStarBorderWidth(float width) {
        starBorderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStarCornerRadius(float radius) {
        CornerPathEffect corner = radius > 0 ? new CornerPathEffect(radius) : null;
        fillPaint.setPathEffect(corner);
        borderPaint.setPathEffect(corner);
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.ratingBarChangeListener = listener;
    }

    public int getNumberOfStars() {
        return numberOfStars;
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    private void changeRating(float value, boolean fromUser) {
        float clamped = Math.max(0, Math.min(value, numberOfStars));
        if (clamped != rating) {
            rating = clamped;
            invalidate();
            if (ratingBarChangeListener != null) {
                ratingBarChangeListener.onRatingChanged(this, rating, fromUser);
            }
        }
    }

    private float starSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        }
        float size = height - getPaddingTop() - getPaddingBottom();
        int width = (int) (numberOfStars * size + (numberOfStars - 1) * separation) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < numberOfStars; i++) {
            buildStar(left + starBorderWidth / 2, top + starBorderWidth / 2, size - starBorderWidth);
            fillPaint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, fillPaint);
            float filled = Math.max(0, Math.min(1, rating - i));
            if (filled > 0) {
                int save = canvas.save();
                canvas.clipRect(left, top, left + size * filled, top + size);
                fillPaint.setColor(FILL_COLOR);
                canvas.drawPath(starPath, fillPaint);
                canvas.restoreToCount(save);
            }
            canvas.drawPath(starPath, borderPaint);
            left += size + separation;
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2;
        float cy = top + size / 2 + size * 0.05f;
        float outer = size / 2;
        float inner = outer * 0.45f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float step = starSize() + separation;
                if (step > 0) {
                    // A touch anywhere on a star (or in the gap after it) rates up to that star.
                    int star = (int) ((event.getX() - getPaddingLeft()) / step) + 1;
                    changeRating(Math.max(1, Math.min(star, numberOfStars)), true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
