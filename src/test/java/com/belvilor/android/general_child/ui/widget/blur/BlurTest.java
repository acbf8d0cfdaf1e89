package com.belvilor.android.general_child.ui.widget.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A lone bright pixel is spread over its neighbours; the source bitmap is left alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlurTest {

    @Test
    public void spreadsABrightPixel() {
        Bitmap source = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(10, 10, Color.WHITE);
        Bitmap blurred = Blur.fastblur(RuntimeEnvironment.getApplication(), source, 2);

        assertEquals(Color.WHITE, source.getPixel(10, 10));
        int center = Color.red(blurred.getPixel(10, 10));
        int near = Color.red(blurred.getPixel(11, 10));
        assertTrue(center > 0 && center < 255);
        assertTrue(near > 0 && near <= center);
        assertEquals(0, Color.red(blurred.getPixel(0, 0)));
        assertEquals(255, Color.alpha(blurred.getPixel(0, 0)));
    }
}
