package com.belvilor.android.general_child.ui.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;

/**
 * Asks for the account the exchanged reward is paid to and returns it as the "account" extra.
 */
public class InviteAccountInfoActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtAccount;
	private Button mSubmitBtn;

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, InviteAccountInfoActivity.class);
		activity.startActivityForResult(intent, 151);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_account_info);
		titleBar.setNaviViewHide();
		titleBar.titleText.setText(R.string.oldgen_invite_account_title);
		mEtAccount = (EditText) findViewById(R.id.et_pay_account);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		String account = mEtAccount.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.oldgen_invite_account_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("account", account);
		setResult(RESULT_OK, data);
		finish();
	}
}
