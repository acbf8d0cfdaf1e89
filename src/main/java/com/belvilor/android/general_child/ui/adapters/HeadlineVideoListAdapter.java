/*
 * Shows scanned videos as list rows and records each bound row as a scan event. getView recycles
 * rows through a ViewHolder, fills the thumbnail, HTML-parsed title, duration, watch count and
 * relative publish time, alternates the row background, and wires the menu button to a single
 * popup window. Each bind then calls analyticsScanedWids, which stores an LdwEvent and sends the
 * events for the same refer together once they reach the threshold.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import unnamed.ToastUtils;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import unnamed.TimeUtils;
import com.belvilor.android.general_child.popwindow.AdapterItemMenuPopupWindow;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;
import unnamed.ItemAdapter;

public class HeadlineVideoListAdapter extends ItemAdapter<ScanVideo> {
	/**
	 * One popup created in the constructor serves every row; each menu click sets its video and
	 * refer just before showing it.
	 */
	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;
	/**
	 * Refer string from the constructor, passed to the popup and to every scan event.
	 */
	private String mRefer;
	public HeadlineVideoListAdapter(Context c, String refer) {
		super(c);
		mRefer = refer;
		mItemMenuPopWindow = new AdapterItemMenuPopupWindow(c, this);
	}

	private class ViewHolder {
		ImageView videoImg;
		TextView videoDesc;
		TextView videoDuration;
		View videoInfoArea;
		TextView videoWatchCount;
		TextView videoPubTime;
		ImageButton videoMenu;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ScanVideo video = getItems().get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_headline, null);
			holder = new ViewHolder();
			holder.videoImg = (ImageView)convertView.findViewById(R.id.video_list_thumbnail);
			holder.videoDesc = (TextView)convertView.findViewById(R.id.video_title);
			holder.videoDuration = (TextView)convertView.findViewById(R.id.tv_duration);
			holder.videoMenu = (ImageButton)convertView.findViewById(R.id.iv_video_menu);
			holder.videoInfoArea = convertView.findViewById(R.id.video_info_area);
			holder.videoWatchCount = (TextView)convertView.findViewById(R.id.tv_watch_count);
			holder.videoPubTime = (TextView)convertView.findViewById(R.id.tv_pub_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AvatarLoader.loadVideoImg(video, holder.videoImg);
		holder.videoDesc.setText(Html.fromHtml(video.title));
		// The long literal makes the product long, turning a duration in seconds into
		// milliseconds: 90 becomes 90000.
		holder.videoDuration.setText(StringUtils.generateTime(video.duration * 1000L));
		holder.videoWatchCount.setText(String.valueOf(video.watchCount));
		holder.videoPubTime.setText(TimeUtils.getRelativeTime(video.createTime));
		// Even positions get bg_video_item and odd ones bg_video_item2, so rows 0, 1 and 2 use the
		// first, second and first.
		holder.videoInfoArea.setBackgroundResource(position % 2 == 0? R.drawable.bg_video_item : R.drawable.bg_video_item2);
		// A new listener is set on every bind so a recycled row's menu uses the video now shown,
		// captured through the final local.
		holder.videoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(mRefer);
				mItemMenuPopWindow.show();
			}
		});

		Topic topic = video.getTopic();
		// A missing topic is logged with an empty cid, and offline and keep are both 1; this runs
		// on every getView call, so a row scrolled back into view is recorded again.
		analyticsScanedWids(video, topic == null? "" : topic.cid, mRefer, position, 1, 1);

		return convertView;
	}

	/**
	 * Stores one scan event. Once five or more unsent events share its refer, each is marked sent and
	 * updated, and all are reported as one "ldw" event. wids are joined as wid#ctag#attr~ and tids
	 * as ~cid. Two events give "w1#c1#a~w2#c2#a~" and "~t1~t2". The attribute uses this call's
	 * offline and keep values, not the values stored on each event.
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position, int offline, int keep) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.offlineable = offline;
		le.keepable = keep;
		DaoManager.getDao(LdwEventDao.class).saveEntity(le);
		// The new event is saved before loading, so if loadByRefer returns it, it counts toward
		// the threshold: with four events already stored for this refer, this call makes five and
		// triggers the report.
		List<LdwEvent> ldws = DaoManager.getDao(LdwEventDao.class).loadByRefer(le.refer);
		if (ldws.size() >= 5) {
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent ldw : ldws) {
				// Each loaded event is updated with isSend set to 1 inside the loop, and the
				// analytics event is sent only after the whole list is processed.
				ldw.isSend = 1;
				DaoManager.getDao(LdwEventDao.class).update(ldw);
				tids.append("~").append(ldw.cid);
				// The attribute is built from each event's stored position, then this call's
				// offline and keep, then a fixed 0.
				sb.append(ldw.wid).append("#").append(ldw.ctag).append("#").append(ToastUtils.generalVideoAttr(ldw.position, offline, keep, 0)).append("~");
			}
			// The reported refer is this call's argument, the same value used as le.refer for
			// loading.
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
		}
	}
}
