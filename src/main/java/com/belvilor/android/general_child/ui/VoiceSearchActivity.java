/*
 * Shows results for a spoken search key passed in the searchKey extra, in a two-column grid with
 * side margins and item spacing, with the record button visible. onCreate fixes searchType at 4,
 * fills the bar and starts the first load; loadContent clears and reloads. VoiceSearchLoader pages
 * searchHomeUrl like the text result page and sends the same "search" and "sr" events. Both
 * failure callbacks share one handler, and a null response only resets the loading state. A
 * page-view event with searchType goes out on every resume.
 */
package com.belvilor.android.general_child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.SearchContent;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.decoration.SpaceItemDecoration;

import unnamed.ActionCallback;
import unnamed.Analytics;
import unnamed.ApiError;
import unnamed.AppBootstrap;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;

public class VoiceSearchActivity extends BaseSearchActivity implements LoadStatusView.OnLoadErrorListener{

	private WqRecyclerView recyclerView;
	private LoadStatusView statusView;
	private HomeRecAdapter adapter;
	private SearchContent content;
	private boolean loading = false;

	/**
	 * Takes a Context rather than an Activity; the key goes in the searchKey extra.
	 */
	public static void start(Context cxt, String refer, String searchKey){
		Intent intent = new Intent(cxt, VoiceSearchActivity.class);
		intent.putExtra("source_refer", refer);
		intent.putExtra("searchKey", searchKey);
		cxt.startActivity(intent);
	}

	@Override
	public String getPageRefer() {
		return "voice_result";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSearchBar(false);
		// Set before the first load, so the first "search" event reports pos:4; a pull-down
		// refresh later changes it to 5.
		searchType = 4;
		Intent intent = getIntent();
		if(intent != null){
			keyword =  intent.getStringExtra("searchKey");
		}
		fillKeyword(keyword);
		loadData(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, so returning to this page counts as another view, with the current
		// searchType.
		Analytics.getInstance().sendPageView(new String[]{
				"refer:" + getPageRefer(),
				"rseq:" + getRseq(), "spos:"+ searchType});
	}

	@Override
	public void loadContent(int loadType) {
		if(adapter != null) {
			adapter.clearItems();
			adapter.notifyAllChanged();
		}
		fillKeyword(keyword);
		loadData(loadType);
	}

	@Override
	public void initData() {
		View view = LayoutInflater.from(activity).inflate(R.layout.include_voice_search_result_page, null);
		contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		recordButton.setVisibility(View.VISIBLE);
		recyclerView = (WqRecyclerView) findViewById(R.id.list_view);
		statusView = (LoadStatusView) findViewById(R.id.load_status_view);

		// The existing layout params are changed in place, and the cast relies on the list sitting
		// in a RelativeLayout. Each side gets 10dp, with no top or bottom margin.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
		params.setMargins(AppBootstrap.dpToPx(activity, 10.0F), 0, AppBootstrap.dpToPx(activity, 10.0F), 0);
		recyclerView.setLayoutManager(new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false));
		// 20dp spacing between grid items. Unlike the other two search pages, auto load-more is
		// not switched on here.
		recyclerView.setSpaceItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(activity, 20.0F),false, null));
		adapter = new HomeRecAdapter(activity, getPageRefer());
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initOther() {
		statusView.setLoadErrorListener(this);
		// Activity.onStart is the lifecycle call, so the pull-down goes through this adapter.
		recyclerView.setOnPullDownListener(new ActionCallback() {
			public void onStart() { onRefresh(); }
			public void onFinish() { onLoadMore(); }
		});
	}

	@Override
	public void onRetry() {
		loadData(1);
	}

	@Override
	public void onEmptyClick() {
		loadData(1);
	}

	public void onRefresh() {
		if(!this.loading){
			searchType = 5;
			loadData(1);
		}
	}

	public void onLoadMore() {
		if(!this.loading){
			loadData(2);
		}
	}

	private void loadData(int loadType){
		new VoiceSearchLoader(loadType).start(SearchContent.class);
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

	class VoiceSearchLoader extends BaseApiTask{

		private int loadType;

		private VoiceSearchLoader(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			VoiceSearchActivity.this.loading = true;
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				setLoadStatus(0, getPageRefer());
			}
			//统计数据
			if(loadType == 1){
				Analytics.getInstance().sendEvent("search", new String[]{"kw:"+keyword,
						"rseq:"+getRseq(), "refer:"+getPageRefer(), "pos:"+searchType});
			}
		}

		@Override
		protected String generalUrl() {
			RequestParams params = new RequestParams();
			params.addParam("size", 20);
			params.addParam("q", keyword);
			if (loadType == 1) {
				params.addParam("start", 0);
			} else if (loadType == 2
					&& VoiceSearchActivity.this.content != null) {
				params.addParam("start", VoiceSearchActivity.this.content.last_pos);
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
			// Auth failures and other errors are handled the same way.
			onLoadFailed();
		}

		@Override
		protected void onError(int errorCode, ApiError error) {
			onLoadFailed();
		}

		protected void handleResult(SearchContent result) {
			VoiceSearchActivity.this.loading = false;
			recyclerView.stopRefreshing();
			VoiceSearchActivity.this.content = result;
			// A null response only clears loading and stops the spinner. The grid, status view and
			// load-more setting are left unchanged.
			if (VoiceSearchActivity.this.content != null) {
				adapter.setQuery(keyword);
				if (loadType == 1) {
					adapter.clearItems();
					adapter.notifyAllChanged();
					setLoadStatus(3, getPageRefer());

					Analytics.getInstance().sendEvent("sr", new String[]{
							"k:"+keyword, 
							"rseq:"+getRseq(), 
							"refer:"+getPageRefer(), 
							"r:"+(VoiceSearchActivity.this.content.sr!=null?VoiceSearchActivity.this.content.sr.size():0)});
				}

				if (!ToastUtils.isEmpty(VoiceSearchActivity.this.content.sr)) {
					int pos = adapter.getDataCount();
					adapter.addItems(VoiceSearchActivity.this.content.sr);
					adapter.notifyDataRangeInserted(pos,VoiceSearchActivity.this.content.sr.size());
				} else {
					if (loadType == 1 && adapter != null
							&& adapter.getDataCount() == 0) {
						// Status 1 only when a first-page load leaves the grid empty; otherwise
						// status 3 keeps what is shown.
						setLoadStatus(1, getPageRefer());
					} else {
						setLoadStatus(3, getPageRefer());
					}
				}
				updateLoadMoreState();
			}
		}

		private void onLoadFailed() {
			VoiceSearchActivity.this.loading = false;
			recyclerView.stopRefreshing();
			// Only a failed first load on an empty grid changes the status: 4 with a network, else
			// 2. The grid is not cleared and content keeps the earlier response, so a later
			// load-more still sends its last_pos.
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				setLoadStatus(
						NetworkUtils.isNetworkAvailable(activity) ? 4
								: 2, getPageRefer());
			}
		}

		private void updateLoadMoreState() {
			// -1 disables load-more; any other value enables it again.
			if(VoiceSearchActivity.this.content != null){
				// A last_pos of -1 turns load-more off, and any other value turns it on. A null
				// response changes nothing.
				recyclerView.setNoLoadMore(VoiceSearchActivity.this.content.last_pos == -1);
			}
		}
	}
}
