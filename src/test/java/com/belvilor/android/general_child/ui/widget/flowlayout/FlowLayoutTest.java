package com.belvilor.android.general_child.ui.widget.flowlayout;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Children wrap onto new lines when the width runs out, and lines past the limit are left out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowLayoutTest {

    @Test
    public void childrenFlowIntoLinesUpToTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout layout = new FlowLayout(context);
        for (int i = 0; i < 7; i++) {
            View child = new View(context);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 30);
            lp.setMargins(5, 5, 5, 5);
            layout.addView(child, lp);
        }
        layout.setMaxLines(2);
        // 110 px per child: two fit in 250, so seven would need four lines.
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(80, layout.getMeasuredHeight());
        layout.layout(0, 0, 250, 80);

        assertEquals(5, layout.getChildAt(0).getLeft());
        assertEquals(115, layout.getChildAt(1).getLeft());
        assertEquals(5, layout.getChildAt(2).getLeft());
        assertEquals(45, layout.getChildAt(3).getTop());
        assertEquals(0, layout.getChildAt(4).getWidth());
        assertEquals(0, layout.getChildAt(6).getWidth());
    }
}
