/*
 * Shows a paged list of headline videos for the topic passed in the arguments, loads each page in
 * the background and opens the player when an item is tapped. The root view is inflated once and
 * reused across onCreateView calls, so the adapter and its loaded items survive when the view is
 * recreated. requestData runs a RequestDataTask. The first-page load drives the full-screen status
 * view, while later pages requested by onMore drive the list footer. Each response is stored in
 * mVideosContent, and its last_post becomes the start parameter of the next request, so each page
 * continues from the one before.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.VideosContent;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.adapters.HeadlineVideoListAdapter;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

public class HeadlineFragment extends BaseFragment implements AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	private Topic mTopic;
	private View mRootView;
	private BaseActivity mContext;
	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private HeadlineVideoListAdapter mAdapter;
	private VideosContent mVideosContent;
	/**
	 * REQUEST_FIRST shows and clears the loading status and reports empty or no-network results.
	 * REQUEST_MORE only ends the list's load-more state.
	 */
	private final static int REQUEST_FIRST = 0;
	private final static int REQUEST_MORE = 1;
	
	public static BaseFragment getInstance(Topic topic){
		HeadlineFragment headlineFragment = new HeadlineFragment();
		Bundle bundle = new  Bundle();
		bundle.putSerializable("topic", topic);
		headlineFragment.setArguments(bundle);
		return headlineFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments exist only when the fragment was created through getInstance. The topic
		// read here supplies the cid parameter.
		mTopic = (Topic) getArguments().getSerializable("topic");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.layer_headline, null);
			initView();
		}
		
		// A cached root view may still be attached to the container of an earlier view. A View can
		// have only one parent, so it is detached before being returned again.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}

	private void initView() {
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) mRootView.findViewById(R.id.sov_headline);
		// When an adapter already exists but holds no items, the no-network state is shown instead
		// of starting a new request.
		if (mAdapter != null && ToastUtils.isEmpty(mAdapter.getItems())) {
			mStatusView.setStatus(LoadStatusView.Status.NO_NET, null);
		}
		// Only the first creation of the adapter starts the first-page request.
		if (mAdapter == null) {
			mAdapter = new HeadlineVideoListAdapter(mContext, "pheadline");
			mAdapter.setListView(mListView);
			requestData(REQUEST_FIRST);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		mListView.setOnItemClickListener(this);
	}
	

	@Override
	public void onPageShown() {
	    Analytics.getInstance().onPageStart("pheadline");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pheadline");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// Header rows are subtracted to index the items. An out-of-range position or an item
			// that is not a Video throws, and the exception is only logged.
			int pos = position - mListView.getHeaderViewsCount();
			Video video = (Video) mAdapter.getItems().get(pos);
			PlayActivity.launch(mContext, video, pos, "pheadline", "");
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	@Override
	public void onRefreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onMore() {
		requestData(REQUEST_MORE);
	}

	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		requestData(REQUEST_FIRST);
	}
	
	/**
	 * 异步リクエストデータ
	 * @param loadType 加载类型
	 */
	private void  requestData(int loadType) {
		new RequestDataTask(loadType).execute();
	}
	
	/**
	 * 异步リクエストデータ
	 */
	private class RequestDataTask extends AsyncTask<Void, Void, String>{

		private int mLoadType;
		
		public RequestDataTask(int loadType) {
			this.mLoadType = loadType;
		}
		
		@Override
		protected void onPreExecute() {
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.LOADING, null);
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String url = getRequestUrl();
			// getSync blocks until the response arrives, which is why it runs in doInBackground
			// and not on the UI thread.
			return ServiceManager.getNetworkService().getSync(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.NONE, null);
			} else if (mLoadType == REQUEST_MORE) {
				mListView.loadMoreComplete();
			}
			
			// The parsed response replaces mVideosContent even when it is empty or cannot be
			// parsed. A null result makes the next request leave out start.
			mVideosContent = JsonUtils.fromJson(result, VideosContent.class);
			if (mVideosContent == null || ToastUtils.isEmpty(mVideosContent.datas)) {
				if (mLoadType == REQUEST_FIRST) {
					// On an empty first page, EMPTY is shown when the device is connected and
					// NO_NET otherwise.
					mStatusView.setStatus(NetworkUtils.isConnected(mContext) ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET, null);
				}
				mListView.setHideFooter();
				return;
			}
			// Items are appended to those already held, for first and later pages alike; the
			// footer is shown again so more can be requested.
			mAdapter.addAll(mVideosContent.datas);
			mAdapter.notifyDataSetChanged();
			mListView.setShowFooter();
		}
		
		private String  getRequestUrl(){
			ParamBuilder pb = new ParamBuilder();
			pb.append("cid", mTopic == null ? "" : mTopic.cid);
			// Each page holds 10 items, and start is added only once a response has been stored.
			pb.append("size", 10);
			if (mVideosContent != null) {
				pb.append("start", mVideosContent.last_post);
			}
			// The resolved base contains one %s, which is filled with the stored profile value
			// before the parameters are appended.
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.host("url_old_api", "http://vendor.example/v2.1/m/and/v/%s/headline.json"), PrefUtils.getProfile()));
		}
		
	}

}
