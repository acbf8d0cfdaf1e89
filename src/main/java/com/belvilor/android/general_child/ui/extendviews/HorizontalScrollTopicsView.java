/*
 * A horizontal strip of recommended topics. Each topic has an icon, a name and a like/unlike
 * toggle. setTopics() feeds the list to a fresh ScrollTopicAdapter and keeps it so item clicks can
 * map a position back to a Topic. Each bind records an exposure event and, once enough events
 * share a refer, reports them in one analytics event. The host context is cast to BaseActivity and
 * Activity, and some actions are forwarded only when it is a TopicVideosActivity.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.Analytics;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import unnamed.ItemAdapter;

import java.util.List;

public class HorizontalScrollTopicsView extends RelativeLayout implements LinearListView.OnItemClickListener{
	
	private ScrollTopicAdapter mAdapter;
	private TextView mTitleTv;
	private TextView mCloseTv;
	private LinearListView mLinearLv;
	/**
	 * Must be the same list handed to the adapter, because onItemClick indexes it by row position.
	 */
	private List<Topic> mTopics;
	/**
	 * Null means no current topic: the title uses the generic recommendation string and the opened
	 * topic gets no source cid.
	 */
	private Topic mCurTopic;

	@TargetApi(11)
	public HorizontalScrollTopicsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HorizontalScrollTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalScrollTopicsView(Context context) {
		super(context);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_horizontalscroll_topics, this);
		mTitleTv = (TextView) findViewById(R.id.tv_like_topic_title);
		mCloseTv = (TextView) findViewById(R.id.tv_like_topic_close);
		mLinearLv = (LinearListView) findViewById(R.id.ll_recom_topics);
		mLinearLv.setOnItemClickListener(this);
		mCloseTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only TopicVideosActivity shows the strip as an overlay that can be closed. In any
				// other host the tap does nothing.
				if (getContext() instanceof TopicVideosActivity) {
					((TopicVideosActivity)getContext()).hideRecomTopics();
				}
			}
		});
	}
	
	public void setTopics(List<Topic> topics) {
		mTopics = topics;
		mAdapter = new ScrollTopicAdapter(getContext());
		mAdapter.addAll(mTopics);
		mLinearLv.setAdapter(mAdapter);
	}
	
	public void setCurTopic(Topic topic) {
		mCurTopic = topic;
		mTitleTv.setText(mCurTopic == null ? getResources().getString(R.string.app_recom) 
				: String.format(getContext().getString(R.string.topic_recomm), mCurTopic.name));
	}
	
	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setColseable(int visibility) {
		mCloseTv.setVisibility(visibility);
	}
	
	class ScrollTopicAdapter extends ItemAdapter<Topic> {

		public ScrollTopicAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Topic topic = items.get(position);
			View view = inflater.inflate(R.layout.list_item_grid_topc, null);
			TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
			final TextView likeAction = (TextView) view.findViewById(R.id.tv_action_like);
			ImageView headicon = (ImageView) view.findViewById(R.id.img_share);
			nameTv.setText(topic.name);
			// The topic cid fills the %s placeholder of the configured image URL pattern, or of
			// the fallback pattern when no host value is configured.
			AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.videoapp.example/topics/icon/%s.jpg"), topic.cid), headicon);
			boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
			likeAction.setText(liked ? R.string.topic_liked :R.string.action_like_topic);
			likeAction.setTextColor(getResources().getColor(liked ? R.color.text_color_gray : R.color.purple));
			likeAction.setBackgroundResource(liked ?R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
			
			likeAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-read at tap time instead of reusing the bound value, so repeated taps on
					// the same row keep toggling correctly.
					boolean liked = DaoManager.getDao(TopicDao.class).liked(topic.cid);
					if (liked) {
						// Requires the host context to be a BaseActivity; any other context throws
						// ClassCastException here.
						TopicLike.doUnlike(topic, false, ((BaseActivity)getContext()).getRefer());
						likeAction.setText(R.string.action_like_topic);
						likeAction.setBackgroundResource(R.drawable.bg_action_like_normal);
						likeAction.setTextColor(getResources().getColor(R.color.purple));
					} else {
						TopicLike.doLike(topic, false, ((BaseActivity)getContext()).getRefer());
						likeAction.setText(R.string.topic_liked);
						likeAction.setBackgroundResource(R.drawable.bg_action_like_sel);
						likeAction.setTextColor(getResources().getColor(R.color.text_color_gray));
					}
					if (getContext() instanceof TopicVideosActivity) {
						((TopicVideosActivity)getContext()).refreshOtherAdapter();
					}
				}
			});
			// Runs on every bind, so a row bound again is recorded again as a separate exposure.
			analyticsScanedCids(topic, ((BaseActivity)context).getRefer(), position);
			return view;
		}
		
		/**
		 * Saves one exposure per call, then loads the events stored under the same refer. At five
		 * or more, it marks each one sent, builds "cid#attr~" per event (five events give five
		 * "~"-terminated parts) and sends them as a single "ldc" event.
		 */
		protected void analyticsScanedCids(Topic topic, String refer, int position) {
			LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), refer);
			le.position = position;
			DaoManager.getDao(LpwEventDao.class).saveEntity(le);
			List<LpwEvent> lpws = DaoManager.getDao(LpwEventDao.class).loadByRefer(le.refer);
			if (lpws.size() >= 5) {
				StringBuilder sb = new StringBuilder();
				for (LpwEvent lpw : lpws) {
					lpw.isSend = 1;
					DaoManager.getDao(LpwEventDao.class).update(lpw);
					sb.append(lpw.cid).append("#")
					  .append(ToastUtils.generalVideoAttr(lpw.position, 0, 0, 0))
					  .append("~");
				}
				String cids = sb.toString();
				Analytics.getInstance().event("ldc", "cids:" + cids, "refer:" + refer);
			}
		}
	}

	@Override
	public void onItemClick(View parentView, View view, int position) {
		// Position indexes mTopics, so setTopics() must have run. The host must be both an
		// Activity and a BaseActivity.
		TopicVideosActivity.invoke((Activity) getContext(), mTopics.get(position), ((BaseActivity)getContext()).getRefer(), 
				mCurTopic == null ? null : mCurTopic.cid);
	}
}
