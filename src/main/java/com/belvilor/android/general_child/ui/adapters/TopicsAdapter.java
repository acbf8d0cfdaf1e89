/*
 * Binds rows of a topic list: name, icon, a like count or child-topic summary, and either a like
 * button or a more icon. It also records the cid of each bound topic in a '~'-separated string.
 * The like button toggles the like state through TopicLike, flags the hosting TopicsActivity, and
 * rebinds the list. The context must be castable to both TopicsActivity and BaseActivity for the
 * click handler's casts. Callers read the recorded cids with getScanedCids and reset them with
 * clearScanedCids.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import unnamed.DaoManager;
import com.belvilor.android.framework.store.model.Topic;
import unnamed.ToastUtils;
import unnamed.AvatarLoader;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.components.TopicLike;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.TopicsActivity;
import com.belvilor.android.general_child.ui.widget.CircleImageView;
import unnamed.ItemAdapter;

public class TopicsAdapter extends ItemAdapter<Topic> {
	/**
	 * Cids of bound topics, each followed by '~', e.g. "12~34~"; a cid is added the first time it
	 * is bound and stays until the buffer is cleared.
	 */
	private StringBuilder scanedCids = new StringBuilder();
	public OnExpandListener mExpandListener;
	
	public TopicsAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Empties the buffer in place, so later binds start a fresh set.
	 */
	public void clearScanedCids() {
		scanedCids.delete(0, scanedCids.length());
	}
	
	public String getScanedCids(){
		return scanedCids.toString();
	}

	public interface OnExpandListener {
		public void onExpand(int index, Topic topic);
	}

	public void setOnExpandListener(OnExpandListener ls) {
		this.mExpandListener = ls;
	}

	public View getView(final int i, View view, ViewGroup parent) {
		ViewHolder mHolder;
		// A holder is created and stored in the tag only for a new view; recycled views reuse the
		// holder from their tag.
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_topics, null);
			mHolder = new ViewHolder();
			mHolder.topicImg = (CircleImageView) view.findViewById(R.id.img_topic);
			mHolder.topicName = (TextView) view.findViewById(R.id.tv_topic_name);
			mHolder.topicLikeCount = (TextView) view.findViewById(R.id.tv_like);
			mHolder.topicLikeImg = (TextView) view.findViewById(R.id.tv_action_like);
			mHolder.topicMoreImg = (ImageView) view.findViewById(R.id.img_more);

			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}

		final Topic mTopic = items.get(i);

		mHolder.topicName.setText(mTopic.name);
		AvatarLoader.loadImage(String.format("http://img.media-host.example/topics/icon/%s.jpg", mTopic.cid), mHolder.topicImg);
		// Topics with children show the child count and total likes through the topic_count_liked
		// format; others show their own like count followed by a fixed suffix.
		if(mTopic.hasChildren) {
			mHolder.topicLikeCount.setText(String.format(context.getString(R.string.topic_count_liked), mTopic.childrenCount, ToastUtils.getTopicLikeCount(mTopic.totalLike)));
		} else {
			mHolder.topicLikeCount.setText(ToastUtils.getTopicLikeCount(mTopic.likeCount) + "人喜欢");
		}
		
		// Like state comes from TopicDao and sets the button's text, background and color. The
		// hasChildren check below then sets the final visibility of the like button and the more
		// icon.
		boolean liked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
		mHolder.topicLikeImg.setVisibility(liked ? View.VISIBLE : View.GONE);
		mHolder.topicLikeImg.setText(liked ? R.string.topic_liked : R.string.action_like_topic);
		mHolder.topicLikeImg.setBackgroundResource(liked ? R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
		mHolder.topicLikeImg.setTextColor(context.getResources().getColor(liked ? R.color.text_color_gray : R.color.purple));
		if(mTopic.hasChildren) {
			mHolder.topicMoreImg.setVisibility(View.VISIBLE);
			mHolder.topicLikeImg.setVisibility(View.GONE);
		} else {
			mHolder.topicMoreImg.setVisibility(View.GONE);
			mHolder.topicLikeImg.setVisibility(View.VISIBLE);
		}
		
		mHolder.topicLikeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TopicsActivity)context).mTopicLiked = true;
                // Reads the like state again at click time instead of using the value from bind
                // time, so each tap acts on the current record.
                boolean liked = DaoManager.getDao(TopicDao.class).liked(mTopic.cid);
				if(liked) {
					TopicLike.doUnlike(mTopic, true, ((BaseActivity)context).getRefer());
                    notifyDataSetChanged();
					((TextView)v).setText(R.string.topic_liked);
					v.setBackgroundResource(R.drawable.bg_action_like_sel);
					((TextView)v).setTextColor(context.getResources().getColor(R.color.text_color_gray));
				} else {
					TopicLike.doLike(mTopic, true, ((BaseActivity)context).getRefer());
                    // notifyDataSetChanged rebinds every row, which reads the like state again
                    // from TopicDao.
                    notifyDataSetChanged();
					((TextView)v).setText(R.string.topic_liked);
					v.setBackgroundResource(R.drawable.bg_action_like_sel);
					((TextView)v).setTextColor(context.getResources().getColor(R.color.text_color_gray));
				}
			}
		});

		// Prefixing '~' gives the first cid a leading delimiter, so each match is a whole cid.
		// With "a~b~", cid b finds "~b~" and is skipped, while cid ab finds no "~ab~" and is
		// appended.
		if(!("~" + scanedCids.toString()).contains("~" + mTopic.cid + "~")) {
			scanedCids.append(mTopic.cid).append("~");
		}


		return view;
	}

	class ViewHolder {
		CircleImageView topicImg;
		TextView topicName;
		TextView topicLikeCount;
		TextView topicLikeImg;
		ImageView topicMoreImg;
	}

}
