/*
 * Subclasses RecyclerView only to keep the constructing Context in a protected field; it adds no
 * other behavior.
 */
package com.belvilor.android.general_child.widget.wqrecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class AbsRecyclerView extends RecyclerView {

    /**
     * Assigned from the constructor argument in every constructor, so subclasses can read it at
     * any point after construction.
     */
    protected Context context;


    public AbsRecyclerView(@NonNull Context context) {
        super(context);
        initContext(context);

    }

    public AbsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);

    }

    public AbsRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(@NonNull Context context) {
        this.context = context;
    }
}
