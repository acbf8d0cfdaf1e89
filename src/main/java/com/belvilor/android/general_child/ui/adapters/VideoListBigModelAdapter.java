package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.general_child.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_child.ui.extendviews.VideoCtrlAttribute;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.DaoManager;
import unnamed.ItemAdapter;
import unnamed.ToastUtils;

/**
 * Big cards of videos, with strips of recommended topics between them (an item that is a list of
 * topics). A video card tags its wrapper, controls and preview container with its position, so an
 * AutoPlayListView can find them and play the preview in place.
 */
public abstract class VideoListBigModelAdapter<T> extends ItemAdapter<T> {

	private static final int TYPE_VIDEO = 0;
	private static final int TYPE_TOPICS = 1;

	protected String mRefer;
	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;

	public VideoListBigModelAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
		mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
	}

	public abstract void setViewInfo(int index, CustomViewHolder holder, View v, Video video);

	public abstract void setTopicInfo(int index, TopicsViewHolder holder, View v, ArrayList<Topic> topics);

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof Video ? TYPE_VIDEO : TYPE_TOPICS;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = items.get(position);
		if (getItemViewType(position) == TYPE_VIDEO) {
			CustomViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_video_big_model, null);
				holder = new CustomViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CustomViewHolder) convertView.getTag();
			}
			holder.mVideoWrap.setTag("vd_wrap_tag" + position);
			holder.mCtrlAttr.setTag("vd_ctrl_attr_tag" + position);
			holder.mVideoContainer.setTag("vd_container_tag" + position);
			setViewInfo(position, holder, convertView, (Video) item);
		} else {
			TopicsViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_recom_topics, null);
				holder = new TopicsViewHolder(convertView);
				// Inside a list the strip stays; only the overlay strip can be closed.
				holder.topicView.setColseable(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (TopicsViewHolder) convertView.getTag();
			}
			setTopicInfo(position, holder, convertView, (ArrayList<Topic>) item);
		}
		return convertView;
	}

	/**
	 * Stores one scan event of a video card. Once five or more unsent events share its refer, each
	 * is marked sent and all are reported as one "ldw" event, as wid#ctag#attr~ with the topics as
	 * ~cid.
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, String referCid, int position,
			int offline, int keep, int autoOffline) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.referCid = referCid;
		le.position = position;
		le.offlineable = offline;
		le.keepable = keep;
		le.autoOffline = autoOffline;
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
						.append(ToastUtils.generalVideoAttr(ldw.position, ldw.offlineable, ldw.keepable, ldw.autoOffline)).append("~");
			}
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer,
					"tids:" + tids.toString(), "referCid:" + referCid);
		}
	}

	public static class CustomViewHolder {
		public View mVideoWrap;
		public VideoCtrlAttribute mCtrlAttr;
		public ViewGroup mVideoContainer;
		public ImageView mTopicImg;
		public TextView mTopicTv;
		public ImageView mOfflineImg;
		public ImageView mOfflineAniImg;
		public TextView mOfflineTv;
		public ImageView mActionImg;

		public CustomViewHolder(View v) {
			mVideoWrap = v.findViewById(R.id.v_video_wrap);
			mCtrlAttr = (VideoCtrlAttribute) v.findViewById(R.id.v_ctrl_attr);
			mVideoContainer = (ViewGroup) v.findViewById(R.id.v_video_container);
			mTopicImg = (ImageView) v.findViewById(R.id.iv_topic);
			mTopicTv = (TextView) v.findViewById(R.id.tv_topic);
			mOfflineImg = (ImageView) v.findViewById(R.id.iv_offline);
			mOfflineAniImg = (ImageView) v.findViewById(R.id.iv_offline_ani);
			mOfflineTv = (TextView) v.findViewById(R.id.tv_offline);
			mActionImg = (ImageView) v.findViewById(R.id.iv_action);
		}
	}

	public static class TopicsViewHolder {
		public HorizontalScrollTopicsView topicView;

		public TopicsViewHolder(View v) {
			topicView = (HorizontalScrollTopicsView) v.findViewById(R.id.hsl_recom_topics);
		}
	}
}
