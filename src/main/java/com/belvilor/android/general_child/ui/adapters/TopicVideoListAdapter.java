/*
 * Binds one row of a topic video list: cover, title, view count, duration, publish age, the
 * video's topic, and a download/keep status chosen from three records looked up by wid. Each bind
 * also sets the row's click handlers again (menu popup, keep/offline, topic page, playback) and
 * reports the row to analyticsScanedWids. The status check first asks ApkInstaller.downloadVideo
 * whether the video is present. It then tries the keep, offline and deleted records in that order,
 * so a keep record outranks an offline one.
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
import com.belvilor.android.framework.store.model.ScanVideo;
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
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.TopicVideosActivity;

import io.vov.vitamio.utils.StringUtils;

public class TopicVideoListAdapter extends VideoListAdapter<ScanVideo> {
	
	/**
	 * Referrer tag passed to the menu popup, playback, keep calls and analytics; starts empty and
	 * is replaced by the constructor argument.
	 */
	private String mRefer = "";

	public TopicVideoListAdapter(Context ctx, String refer) {
		super(ctx);
		mRefer = refer;
	}

	@Override
	public void setVideoInfo(View v, final int i, ViewHolder holder) {
		// The holder can carry state from an earlier row, so every view below is set on each
		// branch, including visibility.
		final Video video = getItems().get(i);
		//加载封面
		AvatarLoader.loadVideoImg(video, holder.videoIv);

		holder.titleTv.setText(Html.fromHtml(video.title));
		holder.watchCountTv.setText(String.valueOf(video.watchCount));
		// duration is in seconds; multiplying by 1000L turns it into a long count of milliseconds,
		// e.g. 125 becomes 125000 for generateTime.
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.pubTimeTv.setText(TimeUtils.getRelativeTime(video.createTime));

		final Topic topic = video.getTopic();

		if(topic == null) {
			holder.topicTv.setVisibility(View.GONE);
			holder.topicImg.setVisibility(View.GONE);
		} else {
			holder.topicTv.setVisibility(View.VISIBLE);
			holder.topicImg.setVisibility(View.VISIBLE);
			holder.topicTv.setText(topic.name);
			// The %s slot in the pattern from WaquAPI.host, which falls back to the given default,
			// takes the topic's cid to form the icon URL.
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.media-host.example/topics/icon/%s.jpg"), topic.cid), holder.topicImg);
		}
		// All three lookups use wid, and null means no such record. They are final so the offline
		// click handler can read them as they were at bind time.
		final KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
		final ZeromVideo zv = DaoManager.getDao(ZeromVideoDao.class).load(video.wid);
		final OfflineVideo ov = OfflineVideoDao.getInstance().load(video.wid);
		// Set only for an offline record with downloadStatus 1 while downloadVideo is false; it
		// drives the spinner below.
		boolean showLoading = false;
		//是否已下载
		if (ApkInstaller.downloadVideo(video.wid)) {
			// 已下载
			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			//已收藏
			if(kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(context.getString(R.string.video_downloaded, ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid))));
			}
			else if(ov != null) {
				// Downloaded with only an offline record: the icon stays ic_offline_keep, and the
				// text shows the time left from the record's update time and the
				// flag_offline_expire preference (0 when unset).
				holder.mOfflineTv.setText(context.getString(R.string.video_offlined, 
						DateUtils.leavingTime(ov.getUpdateTime(), PrefUtils.getLongPrefs("flag_offline_expire", 0))));
			} 
			//已删除
			else if(zv != null) {
				// A deleted-record match also keeps the ic_offline_keep icon set above.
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
				// Only downloadStatus 1 counts as in progress; any other value shows the waiting
				// text with the same icon.
				if(ov.downloadStatus == 1){
					showLoading = true;
					holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
					holder.mOfflineTv.setText(R.string.video_offlining);
				} else {
					holder.mOfflineImg.setImageResource(R.drawable.ic_offlineing);
					holder.mOfflineTv.setText(R.string.video_wait_offline);
				}
			} else {
				// No file and no record: plain offline icon and prompt.
				holder.mOfflineImg.setImageResource(R.drawable.ic_offline);
				holder.mOfflineTv.setText(R.string.video_offline);
			}
		}
		// The else branch clears the animation and hides the view, so a reused holder does not
		// keep spinning on a row that is not downloading.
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
		
		holder.videoMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(mRefer);
				mItemMenuPopWindow.show();
			}
		});
		
		// The click does nothing when an offline record exists and the first test fails, e.g. a
		// video not yet present with a pending offline record.
		holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the file exists and is not kept, keep it, passing the offline record when
				// there is one. Otherwise, with no offline record, it is downloaded for offline
				// watching, which this version does by keeping it.
				if(ApkInstaller.downloadVideo(video.wid) && kv == null) {
					KeepVideoHelper.keepVideo(context, TopicVideoListAdapter.this, ov != null ? ov : video, mRefer, true);
				} else {
					if(ov == null) {
						KeepVideoHelper.keepVideo(context, TopicVideoListAdapter.this, video, mRefer, false);
					}
				}
			}
		});
		// The image is GONE when topic is null, so this runs only with a topic; the logged tid
		// comes from video.cid, not topic.cid.
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicVideosActivity.invoke((Activity)context, topic, mRefer);
				Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + mRefer);
			}
		});
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads items.get(i) at click time rather than using the captured video, and
				// passes the position as the start index.
				PlayActivity.launch(context, items.get(i), i, mRefer,"");
			}
		});
		
		// Third argument is the topic cid or an empty string. The first flag is 2 when there is
		// neither a keep nor an offline record, else 1. The second is 2 only for an offline record
		// without a keep record, e.g. kv null and ov set gives 1 and 2.
		analyticsScanedWids(video, topic==null ? "" : topic.cid, mRefer, i, 
				ov == null && kv == null ? 2:1, kv == null && ov != null ? 2:1);
	}

}
