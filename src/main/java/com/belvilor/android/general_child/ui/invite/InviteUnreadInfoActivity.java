package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.adapter.InviteRecordAdapter;
import com.belvilor.android.general_child.ui.invite.content.InvitesContent;

/**
 * 未读邀请消息: shows the cached unread invite records once, then marks them read.
 */
public class InviteUnreadInfoActivity extends BaseActivity {

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteUnreadInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_history);
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("邀请消息");
		InviteRecordAdapter adapter = new InviteRecordAdapter(this);
		InvitesContent invites = JsonUtils.fromJson(PrefUtils.getStringPrefs("flag_unread_info_data", ""), InvitesContent.class);
		if (invites != null) {
			adapter.setItems(invites.datas);
		}
		((ListView) findViewById(R.id.v_list)).setAdapter(adapter);
		PrefUtils.saveStringPrefs("flag_unread_info_data", "");
	}

	@Override
	public String getRefer() {
		return null;
	}
}
