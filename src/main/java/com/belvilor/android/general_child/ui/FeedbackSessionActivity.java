package com.belvilor.android.general_child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.FbMessageContent;
import com.belvilor.android.general_child.feedback.FbMessageSession;
import com.belvilor.android.general_child.ui.adapters.FbReplyListAdapter;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ToastUtils;

/**
 * The thread of one feedback: what was sent and the replies, oldest first, as the feedback
 * server keeps them.
 */
public class FeedbackSessionActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

	private FbMessageSession mSession;
	private ListView mListView;
	private LoadStatusView mLoadStatusView;
	private FbReplyListAdapter mAdapter;

	public static void invoke(Context context, FbMessageSession session) {
		Intent intent = new Intent(context, FeedbackSessionActivity.class);
		intent.putExtra("session", session);
		context.startActivity(intent);
	}

	@Override
	public String getPageName() {
		return "pfsession";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_fb_session);
		mSession = (FbMessageSession) getIntent().getSerializableExtra("session");
		titleBar.setTitle(StringUtils.isNull(mSession.title) ? getString(R.string.layA_feedback_title) : mSession.title);
		mListView = (ListView) findViewById(R.id.lv_fb_reply_list);
		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_load_fb_center);
		mAdapter = new FbReplyListAdapter(this, mSession);
		mListView.setAdapter(mAdapter);
		mLoadStatusView.setLoadErrorListener(this);
		loadMessages();
	}

	private void loadMessages() {
		mLoadStatusView.setStatus(LoadStatusView.Status.LOADING, null);
		ParamBuilder params = new ParamBuilder();
		params.append("messageId", mSession.messageId);
		params.append("sessId", mSession.sessId);
		params.append("platform", "and");
		params.append("appName", Config.PACKAGE_ID);
		params.append("version", Application.getInstance().getVersionName());
		params.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
		params.append("sysInfo", Build.VERSION.RELEASE);
		params.append("net", NetworkUtils.getNetMode());
		String url = WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.host("url_old_feedback_api", WaquAPI.FEEDBACK_SESSION));
		ServiceManager.getNetworkService().get(url, new RequestListener() {
			@Override
			public void onComplete(int status, String response) {
				if (isFinishing()) {
					return;
				}
				FbMessageContent content = status == 200 ? JsonUtils.fromJson(response, FbMessageContent.class) : null;
				if (content == null || ToastUtils.isEmpty(content.datas)) {
					mLoadStatusView.setStatus(status == 200 ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET, null);
					return;
				}
				mLoadStatusView.setStatus(LoadStatusView.Status.NONE, null);
				mAdapter.setItems(content.datas);
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(content.datas.size() - 1);
			}
		});
	}

	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		loadMessages();
	}
}
