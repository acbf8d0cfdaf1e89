/*
 * Holds a list of items and splits RecyclerView's holder lifecycle into three abstract steps.
 * onCreateViewHolder passes the view from createItemView to createItemHolder with the same
 * viewType, and onBindViewHolder casts the holder to AbsViewHolder and hands it to bindItem. The
 * list helpers change items without notifying RecyclerView, so callers must call a notify method
 * after them.
 */
package com.belvilor.android.general_child.widget.wqrecycler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.widget.wqrecycler.holder.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecAdapter<T> extends RecyclerView.Adapter {
    /**
     * Starts as an empty ArrayList; setItems may replace it with the caller's own list.
     */
    protected Context context;
    protected List<T> items;

    public BaseRecAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(createItemView(parent, viewType), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AbsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Clears the current list in place unless it is the list passed in, then keeps the caller's list itself when it has elements,
     * so later changes here change the caller's list. Nothing is notified.
     */
    public void setItems(List<T> list) {
        if (items != null && items != list) {
            items.clear();
        }
        // With a null or empty list the old list object stays in place, now empty.
        if (list != null && !list.isEmpty()) {
            this.items = list;
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void addItem(T v) {
        // Null elements are skipped, so addItem and insertItem never put a null into the list.
        if (v != null) {
            items.add(v);
        }
    }

    public void insertItem(int p, T v) {
        if (v != null) {
            // p must lie between 0 and the current size, as List.add(int, E) requires.
            items.add(p, v);
        }
    }

    public void addItems(List<? extends T> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
        }
    }

    public void insertItems(int p, List<? extends T> list) {
        if (list != null && !list.isEmpty() && p >= 0) {
            items.addAll(p, list);
        }
    }

    public T getItem(int position) {
        // An out-of-range position yields null instead of an exception; for example, 5 on a
        // three-item list returns null.
        if (position >= 0 && items != null && !items.isEmpty() &&
                position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    public void clearItems() {
        if (getItemCount() != 0) {
            items.clear();
        }
    }

    protected abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract AbsViewHolder createItemHolder(View v, int viewType);

    protected abstract void bindItem(AbsViewHolder holder, int position);

}
