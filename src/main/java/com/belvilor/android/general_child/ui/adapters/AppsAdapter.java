/*
 * Binds a list of AppInfo entries to rows of a list: getView inflates list_item_apps for each
 * position and fills its image with the entry's icon and its text with the entry's label.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;

public class AppsAdapter extends ItemAdapter<AppInfo> {

	public AppsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The entry is read by position from the inherited items list for both the icon and the
		// label.
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_item_apps, null);
		((ImageView) view.findViewById(R.id.img_icon)).setImageDrawable(items.get(position).icon);
		((TextView) view.findViewById(R.id.tv_name)).setText(items.get(position).label);
		return view;
	}

}
