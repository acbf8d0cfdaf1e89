package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.handler.InviteCodeHandler;

import java.util.List;

/**
 * Shows the invite, made of the first invite code and the chosen "Type:cid1,cid2" selection, and
 * hands its text to the system share chooser.
 */
public class InviteShareActivity extends BaseActivity implements View.OnClickListener {

	private String mInviteText;

	public static void invoke(Context context, String selection) {
		Intent intent = new Intent(context, InviteShareActivity.class);
		intent.putExtra("selection", selection);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_share);
		titleBar.setNaviViewHide();
		titleBar.titleText.setText(R.string.oldgen_invite_share_title);
		List<String> codes = InviteCodeHandler.getInviteCode();
		String code = codes == null || codes.isEmpty() ? "" : codes.get(0);
		mInviteText = getString(R.string.oldgen_invite_share_text, getString(R.string.app_name), code,
				getIntent().getStringExtra("selection"));
		((TextView) findViewById(R.id.tv_invite_text)).setText(mInviteText);
		Button inviteBtn = (Button) findViewById(R.id.btn_invite);
		inviteBtn.setOnClickListener(this);
	}

	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mInviteText);
		startActivity(Intent.createChooser(send, getString(R.string.oldgen_invite_share_chooser)));
	}
}
