/*
 * Shared base for the invite topic grids. getView inflates a row or reuses one, keeps its three
 * child views in a ViewHolder stored as the view tag, and then passes the item at that position to
 * the subclass's setInfo. Selection state and the change listener live here as public fields,
 * which the toggling subclasses read and write for every row of one adapter.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;

public abstract class InviteBaseTypeAdapter<T> extends ItemAdapter<T> {

	
	/**
	 * Maps list position to the selected topic's cid, and a position absent from the array counts
	 * as unselected.
	 */
	public SparseArray<String> mSelectedCache = new SparseArray<String>();
	public OnSelectChangeListener mChangeListener;
	
	public InviteBaseTypeAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view == null) {
			holder = new ViewHolder();
			// With a null parent, the layout params of the row XML's root are not applied when it
			// is inflated.
			view = inflater.inflate(R.layout.list_item_invite_type, null);
			holder.selectedImg = (ImageView) view.findViewById(R.id.iv_selected);
			holder.topicImg = (ImageView) view.findViewById(R.id.img_topic);
			holder.topicName = (TextView) view.findViewById(R.id.tv_topic_name);
			// Storing the holder as the tag lets reuse of this view skip the findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final T obj = items.get(position);
		setInfo(position, view, holder, obj);
		return view;
	}
	
	/**
	 * 设置显示的信息
	 * @param index 对应索引号
	 * @param view 对应视图
	 * @param holder 视图对应持有者
	 * @param obj 对应数据对象
	 */
	public abstract void setInfo(int index, View view, ViewHolder holder, T obj);
	
	public class ViewHolder {
		ImageView topicImg;
		TextView topicName;
		ImageView selectedImg;
	}
	
	/**
	 * The toggling subclasses call this after each change to mSelectedCache.
	 */
	public interface OnSelectChangeListener {
		void selectChange();
	}
}
