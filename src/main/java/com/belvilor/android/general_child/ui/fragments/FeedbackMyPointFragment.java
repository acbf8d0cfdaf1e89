/*
 * Lists the user's feedback sessions fetched from a feedback endpoint and opens a session screen
 * when one is tapped. onCreateView wires the adapter and the load-status view, then calls
 * syncSessionList. syncSessionList shows a loading state, builds query parameters that describe
 * the device, app and network, and issues an asynchronous GET. The callback clears the loading
 * state, then does one of three things: shows a no-network state, keeps the current list, or
 * replaces the adapter items and scrolls to the last one. A retry and a tap on the empty state
 * both run the sync again.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.FbMessageSessionContent;
import com.belvilor.android.general_child.feedback.FbMessageSession;
import com.belvilor.android.general_child.ui.FeedbackSessionActivity;
import com.belvilor.android.general_child.ui.adapters.FbSessionAdapter;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

public class FeedbackMyPointFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener{
	
	private Activity mContext;
	private ListView mListView;
	private LoadStatusView mLoadStatusView;
	private FbSessionAdapter mAdapter;
	
	
	public static FeedbackMyPointFragment getInstance(){
		return new FeedbackMyPointFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layer_fb_my_point,null);
		mListView = (ListView) view.findViewById(R.id.lv_fb_reply_list);
		mLoadStatusView = (LoadStatusView) view.findViewById(R.id.lsv_load_fb_center);
		mAdapter = new FbSessionAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		syncSessionList();
		return view;
	}
	
	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pfpoint");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pfpoint");
	}

	private void showLoading() {
		mLoadStatusView.setStatus(LoadStatusView.Status.LOADING, null);
	}
	
	private void finishLoading() {
		mLoadStatusView.setStatus(LoadStatusView.Status.NONE, null);
	}
	
	
	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		syncSessionList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include header views, so the header count is subtracted to index the
		// adapter's items; with one header, position 3 maps to item 2.
		FbMessageSession session = mAdapter.getItems()
				.get(position - mListView.getHeaderViewsCount());
		FeedbackSessionActivity.invoke(mContext, session);
	}
	
	public void syncSessionList() {
		showLoading();
		// The parameters are a platform marker, the package id, the version name, brand and model
		// joined by an underscore (brand X and model Y give "X_Y"), the OS release and the current
		// network mode. parseGetUrl joins them onto the resolved endpoint.
		ParamBuilder params = new ParamBuilder();
		params.append("platform", "and");
		params.append("appName", Config.PACKAGE_ID);
		params.append("version", Application.getInstance().getVersionName());
		params.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
		params.append("sysInfo", Build.VERSION.RELEASE);
		params.append("net", NetworkUtils.getNetMode());
		String url = WaquAPI.parseGetUrl(params.getParamList(), WaquAPI.host("url_old_feedback_api", "http://feedback.vendor.example/lm.json"));
		ServiceManager.getNetworkService().get(url, new RequestListener() {
			@Override
			public void onComplete(int status, String response) {
				finishLoading();
				// A non-200 status shows the no-network state only when nothing is listed yet. If
				// items are already shown, the response still goes to the parser, and the list is
				// kept when the parse yields nothing.
				if (status != 200 && mAdapter.getCount() == 0) {
					mLoadStatusView.setStatus(LoadStatusView.Status.NO_NET, null);
					return;
				}
				FbMessageSessionContent messageSession = JsonUtils.fromJson(
						response, FbMessageSessionContent.class);
				// A null parse result or an empty datas list returns early, so the sessions
				// already shown stay instead of being cleared.
				if (messageSession == null
						|| ToastUtils.isEmpty(messageSession.datas)) {
					return;
				}
				mAdapter.setItems(messageSession.datas);
				mAdapter.notifyDataSetChanged();
				// Selecting size - 1 scrolls to the final session; with 5 sessions it selects
				// index 4.
				mListView.setSelection(messageSession.datas.size() - 1);
			}
		});
	}

	
}
