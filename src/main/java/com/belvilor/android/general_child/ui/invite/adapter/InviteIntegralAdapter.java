/*
 * Lists point-award records as rows showing the creation date, a fixed description and the point
 * increase. getView inflates a row on first use and keeps its three TextViews in a private holder
 * stored as the view tag. Later calls reuse the row, and every call fills it from the item at the
 * given position.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.DateUtils;
import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;
import com.belvilor.android.general_child.ui.invite.content.IntegralContent;

public class InviteIntegralAdapter extends ItemAdapter<IntegralContent.Integral> {

	public InviteIntegralAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_invite_integral, null);
			holder.createDate = (TextView) view.findViewById(R.id.tv_create_date);
			holder.integralDesc = (TextView) view.findViewById(R.id.tv_integral_desc); 
			holder.addIntegral = (TextView) view.findViewById(R.id.tv_add_integral);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		IntegralContent.Integral integral = items.get(position);
		// created is formatted with a year-month-day pattern, so the time of day is not shown.
		holder.createDate.setText(DateUtils.formatDate(integral.created, "yyyy-MM-dd"));
		
		// This text is the same literal for every record, and no field of Integral feeds it.
		holder.integralDesc.setText("推荐成功，兴趣命中率100%");
		// The plus sign is prepended as text, so an increase of 5 shows as +5.
		holder.addIntegral.setText("+" + integral.increase);
		return view;
	}

	private class ViewHolder {
		TextView createDate;
		TextView integralDesc;
		TextView addIntegral;
	}

}
