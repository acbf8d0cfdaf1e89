package com.belvilor.android.general_child.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The list asks for more only while its footer is shown, and once per load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    private int mores;

    private ScrollOverListView layOutList(boolean footer) {
        Context context = RuntimeEnvironment.getApplication();
        ScrollOverListView list = new ScrollOverListView(context);
        list.setOnPullDownListener(new ScrollOverListView.OnPullDownListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onMore() {
                mores++;
            }
        });
        if (footer) {
            list.setShowFooter();
        } else {
            list.setHideFooter();
        }
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void scrollOverListViewLoadsMoreOnlyWithItsFooter() {
        layOutList(false);
        assertEquals(0, mores);
        ScrollOverListView shown = layOutList(true);
        assertEquals(1, mores);
        shown.requestLayout();
        shown.layout(0, 0, 480, 800);
        assertEquals(1, mores);
    }
}
