/*
 * Renders the messages of one feedback session as chat-style rows. getView reuses recycled rows
 * through a ViewHolder kept in the row's tag and stamps each row with the message's creation date
 * as month and day. A message whose owner is 1 goes in the right-hand bubble, and any other owner
 * value goes in the left-hand bubble. The session given at construction supplies fallback text for
 * right-hand messages.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DateUtils;
import unnamed.StringUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.feedback.FbMessage;
import com.belvilor.android.general_child.feedback.FbMessageSession;
import unnamed.ItemAdapter;

public class FbReplyListAdapter extends ItemAdapter<FbMessage> {
	
	/**
	 * Its selectedPresets text is shown for owner-1 messages when StringUtils.isNull reports their
	 * message as null.
	 */
	private FbMessageSession mMessageSession;
	
	public FbReplyListAdapter(Context context, FbMessageSession ms) {
		super(context);
		this.mMessageSession = ms;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FbMessage msg = getItems().get(position);
		
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets them back from
		// the tag set here.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_fb_his, null);
			
			holder.replyDate = (TextView) convertView.findViewById(R.id.tv_fb_reply_date);
			holder.leftRl = (RelativeLayout) convertView.findViewById(R.id.rl_left_msg);
			holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rl_right_msg);
			holder.leftContent = (TextView) convertView.findViewById(R.id.tv_left_fb_reply_content);
			
			holder.rightContent = (TextView) convertView.findViewById(R.id.tv_right_fb_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.replyDate.setText(DateUtils.formatDate(msg.createTime, "MM月dd日"));
		
		// Every row holds both bubbles, so each branch hides one and shows the other; otherwise a
		// recycled row would keep the visibility left by the message it showed before.
		if (msg.owner == 1) {
			holder.leftRl.setVisibility(View.GONE);
			holder.rightRl.setVisibility(View.VISIBLE);
			holder.rightContent.setText(StringUtils.isNull(msg.message) ? mMessageSession.selectedPresets : msg.message);
		} else {
			holder.rightRl.setVisibility(View.GONE);
			holder.leftRl.setVisibility(View.VISIBLE);
			holder.leftContent.setText(msg.message);
		}
		return convertView;
	}

	class ViewHolder {
		TextView replyDate;
		RelativeLayout leftRl;
		RelativeLayout rightRl;
		TextView leftContent;
		TextView rightContent;
	}
}
