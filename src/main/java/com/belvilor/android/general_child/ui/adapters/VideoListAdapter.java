package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.popwindow.AdapterItemMenuPopupWindow;

import java.util.List;

import unnamed.Analytics;
import unnamed.DaoManager;
import unnamed.ItemAdapter;
import unnamed.ToastUtils;

/**
 * Rows of videos, a thumbnail beside the title, counts, topic and offline state; subclasses fill
 * a row in setVideoInfo.
 */
public abstract class VideoListAdapter<T extends Video> extends ItemAdapter<T> {

	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;

	public VideoListAdapter(Context context) {
		super(context);
		mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
	}

	public abstract void setVideoInfo(View v, int position, ViewHolder holder);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_video_row, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setVideoInfo(convertView, position, holder);
		return convertView;
	}

	/**
	 * Stores one scan event. Once five or more unsent events share its refer, each is marked sent
	 * and all are reported as one "ldw" event, as wid#ctag#attr~ with the topics as ~cid.
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position, int offline, int keep) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.offlineable = offline;
		le.keepable = keep;
		DaoManager.getDao(LdwEventDao.class).saveEntity(le);
		List<LdwEvent> ldws = DaoManager.getDao(LdwEventDao.class).loadByRefer(le.refer);
		if (ldws.size() >= 5) {
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent ldw : ldws) {
				ldw.isSend = 1;
				DaoManager.getDao(LdwEventDao.class).update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#").append(ldw.ctag).append("#")
						.append(ToastUtils.generalVideoAttr(ldw.position, ldw.offlineable, ldw.keepable, 0)).append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
		}
	}

	public static class ViewHolder {
		public ImageView videoIv;
		public TextView titleTv;
		public TextView watchCountTv;
		public TextView pubTimeTv;
		public TextView durationTv;
		public TextView stopTimeTv;
		public ImageView topicImg;
		public TextView topicTv;
		public ImageView mOfflineImg;
		public ImageView mOfflineAniImg;
		public TextView mOfflineTv;
		public ImageView videoMenu;

		public ViewHolder(View v) {
			videoIv = (ImageView) v.findViewById(R.id.iv_row_video);
			titleTv = (TextView) v.findViewById(R.id.tv_row_title);
			watchCountTv = (TextView) v.findViewById(R.id.tv_row_watch_count);
			pubTimeTv = (TextView) v.findViewById(R.id.tv_row_pub_time);
			durationTv = (TextView) v.findViewById(R.id.tv_row_duration);
			stopTimeTv = (TextView) v.findViewById(R.id.tv_row_stop_time);
			topicImg = (ImageView) v.findViewById(R.id.iv_topic);
			topicTv = (TextView) v.findViewById(R.id.tv_topic);
			mOfflineImg = (ImageView) v.findViewById(R.id.iv_offline);
			mOfflineAniImg = (ImageView) v.findViewById(R.id.iv_offline_ani);
			mOfflineTv = (TextView) v.findViewById(R.id.tv_offline);
			videoMenu = (ImageView) v.findViewById(R.id.iv_action);
		}
	}
}
