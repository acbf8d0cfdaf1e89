package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.belvilor.android.framework.store.model.OfflineVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;

import java.util.ArrayList;

import io.vov.vitamio.utils.StringUtils;
import unnamed.AvatarLoader;
import unnamed.DateUtils;
import unnamed.PrefUtils;
import unnamed.TimeUtils;

/**
 * Big cards of the videos on the device: the offline videos, with the time they have left, then
 * those whose offline time ran out but whose file is still there. A tap plays the video from the
 * device.
 */
public class LocalVideoListAdapter extends VideoListBigModelAdapter<Video> {

	public LocalVideoListAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setViewInfo(final int index, CustomViewHolder holder, View v, final Video video) {
		AvatarLoader.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
		holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
		holder.mCtrlAttr.mPlayCount.setText(String.valueOf(video.watchCount));
		holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.mCtrlAttr.mPubTimeTv.setText(TimeUtils.getRelativeTime(video.createTime));
		holder.mCtrlAttr.mSourceTypeTv.setVisibility(View.GONE);

		holder.mOfflineAniImg.setAnimation(null);
		holder.mOfflineAniImg.setVisibility(View.GONE);
		holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
		if (video instanceof OfflineVideo) {
			holder.mOfflineTv.setText(context.getString(R.string.video_offlined,
					DateUtils.leavingTime(video.getUpdateTime(), PrefUtils.getLongPrefs("flag_offline_expire", 0))));
		} else {
			holder.mOfflineTv.setText(R.string.video_offlined_delete);
		}

		Topic topic = video.getTopic();
		holder.mTopicTv.setVisibility(topic == null ? View.GONE : View.VISIBLE);
		holder.mTopicImg.setVisibility(topic == null ? View.GONE : View.VISIBLE);
		if (topic != null) {
			holder.mTopicTv.setText(topic.name);
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", WaquAPI.TOPIC_IMG_URL), topic.cid), holder.mTopicImg);
		}

		View.OnClickListener play = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoPlayListView) listView).stopPlayVideo();
				((AutoPlayListView) listView).analyticsPlayStatus(video.wid);
				PlayActivity.launch(context, video, index, mRefer);
			}
		};
		holder.mCtrlAttr.setOnClickListener(play);
		holder.mCtrlAttr.mVideoPlay.setOnClickListener(play);
		holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoPlayListView) listView).replayCurrentVideo();
			}
		});
		holder.mCtrlAttr.mVideoClickPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoPlayListView) listView).clickPlayCurrentVideo();
			}
		});
		holder.mActionImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(mRefer);
				mItemMenuPopWindow.show();
			}
		});

		analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, "", index, 1, 1, 0);
	}

	@Override
	public void setTopicInfo(int index, TopicsViewHolder holder, View v, ArrayList<Topic> topics) {
		holder.topicView.setTopics(topics);
	}
}
