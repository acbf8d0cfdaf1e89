/*
 * Shows search results for one keyword in a two-column grid, paged from searchHomeUrl with q set
 * to the keyword. onCreate reads the keyword and searchType from the intent, fills the search bar
 * and starts the first load; loadContent clears the grid and reloads for a search submitted from
 * this page. SearchResultLoader sends a "search" analytics event when each first-page load starts
 * and an "sr" event with the result count when it succeeds. As on the search home page, loading
 * keeps requests from overlapping, and content's last_pos drives load-more.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.SearchContent;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.ToastUtils;

public class SearchResultActivity extends BaseSearchActivity {

	private WqRecyclerView recyclerView;
	private LoadStatusView statusView;
	private HomeRecAdapter adapter;
	private SearchContent content;
	/**
	 * 是否正在加载数据
	 */
	private boolean loading = false;

	/**
	 * Both the retry button and the empty-state tap reload the first page.
	 */
	private LoadStatusView.OnLoadErrorListener retryListener = new LoadStatusView.OnLoadErrorListener() {
		@Override
		public void onRetry() {
			loadData(1);
		}

		@Override
		public void onEmptyClick() {
			loadData(1);
		}
	};
	
	/**
	 * These extras are read back in checkIntent; a missing sourceType reads as 0.
	 */
	public static void start(Activity cxt, String refer, String keyword, int type){
		Intent intent = new Intent(cxt, SearchResultActivity.class);
		intent.putExtra("source_refer", refer);
		intent.putExtra("keyword", keyword);
		intent.putExtra("sourceType", type);
		cxt.startActivity(intent);
	}

	@Override
	public String getPageRefer() {
		return "psresult_all";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkIntent();
	}
	
	private void checkIntent() {
		Intent intent = getIntent();
		// With no intent, nothing is filled in and no load starts.
		if (intent != null) {
			keyword = intent.getStringExtra("keyword");
			searchType = intent.getIntExtra("sourceType", 0);
			fillKeyword(keyword);
			loadData(1);
		}
	}
	
	@Override
	public void initData() {
		View view = LayoutInflater.from(activity).inflate(R.layout.view_search_result_page, null);
		contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		recyclerView = (WqRecyclerView) findViewById(R.id.rrv_search_result);
		statusView = (LoadStatusView) findViewById(R.id.result_status_view);

		recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
		adapter = new HomeRecAdapter(activity, getPageRefer());
		recyclerView.setAdapter(adapter);
		recyclerView.setAutoLoadMore();
	}

	@Override
	public void initOther() {
		statusView.setLoadErrorListener(retryListener);
		// Activity.onStart is the lifecycle call, so the pull-down goes through this adapter.
		recyclerView.setOnPullDownListener(new ActionCallback() {
			public void onStart() { onRefresh(); }
			public void onFinish() { onLoadMore(); }
		});
	}

	@Override
	public void loadContent(int loadType) {
		// Clearing first means onPreExecute sees an empty list and shows status 0, and results for
		// the old keyword are not left under the new one.
		if (adapter != null) {
			adapter.clearItems();
			adapter.notifyAllChanged();
		}
		fillKeyword(keyword);
		loadData(loadType);
	}

	public void setLoadStatus(int status, String refer) {
		statusView.setStatus(status, refer);
		recyclerView.stopRefreshing();
		if (status == 3) {
			recyclerView.setNoRefresh(false);
		} else {
			recyclerView.setNoRefresh(true);
		}
	}

	private void loadData(int loadType) {
		new SearchResultLoader(loadType).start(SearchContent.class);
	}

	public void onRefresh() {
		if (!this.loading) {
			// A pull-down refresh reports searchType 5, so the next "search" event carries pos:5
			// instead of the value from the intent.
			searchType = 5;
			loadData(1);
		}
	}

	public void onLoadMore() {
		if (!this.loading) {
			loadData(2);
		}
	}

	class SearchResultLoader extends BaseApiTask {
		private int loadType;

		private SearchResultLoader(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			SearchResultActivity.this.loading = true;
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				setLoadStatus(0, getPageRefer());
			}
			// 统计数据
			if (loadType == 1) {
				Analytics.getInstance()
						.sendEvent(
								"search",
								new String[]{"kw:" + keyword,
								"rseq:" + getRseq(),
								"refer:" + getPageRefer(),
								"pos:" + searchType});
			}
		}

		@Override
		protected String generalUrl() {
			RequestParams params = new RequestParams();
			params.addParam("size", 20);
			params.addParam("q", keyword);
			// A first page always sends start 0. Load-more sends the stored last_pos, and sends no
			// start when there is no stored response.
			if (loadType == 1) {
				params.addParam("start", 0);
			} else if (loadType == 2
					&& SearchResultActivity.this.content != null) {
				params.addParam("start", SearchResultActivity.this.content.last_pos);
			}
			return AppUrls.getInstance().buildRequestUrl(params.getParams(),
					AppUrls.getInstance().searchHomeUrl);
		}

		@Override
		protected void onSuccess(Object t) {
			handleResult((SearchContent) t);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			SearchResultActivity.this.loading = false;
			recyclerView.stopRefreshing();
			// Failure changes the screen only for a first-page load on an empty grid: status 4
			// with a network, 2 without. The stored response is kept.
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				adapter.clearItems();
				adapter.notifyAllChanged();
				setLoadStatus(
						NetworkUtils.isNetworkAvailable(activity) ? 4
								: 2, getPageRefer());
			}
		}

		@Override
		protected void onError(int errorCode, ApiError error) {
			SearchResultActivity.this.loading = false;
			recyclerView.stopRefreshing();
			// An error drops the last response only when the list is empty; onAuthFailure keeps it.
			if (adapter == null || adapter.getDataCount() == 0) {
				SearchResultActivity.this.content = null;
			}
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				adapter.clearItems();
				adapter.notifyAllChanged();
				setLoadStatus(
						NetworkUtils.isNetworkAvailable(activity) ? 4
								: 2, getPageRefer());
			}
		}

		protected void handleResult(SearchContent result) {
			SearchResultActivity.this.loading = false;
			recyclerView.stopRefreshing();
			SearchResultActivity.this.content = result;
			// The query is set before items are added, even when the result is empty.
			adapter.setQuery(keyword);
			if (loadType == 1) {
				adapter.clearItems();
				adapter.notifyAllChanged();
				setLoadStatus(3, getPageRefer());

				// The "sr" event counts the results on the first page only, e.g. 20 results give
				// "r:20", and a null list gives "r:0".
				if (SearchResultActivity.this.content != null) {
					Analytics.getInstance().sendEvent(
							"sr",
							new String[]{"k:" + keyword,
							"rseq:" + getRseq(),
							"refer:" + getPageRefer(),
							"r:"
									+ (SearchResultActivity.this.content.sr != null ? SearchResultActivity.this.content.sr
											.size() : 0)});
				}
			}

			if (SearchResultActivity.this.content != null && !ToastUtils.isEmpty(SearchResultActivity.this.content.sr)) {
				// Appends after the current rows and notifies only the inserted range.
				int pos = adapter.getDataCount();
				adapter.addItems(SearchResultActivity.this.content.sr);
				adapter.notifyDataRangeInserted(pos,SearchResultActivity.this.content.sr.size());
			} else {
				// An empty page gives status 1 only if a first-page load leaves the grid empty;
				// otherwise status 3 keeps the current results.
				if (loadType == 1 && adapter != null
						&& adapter.getDataCount() == 0) {
					setLoadStatus(1, getPageRefer());
				} else {
					setLoadStatus(3, getPageRefer());
				}
			}
			updateLoadMoreState();
		}

		/**
		 * A null response leaves the load-more setting as it was.
		 */
		private void updateLoadMoreState() {
			// -1 disables load-more; any other position re-enables it.
			if(SearchResultActivity.this.content != null && SearchResultActivity.this.content.last_pos == -1){
				recyclerView.setNoLoadMore(true);
			} else if (SearchResultActivity.this.content != null) {
				recyclerView.setNoLoadMore(false);
			}
		}
	}
}
