package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.content.InviteSummaryContent;

/**
 * 邀请概况: invited and still invitable counts and the points earned.
 */
public class InviteSummaryActivity extends BaseActivity {

	private TextView mTvSummary;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteSummaryActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_summary);
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("有奖邀请");
		mTvSummary = (TextView) findViewById(R.id.tv_summary);
		new RequestTask().execute();
	}

	@Override
	public String getRefer() {
		return null;
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), String.format(WaquAPI.host("url_old_api", WaquAPI.INVITE_INFO), PrefUtils.getProfile()));
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String result) {
			InviteSummaryContent summary = JsonUtils.fromJson(result, InviteSummaryContent.class);
			if (summary == null) {
				return;
			}
			int integral = summary.integral == null ? 0 : summary.integral.hitIntegral + summary.integral.instalIntegral;
			mTvSummary.setText("已邀请" + summary.invateCount + "人 | 还可邀请" + summary.usableCount + "人 | 积分" + integral);
		}
	}
}
