/*
 * Shows the user's kept playlists in a grid loaded from the local playlist store, and resumes or
 * opens a playlist when one is tapped. The root view is built once: on that first build the grid
 * and adapter are set up, the data is loaded and the listeners are registered. Later onCreateView
 * calls only detach and return the same view. loadData reads all playlists, in order, from the DAO
 * on the calling thread and replaces the adapter items. Retry, the empty-state tap, refreshData
 * and the delete action all reuse it. The adapter's popup menu reports its actions here, and its
 * stored click position picks the playlist.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.Keeper;
import com.belvilor.android.general_child.player.RelatePlaylistAdapter;
import com.belvilor.android.general_child.popwindow.PlaylistMenuPopupWindow;
import com.belvilor.android.general_child.ui.KeepedActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.PlayListActivity;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;

public class KeepedPlaylistFragment extends BaseFragment implements AdapterView.OnItemClickListener, 
		LoadStatusView.OnLoadErrorListener,PlaylistMenuPopupWindow.OnPlaylistMenuClickListener{
	
	private View mRootView;
	private KeepedActivity mContext;
	private GridView mGridView;
	private LoadStatusView mLoadStatusView;
	private RelatePlaylistAdapter mAdapter;

	public static KeepedPlaylistFragment getInstance(){
		return  new KeepedPlaylistFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must be a KeepedActivity, and its getRefer value is passed on when
		// playing or deleting.
		mContext = (KeepedActivity) activity;
	}
	
	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pkeepedpl");
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pkeepedpl");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = View.inflate(mContext, R.layout.layer_relate_playlist, null);
			// initView must come first, because loadData and registListener use the grid, status
			// view and adapter it creates.
			initView();
			loadData();
			registListener();
		}
		// A View can have only one parent, so the cached root is removed from any earlier
		// container before it is returned.
		ViewGroup parentView = (ViewGroup) mRootView.getParent();
		if (parentView != null) {
			parentView.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView() {
		mGridView = (GridView) mRootView.findViewById(R.id.gv_relate_playlist);
		mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mAdapter = new RelatePlaylistAdapter(mContext, "pkeepedpl");
		mGridView.setAdapter(mAdapter);
	}
	
	private void registListener() {
		mGridView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);
		mAdapter.getMenuPopupWindow().setOnBulkKeepClickListener(this);
	}
	
	private void showLoadStatus(int status) {
		mLoadStatusView.setStatus(status, null);
	}

	private void loadData() {
		showLoadStatus(LoadStatusView.Status.LOADING);
		mAdapter.setItems(DaoManager.getDao(PlaylistDao.class).loadAllPlaylistsOrdered());
		mAdapter.notifyDataSetChanged();
		showLoadStatus(mAdapter.getCount() == 0 ? LoadStatusView.Status.NONE : LoadStatusView.Status.NONE);
	}

	@Override
	public void refreshData() {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayList playlist = (PlayList) mAdapter.getItems().get(position);
		// The playlist's last-watched video id is looked up in the watch history. A hit resumes
		// that video at its stored msec position; otherwise the playlist screen opens.
		HisVideo video = DaoManager.getDao(HisVideoDao.class).load(playlist.lastVideoWid);
		if (video == null) {
			PlayListActivity.invoke(mContext, playlist, false, true);
		}else {
			PlayActivity.invoke(mContext, video, position, mContext.getRefer(), video.msec);
		}
	}

	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		loadData();
	}

	@Override
	public void onDeleteClick() {
		// getClickPos is the grid position of the item whose menu was opened. After the delete,
		// loadData reads the store again so the grid matches it.
		Keeper.deletePlaylist(mContext, 
				(PlayList) mAdapter.getItems().get(mAdapter.getMenuPopupWindow().getClickPos()), mContext.getRefer());
		loadData();
	}

	@Override
	public void onBulkKeepClick() {
		// Opens the same PlayListActivity as a tap on a playlist with no history, but with the two
		// flags reversed: true, false instead of false, true.
		PlayListActivity.invoke(mContext, 
				(PlayList) mAdapter.getItems().get(mAdapter.getMenuPopupWindow().getClickPos()), true, false);
	}

	@Override
	public void onPlaylistSave() {
		
	}

	
	
}
