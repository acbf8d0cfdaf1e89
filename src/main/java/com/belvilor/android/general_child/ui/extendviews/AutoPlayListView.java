/*
 * Plays video previews inline in a list, choosing the row that sits best on screen whenever
 * scrolling settles. Rows are found by string tags built from the adapter position (wrap,
 * container and control views), so mCurrentVideoTag drives every lookup and should only change
 * after stopAllPayingVideo has released the old row. onScroll stops the preview once another row
 * becomes the best candidate, and onScrollStateChanged at idle starts the new one through
 * playVideo. playVideo adds a PreVideoView whose prepared and completion callbacks come back here
 * to drive the control overlay, a six second countdown and the analytics status.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.Analytics;
import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ApkInstaller;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.player.ws.VideoFloatingManager;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.ManageActivity;
import com.belvilor.android.general_child.ui.widget.ScrollOverListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.AbstractMap;

public class AutoPlayListView extends ScrollOverListView implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * 当前播放的视频Tag
	 */
	private int mCurrentVideoTag;

	/**
	 * Set when scrolling stopped the preview of the current tag; cleared once playVideo runs.
	 */
	private boolean mStoppedByScroll;

	/**
	 * Status of only the most recently previewed wid: 1 once prepared, 2 once completed; every
	 * other wid reads as 0 through getPlayStatus.
	 */
	private AbstractMap.SimpleEntry<String, Integer> mVideoStatus;

	private int mScreenHeight;// 屏幕高度

	/**
	 * The list's top edge on screen, derived by assuming the list's bottom meets the screen's
	 * bottom.
	 */
	private int mTop;

	private int mHeight;

	private ViewGroup mVideoContainer;

	public AutoPlayListView(Context context) {
		super(context);
		init();
	}

	public AutoPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		// Starts on the first position after the header views, so the first data row counts as
		// current before any scroll.
		mCurrentVideoTag = getHeaderViewsCount();
	}

	/**
	 * 是否可以预览
	 */
	private boolean previewable() {
		// All four conditions must hold: external storage mounted, ManageActivity allows previews,
		// no floating video window, and the auto-play preference is on (default true).
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& ManageActivity.previewable()
				&& !VideoFloatingManager.isWindowShowing()
				&& PrefUtils.getBooleanPrefs("flag_auto_play_next", true);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.mHeight = h;
		// Example: screen 1920 px and list 1600 px give mTop 320, the bound that
		// getPlayVisibleVideoTag compares row positions against.
		this.mTop = mScreenHeight - mHeight;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// 是否可以播放预览
		if (previewable() && !isPlayerShow()) {
			int playableTag = getPlayVisibleVideoTag(firstVisibleItem, view);
			if (playableTag != mCurrentVideoTag) {
				stopAllPayingVideo();
				// Remembers that this scroll killed the preview, so the idle handler can restart
				// it if the user scrolls back to the same row.
				mStoppedByScroll = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (previewable() && !isPlayerShow()) {
			int firstVisibleItem = getFirstVisiblePosition();
			int playableTag = getPlayVisibleVideoTag(firstVisibleItem, view);

			// 判断是否可以播放视频
			switch (scrollState) {
			// 停止滚动
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// Scrolled away and back to the same row: readyToPlayVideoByTag would skip it
				// because the tag is unchanged, so it is restarted here.
				if (mStoppedByScroll && playableTag == mCurrentVideoTag) {
					playVideo(false);
				}
				readyToPlayVideoByTag(playableTag);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}
	}

	/**
	 * 获得当前最有可能播放的视频Tag
	 */
	private int getPlayVisibleVideoTag(int firstVisibleItem, AbsListView view) {
		// Defaults to the second visible row, which is kept when only that row has a video wrap,
		// or when both do and none of the branches below prefers the first.
		int playableTag = firstVisibleItem + 1;
		ViewGroup vdWrap1 = (ViewGroup) view
				.findViewWithTag("vd_wrap_tag"
						+ firstVisibleItem);
		ViewGroup vdWrap2 = (ViewGroup) view
				.findViewWithTag("vd_wrap_tag"
						+ (firstVisibleItem + 1));
		if (vdWrap1 == null && vdWrap2 == null) {
			// With no video wrap on either visible row, -1 becomes the current tag once
			// readyToPlayVideoByTag runs, and later lookups for tag -1 find no views.
			return -1;
		} else if (vdWrap1 != null && vdWrap2 == null) {
			playableTag = firstVisibleItem;
		} else if (vdWrap1 != null && vdWrap2 != null) {
			int[] l1 = new int[2];
			int[] l2 = new int[2];
			vdWrap1.getLocationOnScreen(l1);
			vdWrap2.getLocationOnScreen(l2);
			// Both rows lie fully inside the list. Example with mTop 320, screen 1920: first top
			// 400 (gap 80) and second bottom 1880 (gap 40); 80 > 40, so the first row wins.
			if (l1[1] >= mTop && (l2[1] + vdWrap2.getHeight()) <= mScreenHeight) {
				if ((l1[1] - mTop) > (mScreenHeight - (l2[1] + vdWrap2
						.getHeight()))) {
					playableTag = firstVisibleItem;
				}
			} else if (l1[1] >= mTop
					&& (l2[1] + vdWrap2.getHeight()) >= mScreenHeight) {
				playableTag = firstVisibleItem;
			} else if (l1[1] <= mTop
					&& (l2[1] + vdWrap2.getHeight()) >= mScreenHeight) {
				if (Math.abs(l1[1] - mTop) < Math.abs((mScreenHeight - (l2[1] + vdWrap2
						.getHeight())))) {
					playableTag = firstVisibleItem;
				}
			}
		}
		return playableTag;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true reports every error as handled; no overlay or status is reset here.
		return true;
	}

	/**
	 * 准备播放
	 */
	@Override
	@TargetApi(9)
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();
			// Uses the tag as an adapter position, so the row at mCurrentVideoTag must hold a
			// Video.
			Video video = (Video) getAdapter().getItem(mCurrentVideoTag);
			mVideoStatus = new AbstractMap.SimpleEntry<String, Integer>(video.wid,
					1);
			Analytics.getInstance().event("pstp", "wid:" + video.wid,
					"ctag:" + video.ctag);
			VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
			if (ctrlAttribute != null) {
				ctrlAttribute.previewPrepared();
				// 默认显示6s
				ctrlAttribute.setPreviewTimeCount("6");
			}
			// Runs a six second countdown ticking once a second; see mTimerCount.
			mTimerCount.start();
		} catch (Exception e) {
			// Any failure, including a null or non-Video item, is only logged, and playback may
			// already have started.
			LogUtils.e(e);
		}
	}

	@Override
	@TargetApi(9)
	public void onCompletion(MediaPlayer mp) {
		// Releases the player first, then restores the row's overlay from the same tag.
		releaseCurrentVideoView();
		VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
		if (ctrlAttribute != null) {
			ctrlAttribute.previewCompletion();
			Video video = (Video) getAdapter().getItem(mCurrentVideoTag);
			if (video != null) {
				// duration is taken as seconds: 95 becomes 95000 ms before formatting for the play
				// button label.
				ctrlAttribute.setPlayBtnText(StringUtils
						.generateTime(video.duration * 1000L));
				ctrlAttribute.setPreviewCompletion();
				mVideoStatus = new AbstractMap.SimpleEntry<String, Integer>(
						video.wid, 2);
				Analytics.getInstance().event("psp", "wid:" + video.wid,
						"ctag:" + video.ctag);
			}
		}
	}

	/**
	 * 根据Tag播放视频
	 * 
	 * @param playVideoTag
	 */
	private void readyToPlayVideoByTag(int playVideoTag) {
		// Same row: nothing to do, so an idle event without a row change leaves the running
		// preview alone.
		if (playVideoTag == mCurrentVideoTag) {
			return;
		}
		// Order matters: the release must use the old tag before mCurrentVideoTag is replaced.
		stopAllPayingVideo();
		mCurrentVideoTag = playVideoTag;
		playVideo(false);
	}

	/**
	 * 停止播放
	 */
	private void stopAllPayingVideo() {
		releaseCurrentVideoView();
		VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
		if (ctrlAttribute != null)
			ctrlAttribute.previewStop();
		try {
			if (mTimerCount != null)
				mTimerCount.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVideo(boolean forcePlay) {
		// Cleared on any play attempt, including the ones that end on the click-to-play button.
		mStoppedByScroll = false;
		mVideoContainer = getVideoContainer(mCurrentVideoTag);
		if (mVideoContainer != null) {
			// Always empties the container, even when no preview is shown below.
			mVideoContainer.removeAllViews();
			Video video = null;
			try {
				video = (Video) getAdapter().getItem(mCurrentVideoTag);
			} catch (Exception e) {
				LogUtils.e(e);
			}
			// Rows without a preview URL get no player and no overlay change.
			if (video != null && !TextUtils.isEmpty(video.preview)) {
				// 非强制播放时：关闭自动播放、已看过或非WiFi且预览未下载，则只显示播放按钮
				if (!forcePlay) {
					// Unless forced, the button replaces auto-play when the auto-play preference
					// is off, the wid is already in the history table, or the net type is not 1
					// and downloadPreviewVideo returns false.
					if (!PrefUtils.getBooleanPrefs("flag_auto_play_next", true) || DaoManager.getDao(HisVideoDao.class).load(video.wid) != null
							|| (NetworkUtils.getNetType() != 1 && !ApkInstaller
									.downloadPreviewVideo(video.wid))) {
						VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
						if (ctrlAttribute != null) {
							ctrlAttribute.setClickPlayBtn();
						}
						return;
					}
				}
				// forcePlay, passed only by clickPlayCurrentVideo, skips the checks above and goes
				// straight to building the player.
				View videoView = createVideoView(video);
				mVideoContainer.addView(videoView);
			}
		}
	}

	/**
	 * playCurrentVideo, replayCurrentVideo and clickPlayCurrentVideo all stop and rebuild the
	 * current row; they differ only in forcePlay and the analytics event sent.
	 */
	public void playCurrentVideo() {
		if (previewable()) {
			stopAllPayingVideo();
			playVideo(false);
		}
	}

	public void replayCurrentVideo() {
		if (previewable()) {
			stopAllPayingVideo();
			playVideo(false);
			Video video = (Video) getAdapter().getItem(mCurrentVideoTag);
			if (video != null) {
				Analytics.getInstance().event("lpp", "wid:" + video.wid,
						"ctag:" + video.ctag);
			}
		}
	}

	public void clickPlayCurrentVideo() {
		if (previewable()) {
			stopAllPayingVideo();
			playVideo(true);
			Video video = (Video) getAdapter().getItem(mCurrentVideoTag);
			if (video != null) {
				Analytics.getInstance().event("cpsp", "wid:" + video.wid,
						"ctag:" + video.ctag);
			}
		}
	}

	@TargetApi(9)
	private int getPlayStatus(String wid) {
		// Compares by wid, so a status survives the row scrolling away but is lost as soon as
		// another video is prepared.
		if (mVideoStatus != null && mVideoStatus.getKey().equals(wid)) {
			return mVideoStatus.getValue();
		}
		return 0;
	}

	/**
	 * Sends one of three events for the wid's last known status; it is skipped when previews are
	 * not allowed.
	 */
	public void analyticsPlayStatus(String wid) {
		if (!previewable())
			return;
		switch (getPlayStatus(wid)) {
		case 0:
			// 未播放
			Analytics.getInstance().event("ptpu", "wid:" + wid);
			break;
		case 1:
			// 正在播放
			Analytics.getInstance().event("ptpi", "wid:" + wid);
			break;
		case 2:
			// 播放完成
			Analytics.getInstance().event("ptpe", "wid:" + wid);
			break;
		}
	}

	public void stopPlayVideo() {
		if (previewable())
			stopAllPayingVideo();
	}

	/**
	 * 静音处理
	 * 
	 * @param mute
	 */
	private void setVideoMute(boolean mute) {
		// The setting is stored first so later players can read it; the running one is muted
		// directly below.
		PrefUtils.saveBooleanPrefs("flag_pre_view_mute", mute);
		Analytics.getInstance().event("prem", "from:" + (mute ? 0 : 1),
				"to:" + (mute ? 1 : 0));
		if (mVideoContainer != null) {
			// Assumes the container's only child is the PreVideoView added by playVideo.
			PreVideoView vd = (PreVideoView) mVideoContainer.getChildAt(0);
			if (vd != null) {
				vd.mute(mute);
			}
		}
	}

	public void toggleMute(ImageView muteIv) {
		// 被选中表示静音状态
		if (PrefUtils.getBooleanPrefs("flag_pre_view_mute", true)) {
			muteIv.setImageResource(R.drawable.ic_mute);
			setVideoMute(false);
		} else {
			muteIv.setImageResource(R.drawable.ic_unmute);
			setVideoMute(true);
		}
	}

	/**
	 * 释放当前预览视频
	 */
	private void releaseCurrentVideoView() {
		ViewGroup vdW = getVideoContainer(mCurrentVideoTag);
		if (vdW != null) {
			PreVideoView vdV = (PreVideoView) vdW.getChildAt(0);
			if (vdV != null) {
				// The download and playback are stopped before the view leaves the container, so
				// the detached player does not keep running.
				vdV.stopDownload();
				vdV.stopPlayback();
			}
			vdW.removeAllViews();
		}
	}

	/**
	 * Returns null when no row with this tag is attached, such as after it scrolled off; every
	 * caller checks for that.
	 */
	private VideoCtrlAttribute getVideoCtrlAttr(int tag) {
		VideoCtrlAttribute ctrlAttribute = (VideoCtrlAttribute) this
				.findViewWithTag("vd_ctrl_attr_tag" + tag);
		if (ctrlAttribute == null) {
			ctrlAttribute = null;
		}
		return ctrlAttribute;
	}

	private synchronized ViewGroup getVideoContainer(int tag) {
		ViewGroup vd = (ViewGroup) this
				.findViewWithTag("vd_container_tag" + tag);
		if (vd == null) {
			vd = null;
		}
		return vd;
	}

	public boolean isPlayerShow() {
		// Casts the context to BaseActivity, so this list only works inside such an activity; a
		// visible play_controller there blocks previews.
		BaseActivity ac = (BaseActivity) getContext();
		ViewGroup root = (ViewGroup) ac
				.findViewById(android.R.id.content);
		View child = root.findViewById(R.id.play_controller);
		return child != null && child.getVisibility() == View.VISIBLE;
	}

	private View createVideoView(Video video) {
		RelativeLayout.LayoutParams tvLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Fills and centres in the container; the listeners send prepared, completion and error
		// events back to this list.
		tvLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		PreVideoView vd = new PreVideoView(getContext());
		vd.setLayoutParams(tvLp);
		vd.setOnErrorListener(this);
		vd.setOnPreparedListener(this);
		vd.setOnCompletionListener(this);
		final VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
		if (ctrlAttribute != null) {
			ctrlAttribute.previewBegin();
		}
		// Download progress is passed to the overlay captured at creation, not to whatever row is
		// current later.
		vd.setOnReceiveProgress(new PreviewDownloader.OnRreviewDownloadProgress() {
			@Override
			public void onProgress(int progress) {
				if (ctrlAttribute != null) {
					ctrlAttribute.updateLoadingProgress(progress);
				}
			}
		});
		vd.openVideo(video);
		return vd;
	}

	/**
	 * Runs 6000 ms with 1000 ms ticks; each tick shows whole seconds left, e.g. 4999 ms shows "4".
	 * Its end does nothing.
	 */
	private CountDownTimer mTimerCount = new CountDownTimer(
			6000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
			VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
			if (ctrlAttribute != null) {
				ctrlAttribute.setPreviewTimeCount(String.valueOf(millisUntilFinished / 1000L));
			}
		}

		@Override
		public void onFinish() {

		}
	};

}
