/*
 * Runs the search home page: a block of recent search keywords shown as tappable chips, and a
 * vertical list of recommended cards paged from childsLikeVideosUrl. A submitted search does not
 * load anything here; loadContent hands the keyword and searchType to SearchResultActivity.
 * Recommendations load through RecommendLoader, with loadType 1 replacing the list and 2 appending
 * to it. The loading flag keeps a pull-down or a load-more from starting while another request
 * runs. content keeps the last response, whose last_pos is the start offset for the next
 * load-more.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.flowlayout.FlowLayout;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import java.util.List;

import unnamed.ActionCallback;
import unnamed.ApiError;
import unnamed.AppUrls;
import unnamed.BaseApiTask;
import unnamed.DaoManager;
import unnamed.NetworkUtils;
import unnamed.RequestParams;
import unnamed.ToastUtils;

public class SearchActivity extends BaseSearchActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	private ImageView clearHistoryButton;
	private FlowLayout historyLayout;
	private WqRecyclerView recommendList;
	private LoadStatusView statusView;
	private HomeRecAdapter adapter;
	/**
	 * Last recommendation response; generalUrl reads its last_pos for paging, and
	 * updateLoadMoreState reads it to turn load-more on or off. It stays null until the first
	 * success and is reset to null by onError when the list is empty.
	 */
	private CardContent content;

	/**
	 * 是否正在加载数据
	 */
	private boolean loading = false;

	/**
	 * The refer value goes in the source_refer extra; the search keyword is not passed here.
	 */
	public static void start(Activity cxt, String refer){
		Intent intent = new Intent(cxt, SearchActivity.class);
		intent.putExtra("source_refer", refer);
		cxt.startActivity(intent);
	}

	@Override
	public String getPageRefer() {
		return "psearch_v";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recommendations load once per creation, but history is rebuilt on every resume.
		showHotKeyHint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume makes keywords searched while SearchResultActivity was on top
		// appear on return.
		clearAndFocus();
	}

	@Override
	public void initData() {
		View view = LayoutInflater.from(activity).inflate(R.layout.view_search_page, null);
		contentLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		clearHistoryButton = (ImageView) findViewById(R.id.iv_delete_history);
		historyLayout = (FlowLayout) findViewById(R.id.flayout_search_history);
		recommendList = (WqRecyclerView) findViewById(R.id.lv_recommend_video);
		statusView = (LoadStatusView) findViewById(R.id.recom_status_view);

		// Keeps the history block to at most 4 rows of chips, however many keywords come back.
		historyLayout.setMaxLines(4);

		recommendList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		adapter = new HomeRecAdapter(activity, getPageRefer());
		recommendList.setAdapter(adapter);
		recommendList.setAutoLoadMore();
	}

	@Override
	public void initOther() {
		clearHistoryButton.setOnClickListener(this);
		statusView.setLoadErrorListener(this);
		// Activity.onStart is the lifecycle call, so the pull-down goes through this adapter.
		recommendList.setOnPullDownListener(new ActionCallback() {
			public void onStart() { onRefresh(); }
			public void onFinish() { onLoadMore(); }
		});
	}

	@Override
	public void loadContent(int loadType) {
		// loadType is ignored: every submit opens the result page, then empties the search box so
		// the text is gone on return.
		SearchResultActivity.start(activity, getPageRefer(), keyword, searchType);
		clearSearchText();
	}
	
	private void showHotKeyHint() {
		loadData(1);
	}
	
	@Override
	protected void onSearchHistoryChanged() {
		clearAndFocus();
	}

	private void clearAndFocus() {
		// Chips are rebuilt from scratch on each call; removeAllViews before adding stops repeated
		// calls from duplicating them. With no history the layout is only hidden, and its old
		// chips stay until the next non-empty rebuild.
		List<SearchHistory> historys = DaoManager.getDao(
				SearchHistoryDao.class).getRecent(8);
		
		if (ToastUtils.isEmpty(historys)) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			historyLayout.removeAllViews();
			for (int i = 0; i < historys.size(); i++) {
				historyLayout.addView(createHistoryView(historys.get(i).keyword, 1));
			}
		}
	}
@Override
public void onClick(View v) {
	super.onClick(v);
	// Deleting everything and rebuilding leaves no history, so the block is hidden.
	if(v == clearHistoryButton) {
		DaoManager.getDao(SearchHistoryDao.class).deleteAll();
		clearAndFocus();
	}
}
	
	/**
	 * 构造历史记录view
	 */
	private View createHistoryView(final String keyword, final int type) {
		TextView view = (TextView) LayoutInflater.from(this).inflate(R.layout.include_search_keyword, null);
		//历史词 只显示前3位 和 后四位来节省空间
		if (keyword.length() > 7) {
			view.setText(keyword.substring(0, 3) + "..." + keyword.substring(keyword.length() - 4, keyword.length()));
		} else {
			view.setText(keyword);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click searches with the full keyword, not the shortened label, with type 1.
				doSearch(keyword, type, 1);
			}
		});
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = getResources().getDimensionPixelSize(R.dimen.padding5);
		params.setMargins(margin, margin, margin, margin);
		view.setLayoutParams(params);
		return view;
	}

	private void loadData(int type){
		// Each call starts a new task that parses the response as CardContent; the loading guard
		// in onRefresh and onLoadMore is what stops overlap.
		new RecommendLoader(type).start(CardContent.class);
	}

	public void setLoadStatus(int status, String refer) {
		statusView.setStatus(status, refer);
		recommendList.stopRefreshing();
		// Only status 3 turns pull-down refresh back on; every other status turns it off. Any
		// running refresh spinner is stopped either way.
		if (status == 3) {
			recommendList.setNoRefresh(false);
		} else {
			recommendList.setNoRefresh(true);
		}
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
			loadData(1);
		}
	}

	public void onLoadMore() {
		if(!this.loading){
			loadData(2);
		}
	}

	/**
	 * One task per request. loadType 1 loads a first page that replaces the list; 2 fetches the
	 * next page and appends it.
	 */
	class RecommendLoader extends BaseApiTask {
		private int loadType;

		private RecommendLoader(int loadType) {
			this.loadType = loadType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loading is set here and cleared again in handleResult, onAuthFailure and onError, so
			// each outcome frees the guard.
			SearchActivity.this.loading = true;
			// Status 0 is shown only for a first-page load over an empty list, so a refresh over
			// existing cards keeps them visible.
			if (loadType == 1 && adapter != null
					&& adapter.getDataCount() == 0) {
				setLoadStatus(0, getPageRefer());
			}
		}

		@Override
		protected String generalUrl() {
			RequestParams params = new RequestParams();
			params.addParam("size", 20);
			// Every request asks for 20 cards. start is sent only for load-more after a stored
			// response; otherwise no start is sent at all.
			if (SearchActivity.this.content != null && loadType == 2) {
				params.addParam("start", SearchActivity.this.content.last_pos);
			}
			return AppUrls.getInstance().buildRequestUrl(params.getParams(),
					AppUrls.getInstance().childsLikeVideosUrl);
		}

		@Override
		protected void onSuccess(Object t) {
			handleResult((CardContent) t);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			SearchActivity.this.loading = false;
			SearchActivity.this.recommendList.stopRefreshing();

			// The list is cleared and status is set only when a first-page load fails on an empty
			// list: 4 if the network is available, else 2. A failed load-more or refresh keeps the
			// cards already shown.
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
			SearchActivity.this.loading = false;
			SearchActivity.this.recommendList.stopRefreshing();
			// Unlike onAuthFailure, an error drops the last response when the list is empty, so a
			// later load-more has no last_pos and sends no start.
			if (adapter == null || adapter.getDataCount() == 0) {
				SearchActivity.this.content = null;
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

		protected void handleResult(CardContent result) {
			SearchActivity.this.loading = false;
			SearchActivity.this.recommendList.stopRefreshing();
			// The stored response is replaced even by null, which later skips both paging
			// branches.
			SearchActivity.this.content = result;

			// On a first page, old cards are cleared before the new ones are added, so a refresh
			// replaces rather than extends the list.
			if (loadType == 1) {
				adapter.clearItems();
				adapter.notifyAllChanged();
				setLoadStatus(3, getPageRefer());
			}

			if (SearchActivity.this.content != null && !ToastUtils.isEmpty(SearchActivity.this.content.cards)) {
				// pos is the count before adding, so the insert notice covers only new rows: 20
				// cards plus 20 new gives the range starting at 20 with 20 rows.
				int pos = adapter.getDataCount();
				adapter.addItems(SearchActivity.this.content.cards);
				adapter.notifyDataRangeInserted(pos,SearchActivity.this.content.cards.size());
			} else {
				// An empty response gives status 1 only when a first-page load leaves the list
				// empty; otherwise the existing cards stay, with status 3.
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
		 * With a null response, the previous load-more setting is left as it was.
		 */
		private void updateLoadMoreState() {
			// A last_pos of -1 turns load-more off; any other position turns it back on.
			if (SearchActivity.this.content != null && SearchActivity.this.content.last_pos == -1) {
				recommendList.setNoLoadMore(true);
			} else if (SearchActivity.this.content != null) {
				recommendList.setNoLoadMore(false);
			}
		}
	}
}
