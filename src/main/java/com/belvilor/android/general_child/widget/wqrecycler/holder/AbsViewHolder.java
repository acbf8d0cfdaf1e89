package com.belvilor.android.general_child.widget.wqrecycler.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain holder for one item view; header and footer views use it as is.
 */
public class AbsViewHolder extends RecyclerView.ViewHolder {

    public AbsViewHolder(View itemView) {
        super(itemView);
    }
}
