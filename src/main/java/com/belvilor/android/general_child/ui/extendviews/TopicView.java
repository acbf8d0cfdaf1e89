/*
 * Renders one topic as a tappable row: its icon, its name, a status line, and a like/unlike action
 * button. setTopic or refresh fills every view from mTopic and from the liked flag that TopicDao
 * holds for mTopic.cid. Tapping the row opens the topic's video screen. Tapping the action either
 * asks before unliking or likes at once, then restyles the button by hand. Both click handlers
 * read mTopic, so setTopic must supply a topic first, and they cast the context to BaseActivity to
 * get the refer value.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.DateUtils;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.config.WaquAPI;
import com.belvilor.android.general_child.dialog.MAlertDialog;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.TopicVideosActivity;
import com.belvilor.android.general_child.ui.widget.CircleImageView;

import java.util.List;

public class TopicView extends LinearLayout {

	public Topic mTopic;
	public CircleImageView mTopicImg;
	public TextView mTopicName;
	public TextView mTopicLikeCount;

	public TextView mMoreTv;

	private TextView mLikeAction;

	/**
	 * Set to true on every tap of the like action, whether liking or unliking, and never reset
	 * here, so callers can tell that the user touched it.
	 */
	public boolean hasLikeAction;

	public TopicView(Context context) {
		super(context);
		init();
	}

	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Passed to TopicLike on both like and unlike; whether it is null also decides one flag of
	 * doLike.
	 */
	private OnTopicLikedListener mListener;
	
	public void setOnTopicLikedFeedbackRecomTopics(OnTopicLikedListener listener) {
		mListener = listener;
	}
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_topic_view,
				this);
		mTopicImg = (CircleImageView) findViewById(R.id.img_topic);
		mTopicName = (TextView) findViewById(R.id.tv_topic_name);
		mTopicLikeCount = (TextView) findViewById(R.id.tv_like);

		mLikeAction = (TextView) findViewById(R.id.tv_action_like);

		mMoreTv = (TextView) findViewById(R.id.iv_topic_more);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The host context must be both an Activity and a BaseActivity, because it is cast
				// to each.
				TopicVideosActivity.invoke((Activity) getContext(), mTopic, ((BaseActivity) getContext()).getRefer());
			}
		});

		mLikeAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hasLikeAction = true;
				// The liked state is read again from the DAO at tap time rather than taken from
				// the last initView, so a change made elsewhere is respected.
				boolean liked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
				if (liked) {
					MAlertDialog.showAlert(getContext(), "",R.string.app_cancel_unlike_topic, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The liked list is read only when the user confirms the dialog. With
							// one liked topic a toast is shown and nothing changes; with three,
							// this topic is unliked.
							List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
							// at least one liked topic must remain
							if (topics.size() == 1) {
								ToastUtils.showToast(Application.getInstance(), "至少保留一个喜欢的频道", Toast.LENGTH_SHORT);
							} else {
								TopicLike.doUnlike(mTopic, true, mListener, ((BaseActivity) getContext()).getRefer());
								// Only the button is restyled here; the status line keeps showing
								// the update date until setTopic or refresh runs again.
								mLikeAction.setText(R.string.action_like_topic);
								mLikeAction.setBackgroundResource(R.drawable.bg_action_like_normal);
								mLikeAction.setTextColor(getResources().getColor(R.color.purple));
							}
						}
					});
				}
				else {
					// The second argument is true only when no listener is set; the button is then
					// switched to the liked look without waiting for a result.
					TopicLike.doLike(mTopic, mListener == null, true, mListener, ((BaseActivity) getContext()).getRefer());
					mLikeAction.setText(R.string.topic_liked);
					mLikeAction.setBackgroundResource(R.drawable.bg_action_like_sel);
					mLikeAction.setTextColor(getResources().getColor(R.color.text_color_gray));
				}
			}
		});
	}

	public void setTopic(Topic topic) {
		this.mTopic = topic;
		if (mTopic != null) {
			initView();
		}
	}
	
	public void refresh() {
		if (mTopic != null) {
			initView();
		}
	}

	private void initView() {
		mTopicName.setText(mTopic.name);
		// The icon address comes from a configured template, with a built-in fallback, with the
		// topic cid substituted for the %s.
		AvatarLoader.loadImage(String.format(WaquAPI.host("url_old_img_api", "http://img.kidvideo.example/topics/icon/%s.jpg"), mTopic.cid), mTopicImg);
		boolean liked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);

		String updateTime = DateUtils.formatDate(mTopic.lastUpdate, "yyyy-MM-dd") + "更新";
		String likeCount = ToastUtils.getTopicLikeCount(mTopic.likeCount) + "人喜欢";

		// A liked topic shows its last update date, formatted yyyy-MM-dd with a suffix; otherwise
		// the line shows the formatted like count with its suffix.
		mTopicLikeCount.setText(liked ? updateTime : likeCount);
		mLikeAction.setText(liked ? R.string.topic_liked : R.string.action_like_topic);
		mLikeAction.setTextColor(getResources().getColor(liked ? R.color.text_color_gray : R.color.purple));
		mLikeAction.setBackgroundResource(liked ? R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
	}

}
