/*
 * Lists the people the user has invited successfully, loading them once when the screen is
 * created. RequestTask fetches the first page from the inviteHistory endpoint of the current
 * profile in the background. It then hands the parsed records to InviteRecordAdapter on the main
 * thread.
 */
package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.belvilor.android.framework.ServiceManager;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.adapter.InviteRecordAdapter;
import com.belvilor.android.general_child.ui.invite.content.InvitesContent;

/**
 * 邀请历史记录
 *
 */
public class InviteHistoryActivity extends BaseActivity {

	private ListView mListView;
	private InviteRecordAdapter mRecordAdapter;
	
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteHistoryActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_history);
		initView();
		requestData();
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("邀请成功名单");
		mListView = (ListView)findViewById(R.id.v_list);
		mRecordAdapter = new InviteRecordAdapter(this);
		// The adapter is attached empty; rows appear only after RequestTask delivers data.
		mListView.setAdapter(mRecordAdapter);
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
			// Requests a single page of at most 50 records starting at the first one; no further
			// pages are fetched.
			pb.append("start", 0);
			pb.append("size", 50);
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.host("url_old_api", "http://api.example/v2_1/m/and/%s/inviteHistory.json"), PrefUtils.getProfile()));
		}
		
		@Override
		protected void onPostExecute(String result) {
			System.out.println("result = " + result);
			InvitesContent invites = JsonUtils.fromJson(result, InvitesContent.class);
			// A failed parse leaves the list untouched, but a parsed response whose datas list is
			// empty or missing is still passed to the adapter.
			if (invites != null) {
				mRecordAdapter.setItems(invites.datas);
				mRecordAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
