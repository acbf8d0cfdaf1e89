/*
 * Lists the user's kept videos from the local keep store and opens the player for a tapped video.
 * The root view is inflated once: on that first build the list and adapter are created, the data
 * is loaded and the listeners are registered. Later calls detach and return the cached view.
 * loadData reads every stored video on the calling thread, replaces the adapter items and shows
 * EMPTY when none are stored. Retry and empty-state taps reload the list, and onDestroy releases
 * the adapter's handler.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Video;
import unnamed.LogUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.adapters.KeepedListAdapter;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

public class KeepedVideosFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
		LoadStatusView.OnLoadErrorListener{
	private View mRootView;
	private BaseActivity mContext;
	private ListView mListView;
	private LoadStatusView mLoadStatusView;
	private KeepedListAdapter mAdapter;
	
	public static KeepedVideosFragment getInstance(){
		return  new KeepedVideosFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
	}
	
	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pkeeped");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pkeeped");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = View.inflate(mContext, R.layout.layer_play_list, null);
			// initView must run first, because loadData and registListener use the list, status
			// view and adapter it creates.
			initView();
			loadData();
			registListener();
		}
		// The cached root may still belong to an earlier container; it is detached because a View
		// can have only one parent.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView() {
		mListView = (ListView) mRootView.findViewById(R.id.play_list);
		mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mAdapter = new KeepedListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mAdapter.setListView(mListView);
	}
	
	private void registListener() {
		mListView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
	}
	
	private void showLoadStatus(int status) {
		mLoadStatusView.setStatus(status, null);
	}

	private void loadData() {
		showLoadStatus(LoadStatusView.Status.LOADING);
		mAdapter.setItems(DaoManager.getDao(KeepVideoDao.class).loadAll());
		mAdapter.notifyDataSetChanged();
		
		// With zero videos the EMPTY status is shown, and tapping it reaches onEmptyClick, which
		// reloads; otherwise the status view is cleared.
		showLoadStatus(mAdapter.getCount() == 0 ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NONE);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// Header rows are subtracted before indexing the items. A bad position throws, and the
			// exception is only logged, so the tap does nothing.
			int pos = position - mListView.getHeaderViewsCount();
			Video video = (Video) mAdapter.getItems().get(pos);
			PlayActivity.launch(mContext, video, pos, "pkeeped", "");
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
	
	@Override
	public void onDestroy() {
		// releaseHandler runs before the superclass teardown, on an adapter that initView created.
		mAdapter.releaseHandler();
		super.onDestroy();
	}

	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		loadData();
	}

	

	
}
