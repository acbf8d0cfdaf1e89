package com.belvilor.android.general_child.widget.wqrecycler.decoration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Items are spaced apart, with space at the outer edges only when asked for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpaceItemDecorationTest {

    private RecyclerView layOut(RecyclerView.LayoutManager lm, RecyclerView.ItemDecoration decoration) {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = new RecyclerView(context);
        rv.setLayoutManager(lm);
        rv.addItemDecoration(decoration);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = new View(parent.getContext());
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void horizontalListWithEdges() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = layOut(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false),
                new SpaceItemDecoration(10, true, null));
        assertEquals(10, rv.getChildAt(0).getLeft());
        assertEquals(120, rv.getChildAt(1).getLeft());
    }

    @Test
    public void verticalListWithoutEdges() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = layOut(new LinearLayoutManager(context), new SpaceItemDecoration(10, false, null));
        assertEquals(0, rv.getChildAt(0).getTop());
        assertEquals(110, rv.getChildAt(1).getTop());
    }

    @Test
    public void gridSpacesColumnsAndRows() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = layOut(new GridLayoutManager(context, 2), new SpaceItemDecoration(20, false, null));
        assertEquals(0, rv.getChildAt(0).getTop());
        assertEquals(20, rv.getChildAt(2).getTop() - rv.getChildAt(0).getBottom());
    }

    @Test
    public void assignedSpaceGoesAroundEveryItem() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView rv = layOut(new LinearLayoutManager(context), new AssignSpaceItemDecoration(1, 2, 3, 4));
        assertEquals(2, rv.getChildAt(0).getTop());
        assertEquals(2 + 100 + 4 + 2, rv.getChildAt(1).getTop());
        assertEquals(1, rv.getChildAt(0).getLeft());
    }
}
