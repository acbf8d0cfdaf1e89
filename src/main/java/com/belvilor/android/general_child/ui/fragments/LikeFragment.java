/*
 * Shows a paged feed of recommended videos in an auto-playing list. Each load runs a LoadDataTask
 * that builds a GET request from the last paging cursor and the previously scanned ids, fetches it
 * off the main thread, and in onPostExecute appends videos, recommended topics and ads to the
 * adapter. A first load also arms a delayed handler message that offers offline videos in a
 * dialog, unless a response with videos cancels it first. Page show and hide events start and stop
 * playback and analytics, and the choose panel gives way to the floating window once videos
 * arrive.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.GuideTipHelper;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.VideosContent;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.TopicsActivity;
import com.belvilor.android.general_child.ui.adapters.LikeVideoListAdapter;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐视频
 *
 */
public class LikeFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener{
	
	/**
	 * Cast in onAttach, so the host activity must be a MainActivity; its selected tab and floating
	 * window are read throughout.
	 */
	private MainActivity mContext;
	private View mRootView;
	private RelativeLayout mChooseRl;

	public static LikeFragment getInstance(){
		return new LikeFragment();
	}
	
	public AutoPlayListView mListView;
	private LikeVideoListAdapter mAdapter;
	public VideosContent mVideoContent;
	private LoadStatusView mStatusView;

	/**
	 * These serve both as task types and as handler message codes: REQUEST_FIRST is a first or
	 * retried load, and REQUEST_PV fetches the next page.
	 */
	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_PV = 1;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view and its list are built once per fragment instance and reused afterwards,
		// so the first request made in initView also runs only once.
		if(mRootView == null) {
			mRootView = inflater.inflate(R.layout.layer_like, null);
			initView();
		}
		// A view can have only one parent, so a cached root still attached to an earlier container
		// is detached before it is returned.
		ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
		if(viewGroup != null) {
			viewGroup.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initView() {
		
		Button mChooseBtn = (Button) mRootView.findViewById(R.id.btn_go_like);
		mChooseRl = (RelativeLayout) mRootView.findViewById(R.id.rl_choose);
		
		mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

		// The adapter gets the same "phome" tag that is used for page analytics.
		mAdapter = new LikeVideoListAdapter(mContext,"phome");
		mAdapter.setAbsView(mListView);
		mListView.setAdapter(mAdapter);
		
		// Loading starts here, before the listeners are attached; the task delivers its result
		// later on the main thread.
		requestLoadData(REQUEST_FIRST);
		mChooseRl.setOnClickListener(this);
		mChooseBtn.setOnClickListener(this);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
	}
	
	/**
	 * When videos are shown, the choose panel is hidden and mChooseRl is set to null for good, so
	 * the panel cannot reappear. onPageShown reads null as "videos have been shown".
	 */
	private void initView(boolean showVid){
		mContext.mFloatingWin.setVisibility(showVid?View.VISIBLE:View.GONE);
		
		if(mChooseRl != null){
			mChooseRl.setVisibility(showVid?View.GONE:View.VISIBLE);
		}
		mChooseRl = showVid?null:mChooseRl;
	}
	
	@Override
	public void refreshData(){
		if(mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onPageShown() {
		// mListView stays null until onCreateView has run, so page events that arrive earlier only
		// record analytics.
		if(mListView != null){
			mListView.playCurrentVideo();
		}
		Analytics.getInstance().onPageStart("phome");

		// The floating window is handled here only for the first tab, and it shows only after
		// videos have replaced the choose panel.
		if (mContext != null && mContext.getSelectTab() == 0) {
			mContext.mFloatingWin.setVisibility(mChooseRl == null?View.VISIBLE:View.GONE);
		}
	}

	@Override
	public void onPageHidden() {
		if(mListView != null){
			mListView.stopPlayVideo();
		}
		Analytics.getInstance().onPageEnd("phome");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the choose panel retries a first load, while the button opens topic selection.
		case R.id.rl_choose:
			requestLoadData(REQUEST_FIRST);
			break;
		case R.id.btn_go_like:
			TopicsActivity.invoke(mContext);
			break;
		}
	}

	@Override
	public void onMore() {
		// Paging starts only after an earlier load has put items into the adapter.
		if (null != mAdapter && mAdapter.getCount() > 0) {
			requestLoadData(REQUEST_PV);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		requestLoadData(REQUEST_FIRST);
	}
	
	/**
	 * REQUEST_FIRST fires the offline prompt if a successful first load has not removed it in
	 * time, and REQUEST_PV restarts playback after a first load.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FIRST:
				loadDataErrorTip();
				break;
			case REQUEST_PV:
				mListView.playCurrentVideo();
				break;
			}
		}
	};
	
	private AlertDialog mTimeoutDialog;
	/**
	 * Offers a switch to tab 2 when the first load is slow or fails. Nothing is shown if the
	 * activity is gone, if tab 2 is already selected, or if ZeromVideoDao has no downloaded videos
	 * to offer.
	 */
	private void loadDataErrorTip(){
		
		if(mContext == null || mContext.isFinishing())
			return;
		
		if(mContext.getSelectTab() == 2){
			return;
		}
		
		if(DaoManager.getDao(ZeromVideoDao.class).getDownloadedList(true).size() == 0){
			return;
		}
		
		// The dialog is built once and then reused, so the label on the negative button reflects
		// connectivity at the moment the dialog was first built.
		if(mTimeoutDialog != null){
			if(!mTimeoutDialog.isShowing()){
				mTimeoutDialog.show();
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("目前网络不畅，是否观看离线视频");
			builder.setPositiveButton(mContext.getString(R.string.action_confirm), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mContext.setSelectTab(2);
					Analytics.getInstance().event("hsz");
				}
			});
			builder.setNegativeButton(NetworkUtils.isConnected(mContext)?"继续等待":"重新加载", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Re-requests only when offline; when connected, the pending request is left
					// to finish. The event records connectivity as w:1 or w:0.
					if(!NetworkUtils.isConnected(mContext)){
						requestLoadData(REQUEST_FIRST);
					}
					Analytics.getInstance().event("hwl", "w:"+(NetworkUtils.isConnected(mContext)?"1":"0"));
				}
			});
			// If show is skipped here, mTimeoutDialog stays null and the next call builds a new
			// dialog.
			if(!mContext.isFinishing())
				mTimeoutDialog = builder.show();
		}
	}
	
	@Override
	public void destroy(){
		if(mListView != null){
			mListView.stopPlayVideo();
		}
	}
	
	public void requestData() {
		// Without liked topics, a toast asks the user to choose some; with liked topics, a first
		// load runs only if nothing is listed yet.
		if (ToastUtils.isEmpty(DaoManager.getDao(TopicDao.class).getLikedTopics())) {
			ToastUtils.showToast(mContext, R.string.action_choose_topic, Toast.LENGTH_SHORT);
		} else  {
			if (null == mAdapter || mAdapter.getCount() == 0) {
				requestLoadData(REQUEST_FIRST);
			}
		}
	}
	
	private void requestLoadData(int type){
		// Each call starts a separate task, and results are appended in the order the tasks
		// finish.
		new LoadDataTask(type).execute();
	}
	
	private final class LoadDataTask extends AsyncTask<String, Void, String> {

		private int mLoadType = REQUEST_PV;

		public LoadDataTask(int type) {
			mLoadType = type;
		}
		
		/**
		 * Copies into a mutable List<Object> so that topic groups can be inserted. It returns null
		 * for an empty list, so callers must check for emptiness first.
		 */
		private List<Object> toObjectList(List list){
			if(ToastUtils.isEmpty(list))
				return null;
			
			List<Object> objects = new ArrayList<Object>();
			for(Object object : list){
				objects.add(object);
			}
			return objects;
		}
		
		private String geRequestUrl() {

			ParamBuilder builder = new ParamBuilder();
			// Page size is 5. The start parameter carries last_post from the latest parsed
			// response so the request continues after it; before any response it is left out.
			builder.append("size", 5);
			
			if(mVideoContent != null){
				builder.append("start", mVideoContent.last_post);
			}
			
			if (mLoadType == REQUEST_FIRST) {
				// Only first loads send the ids that were saved after the previous successful
				// load.
				builder.append("scanned", PrefUtils.getStringPrefs("flag_latest_recom_wids", ""));
			}
			// The profile from PrefUtils fills the path, and WaquAPI.parseGetUrl attaches the
			// parameters.
			String api = String.format("http://video-api.example/v2.1/m/and/v/%s/pv.json", PrefUtils.getProfile());
			return WaquAPI.parseGetUrl(builder.getParamList(), api);
		}

		@Override
		protected void onPreExecute() {
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.LOADING, null);
				// Arms the offline prompt with a 5000 ms delay when connected and 100 ms when not,
				// so offline users see it almost at once; only a response that contains videos
				// removes it.
				mHandler.sendEmptyMessageDelayed(REQUEST_FIRST, NetworkUtils
						.isConnected(mContext) ? 5000 : 100);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = geRequestUrl();
			// Runs off the main thread; the synchronous result string is handed to onPostExecute.
			return ServiceManager.getNetworkService().getSync(url);
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The loading status and the load-more state are reset before parsing, so they clear
			// whether or not the response is usable.
			if (mLoadType == REQUEST_FIRST) {
				mStatusView.setStatus(LoadStatusView.Status.NONE, null);
				mListView.playCurrentVideo();
			} else if (mLoadType == REQUEST_PV) {
				mListView.loadMoreComplete();
			}
			
			// Each parsed response replaces mVideoContent. A failed parse keeps the previous
			// content, so the paging cursor survives for the next request.
			VideosContent content = JsonUtils.fromJson(result, VideosContent.class);
			
			if(content == null){
				if (mLoadType == REQUEST_FIRST) {
					// A failed first load shows EMPTY when connected and NO_NET when not; failed
					// loads of either kind hide the footer.
					mStatusView.setStatus(NetworkUtils
							.isConnected(mContext) ? LoadStatusView.Status.EMPTY
							: LoadStatusView.Status.NO_NET, null);
				}
				mListView.setHideFooter();
				return;
			}
			mVideoContent = content;
			
			// An empty data list keeps the choose panel visible and leaves the offline prompt
			// armed.
			if (ToastUtils.isEmpty(mVideoContent.datas)){
				initView(false);
				return;
			}else{
				initView(true);
			}
			
			if (mLoadType == REQUEST_FIRST) {
				mHandler.removeMessages(REQUEST_FIRST);
			}
			
			// Ids are joined with a trailing separator, so wids 7 and 9 give 7~9~. The result
			// replaces the stored scanned value for the next first load.
			StringBuilder wids = new StringBuilder();
			Video video = null;
			for (Iterator<ScanVideo> iterator = mVideoContent.datas
					.iterator(); iterator.hasNext();) {
				video = (Video) iterator.next();
				wids.append(video.wid).append("~");
			}
			PrefUtils.saveStringPrefs("flag_latest_recom_wids", wids.toString());
			
			List<Object> watchVideoList = toObjectList(mVideoContent.datas);
			// Recommended topics go in as a single item at index 1, right after the first video;
			// datas is non-empty here, so the list exists.
			if(!ToastUtils.isEmpty(mVideoContent.getRecomTopics())){
				watchVideoList.add(1, mVideoContent.getRecomTopics());
			}
			
			// Items are appended without clearing earlier entries, and the ads for a page follow
			// that page's videos.
			mAdapter.addAll(watchVideoList);
			if(!ToastUtils.isEmpty(mVideoContent.getAds())){
				mAdapter.addAll(toObjectList(mVideoContent.getAds()));
			}
			mAdapter.notifyDataSetChanged();
			mListView.setShowFooter();
			
			// A successful load dismisses the prompt if it had already appeared.
			if(mTimeoutDialog != null && mTimeoutDialog.isShowing())
				mTimeoutDialog.dismiss();
			
			// After a first load on tab 0, playback restarts 100 ms later through the handler and
			// the offline guide tip is offered.
			if (mLoadType == REQUEST_FIRST && mContext.getSelectTab() == 0) {
				mHandler.sendEmptyMessageDelayed(REQUEST_PV, 100);
				GuideTipHelper.tip(mContext, R.layout.include_guide_offline, "flag_guide_offlie_tip");
			}
		}
	}
	
}
