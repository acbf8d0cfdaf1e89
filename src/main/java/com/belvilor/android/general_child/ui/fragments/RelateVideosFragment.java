/*
 * Shows the videos related to the one playing in PlayActivity, under three list headers: a topic
 * header, a related-playlist header and a fixed label. It also chooses which video plays next.
 * onCreateView builds the views once and starts two requests. The playlist request fills the
 * playlist header and then the topic header, and the video request fills the adapter.
 * getPlayNexter chooses by the activity's mVideoSource, using the activity's playlist order or the
 * first related video not yet in the play records. Clicks and scrolls are passed back to the
 * activity, which holds the shared state: current video, video source and related playlist
 * content.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import unnamed.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.content.RelatePlaylistContent;
import com.belvilor.android.general_child.content.VideosContent;
import com.belvilor.android.general_child.player.AbstractRelatePlayFragment;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.adapters.RelateVideoAdapter;
import com.belvilor.android.general_child.ui.adapters.VideoListGridAdapter;
import com.belvilor.android.general_child.ui.extendviews.GridListView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.general_child.ui.extendviews.RelateVideoHeaderView;
import com.belvilor.android.general_child.ui.extendviews.VideoDescTop;

import java.util.List;

/**
 *
 * 相关视频列表
 */
public class RelateVideosFragment extends AbstractRelatePlayFragment implements VideoListGridAdapter.OnItemVideoClickListener, GridListView.OnListViewScrollLister, LoadStatusView.OnLoadErrorListener {

	/**
	 * Inflated once and reused whenever the view is recreated; onCreateView detaches it from its
	 * old parent before returning it.
	 */
	private View mRootView;

	private LoadStatusView mLoadView;

	private GridListView mListView;

	public VideoDescTop mTopicHeader;

	public RelateVideoHeaderView mPlaylistHeader;

	public RelateVideoAdapter mAdapter;

	/**
	 * Host activity, cast in onAttach, so this fragment must be attached to a PlayActivity;
	 * request URLs, next-video choice and click handling all read or change its state.
	 */
	private PlayActivity mContext;

	@Override
	public Video getPlayNexter() {

		Video nextVideo = null;

		// For any source other than these three, nextVideo stays null and null is returned.
		switch(mContext.mVideoSource) {
		case TOPIC_VIDEO:
			nextVideo = mContext.getTopicNextVideo();

			break;
		case RELATE_PLAYLIST:
		case RELATE_VIDEO: 
			nextVideo = getVideo();

			break;
		}

		return nextVideo;
	}

	/**
	 * A video with a playlist follows the activity's playlist order; otherwise the related list is
	 * scanned.
	 */
	private Video getVideo() {
		Video video = null;

		if (StringUtils.isNull(mContext.getCurVideo().playlist)) {
			video = getNextRelateVideo();
		} else {
			video = mContext.getPlaylistNextVideo();
		}

		return video;
	}

	/**
	 * Walks the adapter list in order and returns the first Video whose wid is not in the
	 * activity's play records, skipping non-Video entries. For list [A, B, C] with A already
	 * played, B is returned. It returns null when the list is empty or every video has been
	 * played.
	 */
	private Video getNextRelateVideo() {
		Video video = null;

		if (mAdapter != null && mAdapter.getCount() != 0) {
			for (Object obj : mAdapter.getList()) {
				if (obj instanceof Video && !mContext.getPlayRecords().contains(((Video)obj).wid)) {
					video = (Video)obj;

					break;
				}
			}
		}

		return video;
	}

	@Override
	public int getAbleTab() {
		return 0;
	}

	@Override
	public void playNextTab(int selectTab){

	}

	public void onPageShown() {
		Analytics.getInstance().onPageStart("pplays");
	}

	public void onPageHidden() {
		Analytics.getInstance().onPageEnd("pplays");
	}

	public static RelateVideosFragment getInstance() {
		RelateVideosFragment relateVideosFragment = new RelateVideosFragment();

		return relateVideosFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.mContext = (PlayActivity) activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views, adapter, listeners and both requests are set up only on the first call; later
		// calls reuse the cached root.
		if(null == mRootView) {
			mRootView = inflater.inflate(R.layout.layer_relate_videos, null);

			mLoadView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
			mListView = (GridListView) mRootView.findViewById(R.id.sov_list);

			mPlaylistHeader = new RelateVideoHeaderView(mContext);

			mAdapter = new RelateVideoAdapter(mContext, "pplays");

			mTopicHeader = new VideoDescTop(mContext); // topic
			// Headers stack in the order added: topic first, then playlist, then the
			// related-videos label, all above the video rows.
			mListView.addHeaderView(mTopicHeader);

			mListView.addHeaderView(mPlaylistHeader);// playlist
			mListView.addHeaderView(getRelateVideoHeader());// 相关视频标志

			mListView.setAdapter(mAdapter);

			setListeners();

			requestData();
		}

		// A view can have only one parent, so the cached root is detached from its previous
		// container before being returned; adding it again while still attached would throw.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (null != parent) {
			parent.removeView(mRootView);
		}

		return mRootView;
	}

	private void setListeners() {
		mListView.setOnListViewScrollLister(this);
		mAdapter.setOnItemClickListener(this);

		// Liking a topic asks the activity to show recommended topics and refreshes the view; the
		// isFinishing check skips this once the activity is closing.
		mTopicHeader.mTopicView.setOnTopicLikedFeedbackRecomTopics(new OnTopicLikedListener() {

			@Override
			public void onTopicLiked(Topic topic, List<Topic> recomTopics) {
				if(null != mContext && !mContext.isFinishing()) {
					mContext.showRecomTopics(recomTopics, topic);
					mTopicHeader.mTopicView.refresh();
				}
			}

			@Override
			public void onCancelLikeTopic() {
				mTopicHeader.mTopicView.refresh();				
			}

		});

		mTopicHeader.mTopicView.mMoreTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.showTopicVideosViewFromCache(mTopicHeader.mTopicView.mTopic);
			}
		});

		mPlaylistHeader.setOnPlaylistItemClickListener(new MPlaylistClickListener());
		mLoadView.setLoadErrorListener(this);
	}

	/**
	 * Builds a row holding a 5×15 dp purple bar, with a 10 dp left margin and 5 dp other margins,
	 * followed by the vertically centred label. The outer row gets AbsListView.LayoutParams
	 * because it becomes a list header.
	 */
	public LinearLayout getRelateVideoHeader() {
		LinearLayout linearLayout = new LinearLayout(mContext);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		View view = new View(mContext);
		LinearLayout.LayoutParams view_params = new LinearLayout.LayoutParams(
				AppBootstrap.dip2px(mContext, 5), AppBootstrap.dip2px(mContext, 15));
		view_params.topMargin = AppBootstrap.dip2px(mContext, 5);
		view_params.rightMargin = AppBootstrap.dip2px(mContext, 5);
		view_params.leftMargin = AppBootstrap.dip2px(mContext, 10);
		view_params.bottomMargin = AppBootstrap.dip2px(mContext, 5);

		view.setBackgroundColor(getResources().getColor(R.color.purple));
		view.setLayoutParams(view_params);

		TextView textView = new TextView(mContext);
		textView.setText("相关视频");
		textView.setTextColor(getResources().getColor(R.color.text_color_back));
		textView.setTextSize(16);
		LinearLayout.LayoutParams text_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		text_params.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(text_params);

		linearLayout.addView(view);
		linearLayout.addView(textView);

		linearLayout.setLayoutParams(layoutParams);

		return linearLayout;
	}

	/**
	 * The playlist request and the video request run side by side and neither waits for the other,
	 * so their results can arrive in either order.
	 */
	private void requestData() {
		showLoadStatus(LoadStatusView.Status.LOADING);

		requestPlaylistData();

		ServiceManager.getNetworkService().get(getRequestUrl(), new RequestListener() {

			@Override
			public void onComplete(int code, String result) {
				// Only a 200 with a non-empty body counts. The list is replaced rather than
				// appended, so a retry never duplicates rows. A response with no videos shows
				// EMPTY. Otherwise the status depends on connectivity and the adapter is emptied.
				if (code == 200 && !TextUtils.isEmpty(result)) {
					showLoadStatus(LoadStatusView.Status.NONE);

					VideosContent videosContent = JsonUtils.fromJson(result, VideosContent.class);

					if(null != videosContent && !ToastUtils.isEmpty(videosContent.datas)) {
						mAdapter.getList().clear();
						mAdapter.getList().addAll(videosContent.datas);
						
						mAdapter.notifyDataSetChanged();
					} else {
						showLoadStatus(LoadStatusView.Status.EMPTY);
					}
				} else {
					showLoadStatus((NetworkUtils.isConnected(mContext)) ? LoadStatusView.Status.EMPTY : LoadStatusView.Status.NO_NET);
					mAdapter.clean();
				}
			}
		});
	}

	/**
	 * Asks for 10 videos related to the current video's wid; the profile from PrefUtils fills the
	 * path.
	 */
	private String getRequestUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("wid", mContext.getCurVideo().wid);
		builder.append("size", 10);
		return WaquAPI.parseGetUrl(builder.getParamList(), String.format("http://video-api.example/v2/m/and/%s/vrv.json", PrefUtils.getProfile()));
	}

	// 播单数据请求
	private void requestPlaylistData() {
		mPlaylistHeader.showLoadStatus(LoadStatusView.Status.LOADING);

		ServiceManager.getNetworkService().get(getPlaylistUrl(), new RequestListener() {

			@Override
			public void onComplete(int code, String result) {
				// The loading status is cleared whatever came back. When nothing parses, the
				// header keeps what it showed before. The topic header is set up in every case.
				mPlaylistHeader.showLoadStatus(LoadStatusView.Status.NONE);

				RelatePlaylistContent content = JsonUtils.fromJson(result, RelatePlaylistContent.class);

				if (null != content && !ToastUtils.isEmpty(content.datas)) {
					// Stored on the activity so it can build its related-playlist view from the
					// same data.
					mContext.mRelatePlaylistContent = content;

					mPlaylistHeader.setPlaylist(content.datas);
				}

				setTopicHeaderView();
			}
		});
	}

	/**
	 * The topic view is shown only for a topic that exists and is not a headline; otherwise its
	 * visibility is left unchanged.
	 */
	public void setTopicHeaderView(){
		Topic topic = mContext.getCurVideo().getTopic();
		if(null == topic || topic.headline){
			return;
		}
		mTopicHeader.mTopicView.setVisibility(View.VISIBLE);
		mTopicHeader.mTopicView.setTopic(mContext.getCurVideo().getTopic());
	}

	/**
	 * Built from the current video's playlist id, which may be empty for a video outside any
	 * playlist; the request is still sent.
	 */
	private String getPlaylistUrl() {
		ParamBuilder builder = new ParamBuilder();
		builder.append("playlist", mContext.getCurVideo().playlist);
		return WaquAPI.parseGetUrl(builder.getParamList(), String.format("http://video-api.example/v2_1/m/and/v/%s/relatedplaylist.json", PrefUtils.getProfile()));
	}

	public void showLoadStatus(int status) {
		mLoadView.setStatus(status, null);
	}

	@Override
	public void onItemVideoClick(View v, int position) {
		try {
			// The position indexes the adapter list directly; a bad index or a non-Video entry
			// throws, is logged, and nothing plays. The source is set to RELATE_VIDEO first so
			// that getPlayNexter later draws from the related list.
			Video video = (Video) mAdapter.getList().get(position);

			mContext.mVideoSource = PlayActivity.VideoSource.RELATE_VIDEO;

			mContext.mWrapPlayer.getPlayer().stopPlayVideo(false);
			mContext.playVideos(video, position, mContext.getRefer(), mContext.getCurVideo().wid);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@Override
	public void onScroll(boolean visible) {
		mContext.setBottomVisible(visible);
	}

	/**
	 * An empty-list tap and an error retry both rerun the full requestData, including the playlist
	 * request.
	 */
	@Override
	public void onEmptyClick() {
		onRetry();
	}

	@Override
	public void onRetry() {
		requestData();
	}

	// 播单点击事件
	class MPlaylistClickListener implements RelateVideoHeaderView.OnRelatePlaylistItemClickListener {

		@Override
		public void onItemClick(PlayList playlist) {
			// A chosen playlist goes to the activity; the more link asks the activity for its
			// related-playlist view.
			mContext.updatePlaylist(playlist, true, false);
		}

		@Override
		public void onMoreClick() {
			mContext.updateRelatePlaylistView();
		}

	}

}
