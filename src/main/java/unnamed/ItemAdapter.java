/*
 * Base list adapter that keeps its rows in a mutable list, which subclasses draw in getView.
 * Callers fill the list through setItems, setItemsArray or the add methods, and the position
 * doubles as the item id. None of the mutators call notifyDataSetChanged, so the caller must
 * refresh the view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {
	
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;
	protected AbsListView listView;

	public ItemAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		items = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? 0 : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View getView(int position, View convertView,
			ViewGroup parent);
	
	/**
	 * The old list is cleared first unless it is the same object as list. If ToastUtils.isEmpty
	 * reports list empty, items stays the now-cleared old list. Otherwise the adapter adopts the
	 * caller's list itself, so later changes on either side show in both.
	 */
	public void setItems(List<T> list) {
		if (items != null && items != list)
			items.clear();
		
		if (!ToastUtils.isEmpty(list))
			items = list;
	}
	
	/**
	 * The array is copied into a new list before setItems; a null array throws at array.length.
	 */
	public void setItemsArray(T[] array) {
		List<T> list = new ArrayList<T>(array.length);
		
		Collections.addAll(list, array);
		
		setItems(list);
	}
	
	public void setListView(AbsListView listView) {
		this.listView = listView;
	}
	
	public List<T> getItems() {
		return items;
	}
	
	/**
	 * Null items are skipped. location must lie within 0 to size, or add throws
	 * IndexOutOfBoundsException.
	 */
	public void addItemAt(int location, T item) {
		if (item != null)
			items.add(location, item);
	}
	
	public void addItem(T item) {
		if (item != null)
			items.add(item);
	}
	
	public void addAll(List<? extends T> list) {
		if (!ToastUtils.isEmpty(list))
			items.addAll(list);
	}
	
	public void addAllAt(int location, List<T> list) {
		if (!ToastUtils.isEmpty(list))
			items.addAll(location, list);
	}
	
	/**
	 * getCount is 0 when items is null, so this guard also avoids calling clear on null.
	 */
	public void clear() {
		if (getCount() != 0)
			items.clear();
	}

}
