/*
 * Shows the user's combined invite points and their cash value, lets them pick a payout account,
 * and submits the exchange to the server. invoke passes a Summary as the "summary" extra; onCreate
 * reads it, fills the views, then fetches the current payout account in the background. Tapping
 * the account label opens InviteAccountInfoActivity, and a returned "account" extra replaces the
 * label. Tapping submit runs at most one ExchangeTask at a time; it posts the displayed point
 * total and closes the screen on success.
 */
package com.belvilor.android.general_child.ui.invite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import unnamed.ToastUtils;
import unnamed.DeviceHelper;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.content.InviteSummaryContent;
import com.belvilor.android.general_child.ui.invite.content.PayInfoContent;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分兑换(提取奖励)
 *
 */
public class InviteExchangeIntegralActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTvMoney;
	private TextView mTvIntegral;
	private TextView mTvPayAccount;
	private InviteSummaryContent.Summary mSummary;
	private Button mSubmitBtn;
	
	/**
	 * Kept so exchangeIntegral can tell whether a submission is still running; it is replaced by a
	 * new task only after the previous one has finished.
	 */
	private ExchangeTask mExchangeTask;
	
	public static void invoke(Context context, InviteSummaryContent.Summary summary) {
		Intent intent = new Intent(context, InviteExchangeIntegralActivity.class);
		intent.putExtra("summary", summary);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_itegral_get);
		// initData must run before initView, which reads mSummary to compute the totals;
		// getPayInfo comes last because its callback writes to mTvPayAccount.
		initData();
		initView();
		getPayInfo();
	}
	
	public void initData() {
		mSummary = (InviteSummaryContent.Summary)getIntent().getSerializableExtra("summary");
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("提取奖励");
		mTvMoney = (TextView)findViewById(R.id.tv_money);
		mTvIntegral = (TextView)findViewById(R.id.tv_integral);
		mTvPayAccount = (TextView)findViewById(R.id.tv_pay_account);
		mSubmitBtn = (Button)findViewById(R.id.btn_submit);
		
		// Requires the "summary" extra set by invoke. The displayed total is the sum of both point
		// kinds and later becomes the "integral" parameter of the exchange request.
		int totalIntegral = mSummary.hitIntegral + mSummary.instalIntegral;
		
		mTvIntegral.setText(String.valueOf(totalIntegral));
		// Integer division turns points into whole currency units and drops the remainder: 250
		// points shows as ￥2, and 99 points as ￥0.
		mTvMoney.setText("￥" + totalIntegral / 100);
		mTvPayAccount.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("result code = " + requestCode);
		// Any returned intent updates the label, whatever the request or result code.
		if (data != null) {
			String account = data.getStringExtra("account");
			mTvPayAccount.setText(account);
		}
	}

	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (mTvPayAccount == v) {
			InviteAccountInfoActivity.invoke(this);	
		} else if (mSubmitBtn == v) {
			exchangeIntegral();
		}
	}
	
	private void getPayInfo() {
		final ParamBuilder pb = new ParamBuilder();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.host("url_old_api", "http://api.example/v2_1/m/and/v/%s/topicwithvideo.json"), PrefUtils.getProfile()));
				System.out.println("pay url = " + url);
				return ServiceManager.getNetworkService().getSync(url);
			}

			@Override
			protected void onPostExecute(String result) {
				PayInfoContent payInfo = JsonUtils.fromJson(result, PayInfoContent.class);
				// Only the first entry's account is shown; a failed parse or an empty list leaves
				// the label as it was.
				if (payInfo != null && !ToastUtils.isEmpty(payInfo.datas)) {
					PayInfoContent.PayInfo pi = payInfo.datas.get(0);
					mTvPayAccount.setText(pi.account);
				}
			}
		}.execute();
	}	
	
	private void exchangeIntegral() {
		// Taps while a submission is pending or running are ignored; a fresh task is created each
		// time because an AsyncTask can execute only once.
		if (mExchangeTask == null || mExchangeTask.getStatus() == AsyncTask.Status.FINISHED) {
			mExchangeTask = new ExchangeTask();
			mExchangeTask.execute();
		} 
	}

	private class ExchangeTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(InviteExchangeIntegralActivity.this);
			pd.setMessage("正在兑换积分");
			// The dialog is not shown while the activity is finishing, so it is never attached to
			// a closing window.
			if(!InviteExchangeIntegralActivity.this.isFinishing()){
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = String.format(WaquAPI.host("url_old_api", "http://api.example/v2_1/m/and/%s/exIntegral.json"), PrefUtils.getProfile());
			return ServiceManager.getNetworkService().post(url, getRequester());
		}

		@Override
		protected void onPostExecute(String str) {
			if(pd != null && !InviteExchangeIntegralActivity.this.isFinishing()){
				pd.dismiss();
				pd = null;
			}
			// Success is judged by the raw response containing the text "true" anywhere; a null
			// response or any other body shows the retry toast and keeps the screen open.
			if (str != null && str.contains("true")) {
				finish();
			} else {
				Toast.makeText(InviteExchangeIntegralActivity.this, "网络错误，请重试", Toast.LENGTH_LONG).show();
			} 
		}

		private HttpRequester getRequester() {
			// The sid is the stored login uid, falling back to the device MAC address when no uid
			// is stored or it is empty.
			String sid = PrefUtils.getStringPrefs("login_uid", "");
			if (TextUtils.isEmpty(sid)) {
				sid = DeviceHelper.getMacAddress();
			}
			String ts = String.valueOf(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			// Sends the displayed total rather than reading mSummary again, so the request matches
			// what the user saw.
			map.put("integral", mTvIntegral.getText().toString());
			map.put("ts", ts);
			// The hash input joins the package name, the profile and the same ts sent above, so
			// the timestamp parameter and the hash must come from one value.
			map.put("hash", Config.generalPbKey(Application.getInstance()
					.getPackageName()
					+ PrefUtils.getProfile() + ts));
			HttpRequester hr = new HttpRequester();
			hr.setParams(map);
			return hr;
		}
	}
}
