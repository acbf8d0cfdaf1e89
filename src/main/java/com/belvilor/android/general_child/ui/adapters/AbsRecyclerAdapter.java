/*
 * Base RecyclerView adapter that keeps a list of items of type T and builds view holders in two
 * steps that subclasses fill in: inflateItemView makes the row view and newHolder wraps it, after
 * which buildViewHolder attaches the shared holder listener. The list starts empty and changes
 * only through the set, add, insert and clear methods, none of which call a notify method, so
 * callers must notify the RecyclerView themselves afterwards.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.holder.AbsViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;

/**
 * 封装RecyclerView的Adapter
 */
public abstract class AbsRecyclerAdapter<T> extends RecyclerView.Adapter {
	public Context context;
	public String pageTag;
	protected List<T> items;
	protected AbsViewHolder.HolderListener holderListener;

	protected RecyclerView recyclerView;

	public AbsRecyclerAdapter(Context context, String pageTag) {
		this.context = context;
		this.pageTag = pageTag;
		this.items = new ArrayList<T>();
	}

	/**
	 * Clears the current list unless it is the very object passed in, then adopts the caller's
	 * list itself, not a copy, when ToastUtils.isEmpty says it has items; otherwise the adapter
	 * keeps its old list, now cleared.
	 */
	public void setItems(List<T> items) {
		if (this.items != null && this.items != items) {
			this.items.clear();
		}
		if(!ToastUtils.isEmpty(items)){
			this.items = items;
		}
	}

	public List<T> getItems() {
		return this.items;
	}

	public void addItem(int position, T item) {
		if (item != null) {
			this.items.add(position, item);
		}
	}

	public void addItems(List<? extends T> list) {
		if (!ToastUtils.isEmpty(list)) {
			this.items.addAll(list);
		}
	}

	/**
	 * A negative position is ignored, but a position above the size still reaches List.addAll,
	 * which throws IndexOutOfBoundsException.
	 */
	public void insertItems(int position, List<? extends T> list) {
		if (!ToastUtils.isEmpty(list) && position >= 0) {
			this.items.addAll(position, list);
		}
	}

	public void clearItems() {
		if(getItemCount() != 0){
			items.clear();
		}
	}

	/**
	 * The listener is attached as each holder is built, so a listener set later through
	 * setHolderListener reaches only holders created after that.
	 */
	public AbsViewHolder buildViewHolder(ViewGroup parent, int viewType) {
		AbsViewHolder holder = newHolder(inflateItemView(parent, viewType), viewType);
		holder.setHolderListener(holderListener);
		return holder;
	}

	public abstract AbsViewHolder newHolder(View itemView, int viewType);

	public abstract View inflateItemView(ViewGroup parent, int viewType);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		return buildViewHolder(parent, viewType);
	}

	@Override
	public int getItemCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public void setHolderListener(AbsViewHolder.HolderListener listener) {
		this.holderListener = listener;
	}
}
