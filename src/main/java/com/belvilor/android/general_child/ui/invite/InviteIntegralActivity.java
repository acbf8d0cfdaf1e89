/*
 * Shows the user's point history as a list filled once on creation. RequestTask builds the
 * integralHistory URL for the current profile, fetches it off the main thread, and passes the
 * parsed entries to InviteIntegralAdapter.
 */
package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.belvilor.android.framework.ServiceManager;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.adapter.InviteIntegralAdapter;
import com.belvilor.android.general_child.ui.invite.content.IntegralContent;

/**
 * 积分明细
 *
 */
public class InviteIntegralActivity extends BaseActivity {

	private ListView mListView;
	private InviteIntegralAdapter mIntegralAdapter;
	
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteIntegralActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_integral);
		initView();
		requestData();
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("积分明细");
		mListView = (ListView)findViewById(R.id.v_list);
		mIntegralAdapter = new InviteIntegralAdapter(this);
		// Attached empty so the list exists before the asynchronous request completes.
		mListView.setAdapter(mIntegralAdapter);
	}
	
	public void requestData() {
		new RequestTask().execute();
	}
	
	@Override
	public String getRefer() {
		return null;
	}
	
	private class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return ServiceManager.getNetworkService().getSync(getUrl());
		}
		
		private String getUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Only the first 50 entries are requested (start 0, size 50); later entries are never
			// loaded here.
			pb.append("start", 0);
			pb.append("size", 50);
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.host("url_old_api", "http://api.example/v2_1/m/and/%s/integralHistory.json"), PrefUtils.getProfile()));
		}
		
		@Override
		protected void onPostExecute(String result) {
			IntegralContent integral = JsonUtils.fromJson(result, IntegralContent.class);
			// Unlike the invite history screen, this one ignores an empty datas list, so a failed
			// or empty response leaves the current, initially empty, contents.
			if (integral != null && !ToastUtils.isEmpty(integral.datas)) {
				mIntegralAdapter.setItems(integral.datas);
				mIntegralAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
