/*
 * Entry screen for rewarded invites. The invite button is enabled only when InviteCodeHandler
 * reports at least one invite code, and a click opens the category selection.
 */
package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.handler.InviteCodeHandler;

/**
 * 有奖邀请页面
 *
 */
public class InviteRuleActivity extends BaseActivity implements View.OnClickListener {

	private Button mInviteBtn;
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteRuleActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_rule);
		initView();
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("有奖邀请");
		mInviteBtn = (Button)findViewById(R.id.btn_invite);
		int count = InviteCodeHandler.getInviteCodeCount();
		// A count of zero or less disables the button and greys it out, so onClick cannot fire
		// from it.
		if (count > 0) {
			mInviteBtn.setBackgroundResource(R.drawable.bg_btn_men);
			mInviteBtn.setEnabled(true);
		} else {
			mInviteBtn.setEnabled(false);
			mInviteBtn.setBackgroundResource(R.drawable.bg_btn_gray);
		}
		mInviteBtn.setOnClickListener(this);
	}

	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The button is the only view registered with this listener, so v needs no check.
		InviteSelectTypeActivity.invoke(this);
	}
}
