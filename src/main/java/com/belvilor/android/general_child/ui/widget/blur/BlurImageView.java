/*
 * Image view that shows a blurred, half-resolution copy of a drawable resource or image file,
 * scaled to fill its width. Both doBlur overloads decode with inSampleSize 2, blur with
 * Blur.fastblur at radius 12, and pass the result to updateView. On API 16 or lower, or when the
 * source is absent or fails to decode, they show R.drawable.bg_blur_small instead. The
 * constructors force MATRIX scale type so the matrix set in setFrame is applied.
 */
package com.belvilor.android.general_child.ui.widget.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvilor.android.general_child.R;

import java.io.File;

/**
 * 高斯模糊Layout
 *
 */
public class BlurImageView extends ImageView {

    @TargetApi(11)
    public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public BlurImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /* (non-Javadoc)
     * @see android.widget.ImageView#setFrame(int, int, int, int)
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Scales the drawable to the view width, keeping its aspect ratio, anchored top-left. For
        // example, a 540px-wide drawable in a 1080px view gets scale 2. The width is taken from the
        // new bounds passed in, before super.setFrame applies them.
        Matrix matrix = null;
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        } else {
            matrix = getImageMatrix();
            float scale;
            float viewWidth = r - l;
            // A drawable with no intrinsic size reports -1, giving a negative scale, and a width
            // of 0 gives an infinite one.
            float drawableWidth = getDrawable().getIntrinsicWidth();
            scale = viewWidth / drawableWidth;
            matrix.setScale(scale, scale, 0, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }

    public void doBlur(int drawableID) {
        int android_Version = Build.VERSION.SDK_INT;
        // Only API 17 and above blur, and id 0 falls back to the placeholder. Sample size 2
        // decodes a 1080x1920 image as 540x960, cutting memory and blur work to a quarter.
        if (android_Version > 16 && drawableID != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap image = BitmapFactory.decodeResource(getResources(), drawableID, options);
            if (image == null) {
                setImageResource(R.drawable.bg_blur_small);
            } else {
                Bitmap newImg = Blur.fastblur(getContext(), image, 12);
                updateView(newImg);
            }
        } else {
            this.setImageResource(R.drawable.bg_blur_small);
        }
    }

    public void doBlur(File file) {
        int android_Version = Build.VERSION.SDK_INT;
        // file must not be null, since exists() is called on it directly.
        if (android_Version > 16 && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (image == null) {
                setImageResource(R.drawable.bg_blur_small);
            } else {
                Bitmap newImg = Blur.fastblur(getContext(), image, 12);
                updateView(newImg);
            }
        } else {
            this.setImageResource(R.drawable.bg_blur_small);
        }
    }

    /**
     * The bitmap passed in is recycled after createScaledBitmap returns, so callers must not use
     * it afterwards.
     */
    private void updateView(Bitmap bitmap) {
        Bitmap bmpBlurred = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        bitmap.recycle();
        this.setImageBitmap(bmpBlurred);
    }
}
