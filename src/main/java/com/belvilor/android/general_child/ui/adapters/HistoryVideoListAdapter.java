/*
 * Binds watch-history videos into rows whose holder and popup come from VideoListAdapter, adding
 * resume progress, topic, and download or keep state. setVideoInfo reads the HisVideo at the
 * position and looks up the same wid in the keep, zerom and offline stores. It picks the offline
 * icon and label from whether ApkInstaller.downloadVideo returns true for the wid and which store
 * holds the video. Click handlers keep the video, open the popup menu or open the topic's video
 * list, and each bind calls analyticsScanedWids with keep set to 2 when no KeepVideo exists.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.OfflineVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.ZeromVideo;
import unnamed.ApkInstaller;
import unnamed.AvatarLoader;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import unnamed.DateUtils;
import unnamed.TimeUtils;
import unnamed.KeepVideoHelper;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.HistoryActivity;
import com.belvilor.android.general_child.ui.TopicVideosActivity;

import io.vov.vitamio.utils.StringUtils;

public class HistoryVideoListAdapter extends VideoListAdapter<HisVideo> {
	
	public HistoryVideoListAdapter(Context c) { 
		super(c);
	}

	@Override
	public void setVideoInfo(View view, final int position, ViewHolder holder) {
		final HisVideo video = getItems().get(position);
		AvatarLoader.loadVideoImg(video, holder.videoIv);
		holder.titleTv.setText(video.title);
		holder.watchCountTv.setText(String.valueOf(video.watchCount));
		holder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.pubTimeTv.setText(TimeUtils.getRelativeTime(video.createTime));
		
		// An msec of -1 shows a fixed finished label; otherwise a position of at least one second
		// on a video with positive duration is shown as the stop time, so msec 65000 goes through
		// generateTime. Anything else hides the label so a recycled row does not keep the old one.
		if (video.msec == -1) {
			holder.stopTimeTv.setVisibility(View.VISIBLE);
			holder.stopTimeTv.setText("已看完");
		} else if (video.duration > 0 && video.msec >= 1000) {
			holder.stopTimeTv.setVisibility(View.VISIBLE);
			holder.stopTimeTv.setText("观看至" + StringUtils.generateTime(video.msec));
		} else {
			holder.stopTimeTv.setVisibility(View.GONE);
		}
		
		final Topic topic = video.getTopic();
		// With no topic both the name and the icon are hidden; otherwise the icon URL is made by
		// formatting the configured host template with the topic cid.
		if (topic == null) {
			holder.topicTv.setVisibility(View.GONE);
			holder.topicImg.setVisibility(View.GONE);
		} else {
			holder.topicTv.setVisibility(View.VISIBLE);
			holder.topicImg.setVisibility(View.VISIBLE);
			holder.topicTv.setText(topic.name);
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.videosite.example/topics/icon/%s.jpg"), topic.cid), holder.topicImg);
		}

		// These lookups are final so the listeners below can capture them; their values are fixed
		// at bind time, so a keep made after binding is seen only when the row is bound again.
		final KeepVideo kv = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
		final ZeromVideo zv = DaoManager.getDao(ZeromVideoDao.class).load(video.wid);
		final OfflineVideo ov = OfflineVideoDao.getInstance().load(video.wid);
		
		// With a download present, a kept video shows its file size, an offline one shows the time
		// left from its update time and the flag_offline_expire preference (default 0), a zerom
		// one shows a deletion label, and any other shows the file size. Without a download only
		// the kept state is shown.
		if (ApkInstaller.downloadVideo(video.wid)) {
			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			if (kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(context.getString(R.string.video_downloaded, 
						ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid))));
			} else if (ov != null) {
				holder.mOfflineTv.setText(context.getString(R.string.video_offlined,
						DateUtils.leavingTime(ov.getUpdateTime(),PrefUtils.getLongPrefs("flag_offline_expire", 0L))));
			} else if (zv != null) {
				holder.mOfflineTv.setText(R.string.video_offlined_delete);
			} else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(context.getString(R.string.video_downloaded,
						ApkInstaller.formatFileSize(ApkInstaller.getVideoLength(video.wid))));
			}
		} else {
			if (kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(R.string.video_keeped);
			} else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
				holder.mOfflineTv.setText(R.string.action_keep);
			}
		}
		
		holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking does nothing for a video that was kept at bind time; otherwise the
				// offline record, when present, is passed instead of the history record.
				if (kv == null) {
					// context is cast to HistoryActivity here and below, so this adapter works
					// only inside that activity.
					KeepVideoHelper.keepVideo(context, HistoryVideoListAdapter.this, ov != null ? ov : video, ((HistoryActivity)context).getRefer(), true);
				}
			}
		});
		
		holder.videoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(((HistoryActivity)context).getRefer());
				mItemMenuPopWindow.show();
			}
		});
		
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TopicVideosActivity.invoke((Activity)context, topic, ((BaseActivity)context).getRefer());
				// The tid in this event comes from video.cid, while the opened list uses the topic
				// captured at bind time.
				Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + ((HistoryActivity)context).getRefer());
			}
		});
		// keep is 2 when no KeepVideo exists and 1 when one does, while offline is always 1.
		analyticsScanedWids(video, topic == null ? "" : topic.cid, ((HistoryActivity)context).getRefer(), position, 1, kv == null ? 2 : 1);
	}
}
