/*
 * Lists the videos available locally: completed offline downloads first, followed by the
 * ZeromVideoDao videos that removeRepeatVideos returns when given that list. setListData rebuilds
 * the whole list on creation and on each onRefreshData, recording how many rows belong to each
 * group, and getOfflineViewOffset uses the offline count to scroll past those rows. Playback and
 * analytics follow page show and hide, and the first scroll starts all queued downloads.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import unnamed.DaoManager;
import unnamed.DownloadManager;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.LocalVideoUtils;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.adapters.LocalVideoListAdapter;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频
 *
 */
public class LocalFragment extends BaseFragment{
	
	/**
	 * Cast in onAttach, so the host must be a BaseActivity.
	 */
	private BaseActivity mContext;
	private View mRootView;

	private ViewGroup mEmptyTip;
	
	public static BaseFragment getInstance(){
		return new LocalFragment();
	}
	
	public AutoPlayListView mListView;
	private LocalVideoListAdapter mAdapter;
	/**
	 * Stays true until the first scroll event.
	 */
	private boolean noneScaned = true;
	/**
	 * Row counts from the last setListData: rows 0 to mOfflineCount-1 are offline downloads, and
	 * the next mZeromCount rows are the other local videos.
	 */
	private int mZeromCount;
	private int mOfflineCount;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (BaseActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once per instance; a cached root is detached from any earlier parent because a
		// view can have only one parent.
		if(mRootView == null) {
			mRootView = View.inflate(mContext, R.layout.layer_local_videos, null);
			initView();
		}
		ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
		if(viewGroup != null) {
			viewGroup.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView() {
		
		mEmptyTip = (ViewGroup) mRootView.findViewById(R.id.v_empty_tip);
		
		mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
		
		mAdapter = new LocalVideoListAdapter(mContext,"pzerom");
		mAdapter.setListView(mListView);
		mListView.setAdapter(mAdapter);
		
		setListData();
		
		mListView.setOnScrollChanged(new ScrollOverListView.OnScrollChangedListener() {
			
			@Override
			public void onChanged() {
				// The first scroll starts the download queue once per fragment instance.
				if (noneScaned) {
					DownloadManager.getInstance().startAll();
					noneScaned = false;
				}
			}
		});
	}
	
	@Override
	public void onRefreshData(){
		setListData();
	}
	
	@Override
	public void onPageShown() {
		Analytics.getInstance().onPageStart("pzerom");
		// Skips the restart when the player is already showing.
		if(mListView != null && !mListView.isPlayerShow()){
			mListView.playCurrentVideo();
		}
	}

	@Override
	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pzerom");
		if(mListView != null){
			mListView.stopPlayVideo();
		}
	}
	
	public void refreshAdapter(){
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 离线视频
	 */
	public void smoothScrollToZeroms() {
		// Scrolls, over 300 ms, by the pixel height of the offline rows from the first visible row
		// onward.
		mListView.smoothScrollBy(getOfflineViewOffset(), 300);
	}

	/**
	 * 计算滑动的位移
	 */
	public int getOfflineViewOffset() {
		int result = 0;
		// Builds a fresh view for each offline row from the first visible row onward, measures it
		// with an unspecified spec (0), and adds 20 per row. For example, first visible 1 with
		// mOfflineCount 3 and row heights 100 and 120 gives 260. Once the first visible row is
		// past the offline rows, the result is 0.
		int start = mListView.getFirstVisiblePosition();
		if (start < mOfflineCount) {
			for (int i = start; i < mOfflineCount; i++) {
				View child = mAdapter.getView(i, null, mListView);
				child.measure(0, 0);
				result += (child.getMeasuredHeight() + 20);
			}
		}
		return result;
	}
	
	private void setListData(){
		List<Video> localVideos = new ArrayList<Video>();
		localVideos.addAll(OfflineVideoDao.getInstance().getDownloadVideos());
		// Counted before the merge so that the boundary between the two groups is known.
		mOfflineCount = localVideos.size();
		localVideos.addAll(LocalVideoUtils.removeRepeatVideos(localVideos, DaoManager.getDao(ZeromVideoDao.class).loadAll()));
		mZeromCount = localVideos.size() - mOfflineCount;
		
		// mEmptyTip and mAdapter can still be null if onRefreshData runs before the view is created.
		if(mEmptyTip != null)
			mEmptyTip.setVisibility(ToastUtils.isEmpty(localVideos)?View.VISIBLE:View.GONE);
		if(null != mAdapter){
			mAdapter.setItems(localVideos);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void destroy() {
		if (mListView != null) {
			mListView.stopPlayVideo();
		}
	}
}
