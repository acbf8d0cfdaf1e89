/*
 * First step of choosing invite topics: loads the topic categories for the current profile and
 * shows them in a grid. RequestTask shows a rotating loading image, fetches the topicCategory
 * endpoint off the main thread, and parses the JSON array into TopicGroupContent items. It then
 * fills InviteTypeAdapter with them. Tapping a category opens InviteSelectSubTypeActivity with
 * that category's name and a copy of its topics.
 */
package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.adapter.InviteTypeAdapter;
import com.belvilor.android.general_child.ui.invite.content.TopicGroupContent;

import java.util.ArrayList;
import java.util.List;

public class InviteSelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener  {

	private GridView mGvTopics;
	private ImageView mLoadingBar;
	private Animation mLoadingAnim;
	private InviteTypeAdapter mAdapter;
	
	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteSelectTypeActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_select_type);
		initView();
		requestData();
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("有奖邀请");
		mGvTopics = (GridView)findViewById(R.id.gv_topics);
		mLoadingBar = (ImageView)findViewById(R.id.iv_loading);
		mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		// A linear interpolator keeps the rotation at a constant speed instead of easing at the
		// ends of each cycle.
		mLoadingAnim.setInterpolator(new LinearInterpolator());
		mAdapter = new InviteTypeAdapter(this);
		mGvTopics.setAdapter(mAdapter);
		mGvTopics.setOnItemClickListener(this);
	}
	
	private void showLoading(boolean flag){
		mLoadingBar.setVisibility(flag ? View.VISIBLE : View.GONE);
		// Visibility and animation change together; clearing the animation when hiding stops the
		// rotation.
		mLoadingBar.setAnimation(flag ? mLoadingAnim : null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TopicGroupContent tgc = mAdapter.getItems().get(position);
		// Copies the topics into a new ArrayList because invoke takes an ArrayList and stores it
		// as a Serializable extra.
		InviteSelectSubTypeActivity.invoke(InviteSelectTypeActivity.this, tgc.name, new ArrayList<>(tgc.topics));
	}

	private void requestData() {
		new RequestTask().execute();
	}

	@Override
	public String getRefer() {
		return null;
	}
	
	private class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showLoading(true);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			ParamBuilder pb = new ParamBuilder();
			String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.host("url_old_api", "http://api.example/v2_1/m/and/%s/topicCategory.json"), PrefUtils.getProfile()));
			return ServiceManager.getNetworkService().getSync(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The loader is hidden whatever the outcome, so a failed request leaves an empty grid
			// without a spinner.
			showLoading(false);
			List<TopicGroupContent> types = 
					JsonUtils.fromJson(result, new TypeToken<ArrayList<TopicGroupContent>>(){}.getType());
			// A null or empty result keeps the grid empty, and no retry is made.
			if (!ToastUtils.isEmpty(types)) {
				mAdapter.setItems(types);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
