/*
 * Binds large autoplay cards for a topic's video page, plus the topic header row. setViewInfo
 * fills text and cover and picks the same download/keep status as the small list, with an extra
 * keepDownload case. It also shows the video's topic and wires the playback controls to the
 * AutoPlayListView and the hosting activity. Full playback goes through the activity, while replay
 * and tap-to-play act on the list's current inline video. Each bound card is reported to
 * analyticsScanedWids with both the video's topic and the page's topic.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import unnamed.DateUtils;
import unnamed.TimeUtils;
import unnamed.KeepVideoHelper;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

/**
 * Large-card adapter for a topic's video page with inline autoplay. The list view must be an
 * AutoPlayListView and context a TopicVideosActivity, or the listeners throw ClassCastException.
 */
public class TopicVideoListBigModelAdapter extends VideoListBigModelAdapter<Object> {

	/**
	 * The page's topic, which may be null; analytics then gets an empty page cid. It is handed to
	 * the header's topic view as the current topic.
	 */
	private Topic mTopic;

	public TopicVideoListBigModelAdapter(Context ctx, String refer, Topic topic) {
		super(ctx, refer);
		mTopic = topic;
	}

	@Override
	public void setViewInfo(final int index, CustomViewHolder holder, View v, final Video video) {

		//加载封面
		AvatarLoader.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
		holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
		holder.mCtrlAttr.mPlayCount.setText(String.valueOf(video.watchCount));
		// duration is in seconds; with 1000L the product is a long count of milliseconds, e.g. 90
		// gives 90000.
		holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.mCtrlAttr.mPubTimeTv.setText(TimeUtils.getRelativeTime(video.createTime));
		
		// The source-type label is hidden on every card of this page.
		holder.mCtrlAttr.mSourceTypeTv.setVisibility(View.GONE);

		// Looked up by wid, and null means no record. They are final so the offline click handler
		// can read them as they were at bind time.
		final KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
		final ZeromVideo zv = DaoManager.getDao(ZeromVideoDao.class).load(video.wid);
		final OfflineVideo ov = OfflineVideoDao.getInstance().load(video.wid);
		boolean showLoading = false;
		//是否已下载
		if (ApkInstaller.downloadVideo(video.wid)) {
			// 已下载
			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			if(kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				// With keepDownload 0 the card shows the kept text; any other value shows the file
				// size from getVideoLength.
				if(kv.keepDownload == 0) {
					holder.mOfflineTv.setText(R.string.video_keeped);
				} else {
					holder.mOfflineTv.setText(context.getString(R.string.video_downloaded, ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid))));
				}
			}
			else if(ov != null) {
				// The icon stays ic_offline_keep from above, and the text shows the time left from
				// the record's update time and the flag_offline_expire preference, 0 when unset.
				holder.mOfflineTv.setText(context.getString(R.string.video_offlined, 
						DateUtils.leavingTime(ov.getUpdateTime(), PrefUtils.getLongPrefs("flag_offline_expire", 0))));
			} 
			//已删除
			else if(zv != null) {
				// The deleted-record case keeps the same default icon.
				holder.mOfflineTv.setText(R.string.video_offlined_delete);
			}
			//下载
			else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(context.getString(R.string.video_downloaded, ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid))));
			}
		} else {
			// 未下载
			if(kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(R.string.video_keeped);
			}
			else if(ov != null) {
				// Only downloadStatus 1 sets showLoading; other values show the waiting text.
				if(ov.downloadStatus == 1){
					showLoading = true;
					holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
					holder.mOfflineTv.setText(R.string.video_offlining);
				} else {
					holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
					holder.mOfflineTv.setText(R.string.video_wait_offline);
				}
			} else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_offline);
				holder.mOfflineTv.setText(R.string.video_offline);
			}
		}
		// The else branch clears the animation and hides the view, so a reused holder does not
		// keep spinning.
		if(showLoading) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			holder.mOfflineAniImg.setVisibility(View.VISIBLE);
			holder.mOfflineAniImg.setAnimation(anim);
		} else {
			holder.mOfflineAniImg.setAnimation(null);
			holder.mOfflineAniImg.setVisibility(View.GONE);
		}
		
		// The topic is read after the status block here; nothing above depends on it.
		final Topic topic = video.getTopic();
		if(topic == null) {
			holder.mTopicTv.setVisibility(View.GONE);
			holder.mTopicImg.setVisibility(View.GONE);
		} else {
			holder.mTopicTv.setVisibility(View.VISIBLE);
			holder.mTopicImg.setVisibility(View.VISIBLE);
			holder.mTopicTv.setText(topic.name);
			// The pattern from WaquAPI.host, with the given default, takes the topic cid in its %s
			// slot.
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.media-host.example/topics/icon/%s.jpg"), topic.cid), holder.mTopicImg);
		}

		// A card tap and the play button run the same steps in order: stop the list's inline
		// playback, record its play status for this wid, then have the activity play this video at
		// this index.
		holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AutoPlayListView)listView).stopPlayVideo();
				((AutoPlayListView)listView).analyticsPlayStatus(video.wid);
				((TopicVideosActivity)context).play(video, index, mRefer);
			}
		});

		holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AutoPlayListView)listView).stopPlayVideo();
				((AutoPlayListView)listView).analyticsPlayStatus(video.wid);
				((TopicVideosActivity)context).play(video, index, mRefer);
			}
		});

		// Replay and tap-to-play act on the list's current inline video, not on this card's video
		// or index.
		holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AutoPlayListView)listView).replayCurrentVideo();

			}
		});

		holder.mCtrlAttr.mVideoClickPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AutoPlayListView)listView).clickPlayCurrentVideo();
			}
		});

		// When an offline record exists, the first branch passes it in place of the video. With an
		// offline record and the first test failing, the click does nothing.
		holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the file exists and is not kept, keep it. Otherwise, with no offline record,
				// it is downloaded for offline watching, which this version does by keeping it.
				if(ApkInstaller.downloadVideo(video.wid) && kv == null) {
					KeepVideoHelper.keepVideo(context, TopicVideoListBigModelAdapter.this, ov != null ? ov : video, mRefer, true);
				} else {
					if(ov == null) {
						KeepVideoHelper.keepVideo(context, TopicVideoListBigModelAdapter.this, video, mRefer, false);
					}
				}
			}
		});
		
		holder.mActionImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(mRefer);
				mItemMenuPopWindow.show();
			}
		});
		// The image is GONE when topic is null, so this runs only with a topic; the logged tid is
		// video.cid.
		holder.mTopicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicVideosActivity.invoke((Activity)context, topic, mRefer);
				Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + mRefer);
			}
		});
		
		// After the referrer come the video's topic cid or an empty string, then the page topic
		// cid or an empty string, then the position. The first flag is 2 when neither a keep nor
		// an offline record exists, and the second is 2 only for an offline record without a keep
		// record; e.g. both null gives 2 and 1. The last value is always 0 here.
		analyticsScanedWids(video, topic==null ? "" : topic.cid, mRefer, mTopic==null ? "" : mTopic.cid, index, 
				ov == null && kv == null ? 2:1, kv == null && ov != null ? 2:1, 0);

	}
	
	/**
	 * Fills the header row from the page's topic and the given list; the card state above is not
	 * touched.
	 */
	@Override
	public void setTopicInfo(int index, TopicsViewHolder holder, View v, ArrayList<Topic> topics) {
		holder.topicView.setCurTopic(mTopic);
		holder.topicView.setTopics(topics);
	}
}
