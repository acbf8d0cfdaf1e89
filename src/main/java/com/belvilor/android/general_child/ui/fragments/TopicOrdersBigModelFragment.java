/*
 * Shows a paged list of ranked videos for one topic inside TopicVideosActivity. The topic comes
 * from the arguments set by getInstance. Each page is fetched by an AsyncTask that builds the URL
 * from the topic's cid and, once a response exists, its last_post. Pages are appended to the
 * adapter, and any recommended topics are inserted as the second row of a page. Pull-up asks for
 * the next page, and page visibility starts or stops the list's playback.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.VideosContent;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题排行视频-分页列表
 *
 */
public class TopicOrdersBigModelFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * A first load drives the status view; a more load only ends the footer's loading state.
	 */
	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_MORE = 1;

	private TopicVideosActivity mContext;

	private LoadStatusView mStatusView;

	public AutoPlayListView mListView;

	/**
	 * Holds the latest parsed response and is overwritten on each page. Its last_post is the next
	 * start, so when a response does not parse it becomes null and the next request goes without
	 * start.
	 */
	public VideosContent mVideosContent;

	private TopicVideoListBigModelAdapter mAdapter;

	private Topic mTopic;

	public static TopicOrdersBigModelFragment getInstance(Topic topic) {
		TopicOrdersBigModelFragment fragment = new TopicOrdersBigModelFragment();
		Bundle args = new Bundle();
		args.putSerializable("topic", topic);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (TopicVideosActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read from the arguments, so the fragment must be created through getInstance.
		mTopic = (Topic) getArguments().getSerializable("topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layer_topic_recom_big_model, null);
		mListView = (AutoPlayListView) view.findViewById(R.id.apl_list);
		mStatusView = (LoadStatusView) view.findViewById(R.id.v_status);

		// The adapter outlives view recreation, so the first request runs once and a new list view
		// is given the existing rows.
		if (mAdapter == null) {
			mAdapter = new TopicVideoListBigModelAdapter(mContext, "pto", mTopic);
			mAdapter.setListView(mListView);
			requestData(REQUEST_FIRST);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		return view;
	}

	/**
	 * Pull-down does nothing; only onMore and onRetry load data.
	 */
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

	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pto");
		
		if (mListView != null) {
			mListView.playCurrentVideo();
		}
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pto");
		
		if (mListView != null) {
			mListView.stopPlayVideo();
		}
	}

	@Override
	public void destroy() {
		mListView.stopPlayVideo();
	}

	@Override
	public void onRefreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void requestData(int requestType) {
		new RequestDataTask(requestType).execute();
	}

	private class RequestDataTask extends AsyncTask<Void, Void, String> {

		private int mRequestType;

		public RequestDataTask(int requestType) {
			mRequestType = requestType;
		}

		/**
		 * Copies into a List<Object> so the recommended-topics list can be inserted among the
		 * videos. It returns null for empty input, but the caller only calls it after checking the
		 * data is non-empty.
		 */
		private List<Object> toObjectList(List list) {
			List<Object> objectList = null;
			if (ToastUtils.isEmpty(list)) {
				return objectList;
			}
			objectList = new ArrayList<Object>();
			for (Object object : list) {
				objectList.add(object);
			}
			return objectList;
		}

		private String getRequestUrl() {
			ParamBuilder builder = new ParamBuilder();
			// cid is empty when no topic was given; pages hold 5 items, and the host may be
			// replaced through the "url_old_api" key.
			builder.append("cid", mTopic == null ? "" : mTopic.cid);
			builder.append("size", 5);

			if (mVideosContent != null) {
				builder.append("start", mVideosContent.last_post);
			}

			return WaquAPI.parseGetUrl(builder.getParamList(), String.format(WaquAPI.host("url_old_api", "http://video-api.example/v2.1/m/and/%s/rankings.json"), PrefUtils.getProfile()));
		}

		@Override
		protected void onPreExecute() {
			if (mRequestType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.LOADING, null);
			}
		}

		/**
		 * Runs off the main thread, so the blocking getSync call is allowed here.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String url = getRequestUrl();
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String result) {
			if (mRequestType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.NONE, null);
			} else if (mRequestType == REQUEST_MORE) {
				mListView.loadMoreComplete();
			}

			mVideosContent = JsonUtils.fromJson(result, VideosContent.class);

			if (mVideosContent != null && !ToastUtils.isEmpty(mVideosContent.datas)) {

				List<Object> objectList = toObjectList(mVideosContent.datas);
				if (!ToastUtils.isEmpty(mVideosContent.getRecomTopics())) {
					// Inserted after the first video of the page, so a page V1..V5 becomes V1,
					// topics, V2..V5. This needs at least one video, which the check above
					// ensures.
					objectList.add(1, mVideosContent.getRecomTopics());
				}

				mAdapter.addAll(objectList);
				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();

				// Only for the first page while the rank tab is selected, message 1 is posted to
				// the activity's handler 100 ms later.
				if (mRequestType == REQUEST_FIRST && mContext.getSelectTab() == TopicVideosActivity.TAB_RANK)
					mContext.mHandler.sendEmptyMessageDelayed(1, 100);
			} else {
				// An empty or failed later page only hides the footer and keeps the rows already
				// shown.
				if (mRequestType == REQUEST_FIRST) {
					mStatusView.setStatus(NetworkUtils.isConnected(mContext) ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET, null);
				}
				mListView.setHideFooter();
			}
		}
	}

}
