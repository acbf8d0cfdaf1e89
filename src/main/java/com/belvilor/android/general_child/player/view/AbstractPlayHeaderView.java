/*
 * Base for a header strip on the play screen that shows a horizontal list of videos and marks the
 * one that is playing. Construction inflates the layout and points the like button's clicks, the
 * list's paging callbacks and the view's own clicks at this class. It then installs a
 * HomeRecyclerAdapter in a list whose height comes from the screen width. Subclasses fill the list
 * in bindContent, and callers mark the playing video with setPlayFlag. Paging requests go out
 * through OnLoadDataListener, and marking one of the last two items also asks for the next page.
 */
package com.belvilor.android.general_child.player.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.AbstractPlayCardContent;
import com.belvilor.android.general_child.holder.AbsViewHolder;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.adapters.AbsRecyclerVideoAdapter;
import com.belvilor.android.general_child.ui.adapters.HomeRecyclerAdapter;
import com.belvilor.android.general_child.ui.widget.HorizontalListView;

import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.AppBootstrap;
import unnamed.StringUtils;

public abstract class AbstractPlayHeaderView extends RelativeLayout implements View.OnClickListener, AbsViewHolder.OnHolderClickListener, HorizontalListView.OnLoadMoreListener {

	private RelativeLayout headerLayout;
	protected TextView titleView;
	protected TextView likeButton;
	protected AbsRecyclerVideoAdapter adapter;
	public HorizontalListView videoList;
	protected String query;
	protected PlayList playList;
	protected OnLoadDataListener loadDataListener;
	protected PlayActivity activity;
	/**
	 * Last source string seen; shouldRefresh replaces it when a different non-empty source
	 * arrives.
	 */
	protected String source;
	protected Video playVideo;

	public AbstractPlayHeaderView(Context context, String source) {
		super(context);
		initViews();
		this.activity = (PlayActivity) context;
		this.source = source;
	}

	public AbstractPlayHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public AbstractPlayHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	protected String getRefer() {
		return "pplay_detail";
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_play_header_view, this);
		headerLayout = (RelativeLayout) findViewById(R.id.llayout_play_videos_header);
		titleView = (TextView) findViewById(R.id.tv_pl_name);
		likeButton = (TextView) findViewById(R.id.tv_like_btn);
		videoList = (HorizontalListView) findViewById(R.id.hlv_videos);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		videoList.setLayoutManager(linearLayoutManager);
		bindListeners();

		// reset runs while adapter is still null during construction, so here it only hides the
		// header; setupAdapter must come after the list and its layout manager exist.
		reset();
		setupAdapter();
	}

	protected void setupAdapter() {
		adapter = new HomeRecyclerAdapter(getContext(), getRefer());
		// The list height is set from getVideoImgHeight before the adapter is attached.
		videoList.getLayoutParams().height = getVideoImgHeight();
		videoList.setAdapter(adapter);
		adapter.setHolderListener(this);
	}

	private void bindListeners() {
		likeButton.setOnClickListener(this);
		videoList.setOnLoadMoreListener(this);
		setOnClickListener(this);
	}

	protected int getVideoImgHeight() {
		// Screen metrics are initialised on demand when nothing has set the width yet, so the
		// height below is not computed from zero.
		if (AppBootstrap.screenWidth == 0) {
			AppBootstrap.init(getContext());
		}
		int widthPx = AppBootstrap.screenWidth - AppBootstrap.dipToPx(getContext(), 20);
		// Scales the usable width by 240/990 with integer division. With width 1080 and dipToPx
		// returning 60 for 20, the usable width is 1020 and 240*1020/990 = 247; if 33 maps to 99,
		// the result is 346.
		int videoHeightPx = 240 * widthPx / 990;
		return videoHeightPx + AppBootstrap.dipToPx(getContext(), 33);
	}

	public abstract void bindContent(AbstractPlayCardContent abstractPlayCardContent);

	public void setQuery(String query) {
		this.query = query;
	}

	public void setPlayList(PlayList playList) {

	}

	public void setPlayVideo(Video video) {
		this.playVideo = video;
	}

	/**
	 * Adapter and scroll updates happen only when the adapter exists, and the scroll is posted 500
	 * ms after notifyDataSetChanged. The load-more check runs either way.
	 */
	public void setPlayFlag(Video video) {
		if (adapter != null) {
			setPlayVideo(video);
			adapter.setVideo(video);
			adapter.notifyDataSetChanged();
			videoList.postDelayed(new Runnable() {

				@Override
				public void run() {
					int curVideoPos = getCurVideoPos();
					videoList.scrollToPosition(curVideoPos);
				}
			}, 500);
		}
		checkLoadMore(video);
	}

	private void checkLoadMore(final Video video) {
		try {
			if (adapter != null && !ToastUtils.isEmpty(adapter.getItems())) {
				final int index = adapter.getItems().indexOf(video);
				// Fires only when the video is one of the last two items. With 10 items, index 8
				// or 9 triggers onLoadMore, while an absent video (index -1) does not.
				if (index >= (adapter.getItems().size() - 2) && index <= (adapter.getItems().size() - 1)) {
					//自动加载更多
					onLoadMore();
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	public void setOnLoadDataListener(OnLoadDataListener loadDataListener) {
		this.loadDataListener = loadDataListener;
	}

	/**
	 * Hides the header and empties the list, notifying the removal of exactly the old item count.
	 */
	public void reset() {
		if (headerLayout.getVisibility() == View.VISIBLE) {
			headerLayout.setVisibility(View.GONE);
		}
		if (adapter != null) {
			int size = adapter.getItems().size();
			videoList.scrollToPosition(0);
			adapter.clearItems();
			adapter.notifyItemRangeRemoved(0, size);
		}
	}

	public boolean hasVideos() {

		return adapter != null && !ToastUtils.isEmpty(adapter.getItems());
	}

	/**
	 * inList stays true unless the video is found among the adapter's items. With a non-empty
	 * source, a new source is stored and always needs a refresh, while the same source needs one
	 * only when inList is true. Without a source, a video with a playlist id needs a refresh if
	 * that id differs from the current playlist's (empty string when none) or inList is true. A
	 * video with no playlist id keeps the default true.
	 */
	public boolean shouldRefresh(Video video, String source) {
		boolean need = true;
		boolean inList = true;
		if (adapter != null) {
			if (adapter.getItems().indexOf(video) >= 0) {
				inList = false;
			}
		}
		if (StringUtils.isNotNull(source)) {
			if (!source.equals(this.source)) {
				this.source = source;
			} else {
				need = inList;
			}
		} else {
			String pid = video.playlist;
			String pl = playList == null ? "" : playList.id;
			if (StringUtils.isNotNull(pid)) {
				if (!pid.equals(pl) || inList) {
					need = true;
				} else {
					need = false;
				}
			}
		}
		return need;
	}

	/**
	 * Falls back to 0 when the playing video is absent. Positions from 2 up to the second-to-last
	 * move one further: with 10 items, index 4 scrolls to 5, while indexes 1 and 9 stay put.
	 */
	public int getCurVideoPos() {
		int pos = 0;
		if (adapter != null && !ToastUtils.isEmpty(adapter.getItems())) {
			int index = adapter.getItems().indexOf(playVideo);
			pos = index >= 0 ? index : 0;
			if (pos >= 2 && pos < adapter.getItems().size() - 1) {
				pos += 1;
			}
		}
		return pos;
	}

	public PlayList getPlayList() {
		return playList;
	}

	/**
	 * onLoadPrevious and onLoadMore forward list paging events to the listener; nothing happens
	 * when none is set.
	 */
	@Override
	public void onLoadPrevious() {
		if (loadDataListener != null) {
			loadDataListener.onPrevLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if (loadDataListener != null) {
			loadDataListener.onNextLoad();
		}
	}

	/**
	 * Implemented by the owner to supply earlier or later pages of videos for this strip.
	 */
	public interface OnLoadDataListener {
		public void onPrevLoad();

		public void onNextLoad();
	}
}
