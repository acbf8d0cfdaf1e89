package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.adapter;
import static com.belvilor.android.general_child.ui.HomeScreen.card;
import static com.belvilor.android.general_child.ui.HomeScreen.drag;
import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.list;
import static com.belvilor.android.general_child.ui.HomeScreen.started;
import static com.belvilor.android.general_child.ui.HomeScreen.tap;
import static com.belvilor.android.general_child.ui.HomeScreen.texts;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.activities.UserMarketActivity;
import com.belvilor.android.general_child.ui.card.CardBannerView;
import com.belvilor.android.general_child.ui.card.CardSpineView;
import com.belvilor.android.general_child.ui.extendviews.BannerItemView;
import com.belvilor.android.general_child.ui.extendviews.LoadStatusView;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Request;
import unnamed.AdDialog;
import unnamed.LockDialog;

/**
 * The main screen as a user meets it after the launch screen: the category tabs, each page's
 * card feed from the backend, and what its buttons and cards do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class MainScreenTest {

	private static final String FEED = "/v4/recomm_ch/homeChildVideo.json";

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A header chip switches the page; a category page's topic chips narrow its feed to one topic. */
	@Test
	public void headerChipsSwitchPagesAndTopicChipsNarrowTheFeed() {
		MainActivity main = app.open();
		View header = main.findViewById(R.id.view_base_title);
		assertEquals(Arrays.asList("推荐", "儿歌", "故事", "动画", "英语"), texts(header));

		tap(header, "故事");
		assertEquals(2, ((ViewPager) main.findViewById(R.id.v_view_pager)).getCurrentItem());
		HomeRecomFragment story = main.getCurrentFragment();
		waitFor(() -> story.isViewCreated() && !story.loading);
		assertEquals("story", last(FEED).param("refer"));
		HomeRecAdapter cards = adapter(story);
		assertEquals("topic", cards.getItem(0).ct);
		View chips = card(story, 0);
		assertEquals(Arrays.asList("全部", "童话", "睡前"), texts(chips));
		assertEquals("小红帽", cards.getItem(1).video.title);

		tap(chips, "睡前");
		waitFor(() -> "story-bed".equals(last(FEED).param("refer")) && !story.loading);
		assertEquals("topic", cards.getItem(0).ct);
		assertEquals(4, cards.getDataCount());
		for (int i = 1; i < cards.getDataCount(); i++) {
			CardContent.Card c = cards.getItem(i);
			assertTrue(c.ct, c.video != null ? "story-bed".equals(c.video.topicids[0])
					: c.playlist != null ? "story-bed".equals(c.playlist.cid) : "card_mix".equals(c.ct));
		}
	}

	/**
	 * Pulling past the end asks for the page after the last one and appends it; after the last page
	 * nothing more is asked; pulling at the start loads the first page again.
	 */
	@Test
	public void loadMoreAppendsTheNextPageAndPullToRefreshReloads() {
		MainActivity main = app.open();
		HomeRecomFragment home = main.getHomeFragment();
		HomeRecAdapter cards = adapter(home);
		assertEquals(2 + 20, cards.getDataCount());
		assertNull(last(FEED).param("start"));
		String lastTitle = texts(card(home, 21)).get(0);

		drag(list(home), 700, 100);
		waitFor(() -> app.sent(FEED).size() == 2 && !home.loading);
		assertEquals("20", last(FEED).param("start"));
		assertEquals(2 + 25, cards.getDataCount());
		assertEquals(lastTitle, texts(card(home, 21)).get(0));

		card(home, cards.getDataCount() - 1);
		drag(list(home), 700, 100);
		idle(1000);
		assertEquals(2, app.sent(FEED).size());

		card(home, 0);
		drag(list(home), 100, 700);
		waitFor(() -> app.sent(FEED).size() == 3 && !home.loading);
		assertNull(last(FEED).param("start"));
		assertEquals(2 + 20, cards.getDataCount());
		assertEquals("kept", cards.getItem(0).ct);
	}

	/** A page whose feed failed keeps its local cards and offers a retry that loads the feed. */
	@Test
	public void retryOnTheStatusViewLoadsTheFeedThatFailed() {
		app.backend.failNext(FEED, 500);
		MainActivity main = app.open();
		HomeRecomFragment home = main.getHomeFragment();
		LoadStatusView status = (LoadStatusView) home.rootView.findViewById(R.id.lsv_context);
		assertEquals(LoadStatusView.Status.DATA_ERROR, status.status);
		assertEquals(Arrays.asList("kept", "spine"), types(adapter(home)));

		status.findViewById(R.id.iv_load_status).performClick();
		waitFor(() -> app.sent(FEED).size() == 2 && !home.loading);
		assertEquals(LoadStatusView.Status.NONE, status.status);
		assertEquals(2 + 20, adapter(home).getDataCount());
	}

	/** The back-to-top button shows once the list is past its fifth card and brings it back. */
	@Test
	public void backToTopReturnsToTheFirstCard() {
		MainActivity main = app.open();
		HomeRecomFragment home = main.getHomeFragment();
		View back = main.findViewById(R.id.iv_return);
		assertEquals(View.GONE, back.getVisibility());
		card(home, 12);
		assertEquals(View.VISIBLE, back.getVisibility());

		back.performClick();
		waitFor(() -> back.getVisibility() == View.GONE);
		assertNotNull(list(home).getRecyclerView().findViewHolderForAdapterPosition(0));
	}

	/**
	 * Every card the feeds bring draws its data: the kept and character cards first on the
	 * recommendation page, then banners, videos, playlists and mixed columns.
	 */
	@Test
	public void everyCardDrawsItsData() {
		MainActivity main = app.open();
		HomeRecomFragment home = main.getHomeFragment();
		HomeRecAdapter cards = adapter(home);
		assertEquals(Arrays.asList("玩具店", "下载", "收藏", "历史", "管理"), texts(card(home, 0)));
		assertTrue(card(home, 1) instanceof CardSpineView);
		assertTrue(card(home, 2) instanceof CardBannerView);
		assertEquals(3, ((ViewGroup) card(home, 2).findViewById(R.id.llayout_banner_indicator)).getChildCount());
		List<String> types = new ArrayList<>();
		for (int i = 3; i < cards.getDataCount(); i++) {
			CardContent.Card c = cards.getItem(i);
			types.add(c.ct);
			List<String> shown = texts(card(home, i));
			if ("card_mix".equals(c.ct)) {
				assertEquals(Arrays.asList(title(c.cards.get(0)), title(c.cards.get(1))), shown);
			} else {
				assertEquals(Arrays.asList(title(c)), shown);
			}
		}
		assertTrue(types.containsAll(Arrays.asList("v", "bodan", "q", "card_mix")));
		ImageView picture = (ImageView) card(home, 3).findViewById(R.id.sdv_video_list_thumbnail);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
	}

	/**
	 * A video card opens the player with its video and a playlist card with its playlist; a second
	 * card tapped within two seconds opens nothing. Banners open their targets.
	 */
	@Test
	public void cardTapsOpenThePlayerOrTheBannersTarget() throws Exception {
		MainActivity main = app.open();
		HomeRecomFragment home = main.getHomeFragment();
		HomeRecAdapter cards = adapter(home);
		assertEquals("v", cards.getItem(3).ct);
		card(home, 3).findViewById(R.id.cv_card_view).performClick();
		Intent play = started(main, PlayActivity.class);
		assertEquals("h-v01", ((Video) play.getSerializableExtra("extra_video")).wid);
		assertEquals("小星星", ((Video) play.getSerializableExtra("extra_video")).title);

		assertEquals("bodan", cards.getItem(7).ct);
		card(home, 7).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		Thread.sleep(2100);
		card(home, 7).performClick();
		play = started(main, PlayActivity.class);
		PlayList playlist = (PlayList) play.getSerializableExtra("extra_bodan");
		assertEquals("h-p-song-kids", playlist.id);
		assertEquals(4, playlist.videos.size());

		Thread.sleep(2100);
		ViewPager banners = (ViewPager) card(home, 2).findViewById(R.id.cvp_ad_view_pager);
		banner(banners, 0).performClick();
		assertEquals("h-v01", ((Video) started(main, PlayActivity.class).getSerializableExtra("extra_video")).wid);
		banner(banners, 1).performClick();
		started(main, UserMarketActivity.class);
		banner(banners, 2).performClick();
		assertTrue(started(main, CommonWebviewActivity.class).toString().length() > 0);
	}

	/**
	 * The kept card's tiles open the toy shop, downloads, favourites and history; the manager tile
	 * asks a product of two digits: a wrong answer keeps the settings closed, the right one opens them.
	 */
	@Test
	public void keptTilesOpenTheirScreensAndTheManagerTileIsGuardedByASum() {
		MainActivity main = app.open();
		View kept = card(main.getHomeFragment(), 0);
		kept.findViewById(R.id.layout_toy_store).performClick();
		started(main, UserMarketActivity.class);
		kept.findViewById(R.id.layout_download).performClick();
		started(main, DownloadActivity.class);
		kept.findViewById(R.id.layout_favor).performClick();
		started(main, FavoriteActivity.class);
		kept.findViewById(R.id.layout_history).performClick();
		started(main, HistoryActivity.class);

		kept.findViewById(R.id.layout_manager).performClick();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock instanceof LockDialog && lock.isShowing());
		String[] sum = ((TextView) lock.findViewById(R.id.tv_input_tip)).getText().toString().split("X|=");
		int answer = Integer.parseInt(sum[0].trim()) * Integer.parseInt(sum[1].trim());
		int wrong = answer < 10 ? (answer == 9 ? 8 : answer + 1) : (answer >= 90 ? answer - 1 : answer + 1);
		enter(lock, wrong);
		idle(1500);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(lock.isShowing());
		assertEquals("", ((TextView) lock.findViewById(R.id.tv_number_result)).getText().toString());

		enter(lock, answer);
		idle(1500);
		assertEquals("phome", started(main, ManageActivity.class).getStringExtra("refer"));
		assertFalse(lock.isShowing());
	}

	/**
	 * From the second launch on the main screen shows the backend's notice over it; a tap on its
	 * picture opens its page, a tap beside it closes it; a notice is shown once.
	 */
	@Test
	public void theNoticePopupShowsOnceAndClosesOnATapBesideIt() {
		app.open();
		idle(1000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof AdDialog);

		MainActivity second = app.open();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog notice = ShadowDialog.getLatestDialog();
		ImageView picture = (ImageView) notice.findViewById(R.id.iv_ad_cover);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		picture.performClick();
		started(second, CommonWebviewActivity.class);
		notice.findViewById(R.id.root_view).performClick();
		assertFalse(notice.isShowing());

		app.open();
		idle(1000);
		assertEquals(3, app.sent("/adv4/ins/getChildAd.json").size());
		int notices = 0;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			notices += shown instanceof AdDialog ? 1 : 0;
		}
		assertEquals(1, notices);
	}

	private static String title(CardContent.Card c) {
		return c.video != null ? c.video.title : c.playlist.name;
	}

	private static List<String> types(HomeRecAdapter cards) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < cards.getDataCount(); i++) {
			out.add(cards.getItem(i).ct);
		}
		return out;
	}

	/** The banner tile shown after paging the banner card to banner index. */
	private static View banner(ViewPager pager, int index) {
		int count = pager.getAdapter().getCount() > 3 ? 3 : pager.getAdapter().getCount();
		int item = pager.getCurrentItem() - pager.getCurrentItem() % count + index;
		pager.setCurrentItem(item, false);
		idle(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child instanceof BannerItemView && child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		throw new AssertionError("banner " + index + " not shown");
	}

	/** Types the number on the lock's digit pad. */
	private static void enter(Dialog lock, int number) {
		GridView digits = (GridView) lock.findViewById(R.id.gv_lock_number);
		for (char c : String.valueOf(number).toCharArray()) {
			int position = c == '0' ? 9 : c - '1';
			digits.performItemClick(digits.getChildAt(position), position, position);
		}
	}

	private Request last(String path) {
		List<Request> sent = app.sent(path);
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}
}
