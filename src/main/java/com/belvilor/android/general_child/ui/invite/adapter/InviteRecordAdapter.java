/*
 * Lists invite records, each row showing a date, the invite and accept counts, the points gained,
 * a body text, and a percentage given both as a label and as a circular progress. getView inflates
 * a row or reuses one through a holder kept in the view tag, then fills all six views from the
 * item at the given position.
 */
package com.belvilor.android.general_child.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.DateUtils;
import com.belvilor.android.general_child.R;
import unnamed.ItemAdapter;
import com.belvilor.android.general_child.ui.extendviews.ProgressCircleView;
import com.belvilor.android.general_child.ui.invite.content.InvitesContent;

public class InviteRecordAdapter extends ItemAdapter<InvitesContent.InviteInfo> {

	public InviteRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_invite_record, null);
			holder.createDate = (TextView) view.findViewById(R.id.tv_create_date);
			holder.inviteDesc = (TextView) view.findViewById(R.id.tv_invite_desc); 
			holder.addIntegral = (TextView) view.findViewById(R.id.tv_add_integral);
			holder.relation = (TextView) view.findViewById(R.id.tv_relation);
			holder.friendShip = (TextView) view.findViewById(R.id.tv_friendship);
			holder.progress = (ProgressCircleView) view.findViewById(R.id.v_pcircle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		InvitesContent.InviteInfo inviteInfo = items.get(position);
		holder.createDate.setText(DateUtils.formatDate(inviteInfo.created, "yyyy-MM-dd"));
		// recomNum is a String and acceptNum an int, and both are simply concatenated, so values 3
		// and 2 give 邀请3 | 接受2.
		holder.inviteDesc.setText("邀请" + inviteInfo.recomNum + " | 接受" + inviteInfo.acceptNum);
		holder.addIntegral.setText("+" + inviteInfo.integral);
		holder.relation.setText(inviteInfo.body);
		// rate is a fraction held as a string. It is scaled by 100 and cast to int, which
		// truncates, so "0.456" becomes 45. A null rate or a non-numeric one makes parseFloat
		// throw during the bind.
		int rate = (int) (100 * Float.parseFloat(inviteInfo.rate));
		holder.friendShip.setText(rate + "%\n了解度");
		// The ring gets a maximum of 100 and the same truncated value, so the ring and the label
		// always agree.
		holder.progress.setProgress(100, rate);
		return view;
	}

	private class ViewHolder {
		TextView createDate;
		TextView inviteDesc;
		TextView addIntegral;
		TextView relation;
		TextView friendShip;
		ProgressCircleView progress;
	}
}
