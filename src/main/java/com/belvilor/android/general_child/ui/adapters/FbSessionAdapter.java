/*
 * Lists feedback sessions one per row, showing the creation date as month-day, the session message
 * as the title and its selectedPresets text as extra info. Rows are recycled through a ViewHolder
 * stored in the row's tag, and an unread badge carries newCount.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.DateUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.feedback.FbMessageSession;
import unnamed.ItemAdapter;

public class FbSessionAdapter extends ItemAdapter<FbMessageSession> {

	public FbSessionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FbMessageSession ms = getItems().get(position);
		
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_fb_session, null);
			
			holder.dataTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.msgInfoTv = (TextView) convertView.findViewById(R.id.tv_msg_info);
			holder.tipCountTv = (TextView) convertView.findViewById(R.id.tv_tip_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dataTv.setText(DateUtils.formatDate(ms.createTime, "MM-dd"));
		holder.titleTv.setText(ms.message);
		holder.msgInfoTv.setText(ms.selectedPresets);
		
		// Visibility is set in both branches because a recycled row may still show the previous
		// session's badge; a count of zero or below hides it, and 3 shows the text "3".
		if (ms.newCount > 0) {
			holder.tipCountTv.setText(String.valueOf(ms.newCount));
			holder.tipCountTv.setVisibility(View.VISIBLE);
		} else {
			holder.tipCountTv.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView dataTv;
		TextView titleTv;
		TextView msgInfoTv;
		TextView tipCountTv;
	}
}
