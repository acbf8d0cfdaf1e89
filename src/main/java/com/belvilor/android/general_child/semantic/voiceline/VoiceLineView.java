package com.belvilor.android.general_child.semantic.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving sound lines whose height follows the last volume given (0-100).
 */
public class VoiceLineView extends View {

	private static final int LINE_COUNT = 3;
	private static final float MIN_AMPLITUDE = 0.04f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private float targetAmplitude = MIN_AMPLITUDE;
	private float amplitude = MIN_AMPLITUDE;
	private float phase;

	public VoiceLineView(Context context) {
		this(context, null);
	}

	public VoiceLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.parseColor("#2BB24C"));
	}

	public void setVolume(int volume) {
		if (volume < 0) {
			volume = 0;
		} else if (volume > 100) {
			volume = 100;
		}
		targetAmplitude = Math.max(MIN_AMPLITUDE, volume / 100f);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		amplitude += (targetAmplitude - amplitude) * 0.2f;
		float centerY = getPaddingTop() + height / 2f;
		float left = getPaddingLeft();
		for (int line = 0; line < LINE_COUNT; line++) {
			float lineAmp = amplitude * (1f - line * 0.3f) * height / 2f;
			paint.setAlpha(255 - line * 70);
			path.reset();
			for (int x = 0; x <= width; x += 4) {
				float t = (float) x / width;
				// fades both ends to the middle line
				float scale = (float) Math.sin(Math.PI * t);
				float y = centerY + (float) (lineAmp * scale * Math.sin(2 * Math.PI * 1.5 * t + phase + line));
				if (x == 0) {
					path.moveTo(left + x, y);
				} else {
					path.lineTo(left + x, y);
				}
			}
			canvas.drawPath(path, paint);
		}
		phase -= 0.3f;
		if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
			postInvalidateDelayed(40);
		}
	}
}
