package com.belvilor.android.general_child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.general_child.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.extendviews.AutoPlayListView;
import com.belvilor.android.general_child.ui.extendviews.VideoCtrlAttribute;
import com.belvilor.android.general_child.ui.fragments.TopicOrdersBigModelFragment;
import com.belvilor.android.general_child.ui.fragments.TopicRecomBigModelFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Request;
import unnamed.DaoManager;
import unnamed.PrefUtils;

/**
 * A topic's video page: its name and like button in the title, a recommended and a ranking tab,
 * and big video cards with strips of related topics between them.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicVideosActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		PrefUtils.setProfile("general_child");
		backend = Backend.startForApp();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static List<?> items(AutoPlayListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return ((TopicVideoListBigModelAdapter) adapter).getItems();
	}

	private static <T> T fragment(TopicVideosActivity activity, Class<T> type) {
		for (Object f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private List<Request> likes() {
		List<Request> out = new ArrayList<Request>();
		for (Request r : backend.received()) {
			if (r.path.equals("/v2.1/m/and/general_child/like.json")) {
				out.add(r);
			}
		}
		return out;
	}

	private Request sent(String path) {
		Request last = null;
		for (Request r : backend.received()) {
			if (r.path.equals(path)) {
				last = r;
			}
		}
		return last;
	}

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
		TopicVideosActivity activity = open(topic("song", "儿歌"));
		TextView like = (TextView) activity.findViewById(R.id.btn_action_attention);
		like.performClick();
		assertEquals(activity.getString(R.string.topic_liked), like.getText().toString());
		waitFor(() -> sent("/v2.1/m/and/general_child/like.json") != null);
		Request sent = sent("/v2.1/m/and/general_child/like.json");
		assertEquals("song", sent.param("cid"));
		assertEquals("1", sent.param("action"));
		// The liked topic is no longer among the server's recommendations of the next page.
		TopicRecomBigModelFragment recom = fragment(open(topic("dino", "恐龙世界")), TopicRecomBigModelFragment.class);
		waitFor(() -> recom.mVideosContent != null);
		for (Topic t : recom.mVideosContent.getRecomTopics()) {
			assertTrue(!"song".equals(t.cid));
		}
	}

	@Test
	public void unlikeIsConfirmedAndTheLastLikedTopicStays() {
		DaoManager.getDao(TopicDao.class).deleteAll();
		TopicVideosActivity science = open(topic("science", "科普"));
		science.findViewById(R.id.btn_action_attention).performClick();
		TopicVideosActivity craft = open(topic("craft", "手工"));
		craft.findViewById(R.id.btn_action_attention).performClick();
		waitFor(() -> likes().size() == 2);

		craft.findViewById(R.id.btn_action_attention).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> likes().size() == 3);
		assertEquals("craft", likes().get(2).param("cid"));
		assertEquals("0", likes().get(2).param("action"));

		// The one liked topic left can't be unliked: the app says so and tells the server nothing.
		science.findViewById(R.id.btn_action_attention).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "至少保留一个喜欢的频道".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, likes().size());
		assertTrue(DaoManager.getDao(TopicDao.class).liked("science"));
	}

	@Test
	public void bothTabsLoadTheTopicsVideosPageByPage() {
		TopicVideosActivity activity = open(topic("dino", "恐龙世界"));
		TopicRecomBigModelFragment recom = fragment(activity, TopicRecomBigModelFragment.class);
		TopicOrdersBigModelFragment ranking = fragment(activity, TopicOrdersBigModelFragment.class);
		waitFor(() -> items(recom.mListView).size() > 0 && items(ranking.mListView).size() > 0);

		// Newest first, 5 to a page, with the recommended topics as one entry after the first video.
		List<?> recomItems = items(recom.mListView);
		assertEquals(6, recomItems.size());
		assertEquals("化石里的秘密", ((ScanVideo) recomItems.get(0)).title);
		assertTrue(recomItems.get(1) instanceof List);
		// The ranking tab asks for the topic by cid and shows the most watched first.
		assertEquals("霸王龙来了", ((ScanVideo) items(ranking.mListView).get(0)).title);
		assertEquals("dino", sent("/v2.1/m/and/general_child/rankings.json").param("cid"));

		// The next page starts at the last_post of the first: the two videos left, no topic block.
		recom.onMore();
		waitFor(() -> items(recom.mListView).size() == 8);
		assertEquals("5", sent("/v2.1/m/and/c/general_child/dino.json").param("start"));
		assertEquals("龙宝宝", ((ScanVideo) items(recom.mListView).get(7)).title);
	}

	@Test
	public void aFailedFirstPageShowsTheLoadError() {
		backend.failNext("/v2.1/m/and/general_child/rankings.json", 500);
		TopicVideosActivity activity = open(topic("song", "儿歌"));
		TopicOrdersBigModelFragment ranking = fragment(activity, TopicOrdersBigModelFragment.class);
		LoadStatusView status = (LoadStatusView) ranking.getView().findViewById(R.id.v_status);
		waitFor(() -> sent("/v2.1/m/and/general_child/rankings.json") != null
				&& status.status != LoadStatusView.Status.LOADING);
		assertTrue(status.status == LoadStatusView.Status.EMPTY || status.status == LoadStatusView.Status.NO_NET);
		assertTrue(items(ranking.mListView).isEmpty());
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
