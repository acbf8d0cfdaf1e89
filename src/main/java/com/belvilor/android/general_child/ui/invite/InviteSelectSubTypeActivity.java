/*
 * Second step of choosing invite topics: shows the topics of one category in a grid and requires
 * at least three selections before continuing. invoke packs the category name and topic list into
 * extras, and initData unpacks them. initView feeds the topics to InviteSubTypeAdapter and
 * registers this activity as its change listener. The adapter keeps the selection in
 * mSelectedCache; selectChange recolours the commit button, and onClick turns the selection into a
 * text string for InviteShareActivity.
 */
package com.belvilor.android.general_child.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Topic;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.invite.adapter.InviteBaseTypeAdapter;
import com.belvilor.android.general_child.ui.invite.adapter.InviteSubTypeAdapter;

import java.util.ArrayList;

public class InviteSelectSubTypeActivity extends BaseActivity implements View.OnClickListener, InviteBaseTypeAdapter.OnSelectChangeListener {

	private Button mCommitBtn;
	private InviteSubTypeAdapter mAdapter;
	private GridView mGvTopics;
	private TextView mTypeNameTv;
	private ArrayList<Topic> mTopics;
	private String mTypeName;
	
	public static void invoke(Context context, String typeName, ArrayList<Topic> topics) {
		Bundle bundle = new Bundle();
		bundle.putString("typeName", typeName);
		bundle.putSerializable("topics", topics);
		Intent intent = new Intent(context, InviteSelectSubTypeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_select_sub_type);
		initData();
		initView();
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		mTypeName = bundle.getString("typeName");
		// Unchecked cast that relies on invoke having stored an ArrayList<Topic> under "topics".
		mTopics = (ArrayList<Topic>)bundle.getSerializable("topics");
	}
	
	public void initView() {
		titleBar.setNaviViewHide();
		titleBar.titleText.setText("有奖邀请");
		mCommitBtn = (Button)findViewById(R.id.btn_invite_commit);
		mGvTopics = (GridView)findViewById(R.id.gv_topics);
		mTypeNameTv = (TextView)findViewById(R.id.tv_type_name);
		mAdapter = new InviteSubTypeAdapter(this);
		// Registers this activity for the adapter's OnSelectChangeListener callback, which
		// selectChange handles.
		mAdapter.mChangeListener = this;
		mAdapter.setItems(mTopics);
		mGvTopics.setAdapter(mAdapter);
		mTypeNameTv.setText(mTypeName);
		mCommitBtn.setOnClickListener(this);
	}
	
	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The button is never disabled; below three selections a click only shows a toast.
		if (mAdapter.mSelectedCache.size() < 3) {
			Toast.makeText(this, "请至少选择3个类型", Toast.LENGTH_SHORT).show();
		} else {
			// Builds "name:v1,v2,v3". With type name A and selected values x, y and z, the builder
			// holds "A:x,y,z," before the trailing comma is removed; values follow the cache's
			// index order.
			StringBuilder bundle = new StringBuilder();
			bundle.append(mTypeName).append(":");
			for (int i = 0; i < mAdapter.mSelectedCache.size(); i++) {
				bundle.append(mAdapter.mSelectedCache.valueAt(i)).append(",");
			}
			// The builder always holds at least the colon, and with three or more values its last
			// character is the comma being dropped.
			if (bundle.length() > 0) {
				bundle.delete(bundle.length() - 1, bundle.length());
			}
			InviteShareActivity.invoke(this, bundle.toString());
		}
	}

	@Override
	public void selectChange() {
		// Picks the profile's button drawable, defaulting to the men style for any other profile;
		// the gray drawable overrides it until three topics are chosen.
		int res = R.drawable.bg_btn_men;
		String profile = PrefUtils.getProfile();
		if ("general_women".equals(profile)) {
			res = R.drawable.bg_btn_women;
		} else if ("general_aged".equals(profile)) {
			res = R.drawable.bg_btn_aged;
		} else if ("general_child".equals(profile)) {
			res = R.drawable.bg_btn_child;
		}
		if (mAdapter.mSelectedCache.size() < 3) {
			mCommitBtn.setBackgroundResource(R.drawable.bg_btn_gray);
		} else {
			mCommitBtn.setBackgroundResource(res);
		}
	}
}
