package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.general_child.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_child.ui.extendviews.VideoCtrlAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's video page: its name and like button in the title, a recommended and a ranking tab,
 * and big video cards with strips of related topics between them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicVideosActivityTest {

	private static Topic topic(String cid, String name) {
		Topic topic = new Topic();
		topic.cid = cid;
		topic.name = name;
		return topic;
	}

	private static TopicVideosActivity open(Topic topic) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicVideosActivity.class);
		intent.putExtra("topic", topic);
		return Robolectric.buildActivity(TopicVideosActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheTopicWithItsTwoTabs() {
		TopicVideosActivity activity = open(topic("c42", "恐龙世界"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("恐龙世界", ((TextView) activity.findViewById(R.id.tv_title_content)).getText().toString());
		TextView like = (TextView) activity.findViewById(R.id.btn_action_attention);
		assertEquals(View.VISIBLE, like.getVisibility());
		assertEquals(activity.getString(R.string.action_like_topic), like.getText().toString());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// A topic not liked yet opens on the ranking tab.
		assertEquals(TopicVideosActivity.TAB_RANK, activity.getSelectTab());
		assertEquals("pto", activity.getRefer());
	}

	@Test
	public void likeButtonLikesTheTopic() {
		TopicVideosActivity activity = open(topic("c43", "儿歌"));
		TextView like = (TextView) activity.findViewById(R.id.btn_action_attention);
		like.performClick();
		assertEquals(activity.getString(R.string.topic_liked), like.getText().toString());
	}

	@Test
	public void cardsCarryTheTagsThePreviewListLooksFor() {
		TopicVideosActivity activity = open(topic("c44", "动画"));
		TopicVideoListBigModelAdapter adapter = new TopicVideoListBigModelAdapter(activity, "ptr", topic("c44", "动画"));

		ScanVideo video = new ScanVideo();
		video.wid = "w1";
		video.title = "小恐龙";
		video.duration = 90;
		video.createTime = String.valueOf(System.currentTimeMillis());
		List<Topic> related = new ArrayList<Topic>();
		related.add(topic("c45", "科普"));
		List<Object> items = new ArrayList<Object>();
		items.add(video);
		items.add(new ArrayList<Topic>(related));
		adapter.addAll(items);

		FrameLayout parent = new FrameLayout(activity);
		View card = adapter.getView(0, null, parent);
		assertNotNull(card.findViewWithTag("vd_wrap_tag0"));
		VideoCtrlAttribute ctrl = (VideoCtrlAttribute) card.findViewWithTag("vd_ctrl_attr_tag0");
		assertEquals("小恐龙", ctrl.mVideoDesc.getText().toString());
		assertEquals("01:30", ctrl.mDurationTv.getText().toString());
		assertNotNull(card.findViewWithTag("vd_container_tag0"));
		assertEquals(activity.getString(R.string.video_offline),
				((TextView) card.findViewById(R.id.tv_offline)).getText().toString());

		View strip = adapter.getView(1, null, parent);
		assertTrue(strip instanceof HorizontalScrollTopicsView);
		assertEquals(2, adapter.getViewTypeCount());
	}
}
