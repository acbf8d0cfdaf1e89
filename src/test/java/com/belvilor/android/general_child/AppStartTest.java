package com.belvilor.android.general_child;

import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.CategoryDao;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.LaunchActivity;
import com.belvilor.android.general_child.ui.MainActivity;
import com.belvilor.android.general_child.ui.fragments.HomeRecomFragment;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;
import com.belvilor.android.general_child.widget.wqrecycler.WqRecyclerView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import backend.Backend;
import backend.Request;
import unnamed.DaoManager;
import unnamed.PrefUtils;

/**
 * The app starts as the manifest says: WaquApplication is created and its onCreate sets up the
 * session, the database and preference names and push before any screen opens; the launcher
 * screen then leads to the main screen, served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private Backend backend;

	/**
	 * Robolectric makes a new application for each test in one JVM, while WaquApplication keeps
	 * the first instance it was given; it is pointed at this test's one.
	 */
	@Before
	public void setUp() throws Exception {
		HomeScreen.useThisTestsApplication();
	}

	@After
	public void tearDown() {
		if (backend != null) {
			backend.stop();
		}
	}

	@Test
	public void applicationStartsFromTheManifest() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof WaquApplication);
		assertSame(app, WaquApplication.getInstance());
		assertSame(app, com.belvilor.android.framework.Application.getInstance());

		WaquApplication waqu = (WaquApplication) app;
		assertTrue(waqu.isActivityStackEmpty());
		assertEquals(0, waqu.getActivityCount());

		// The database name comes from the session and is stored for the DAOs to open.
		assertEquals(Session.getInstance().getDbName("general_child"), PrefUtils.getDatabaseName());
		assertFalse(PrefUtils.getDatabaseName().isEmpty());
		PrefUtils.putString("app_start_probe", "kept");
		assertEquals("kept", PrefUtils.getString("app_start_probe", ""));

		SearchHistoryDao dao = DaoManager.getDao(SearchHistoryDao.class);
		assertNotNull(dao);
		dao.saveSearchHistory("bear");
		assertEquals("bear", dao.getRecent(8).get(0).keyword);
	}

	@Test
	public void launchScreenLeadsToMainScreen() throws Exception {
		backend = Backend.startForApp();
		ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
		LaunchActivity launchActivity = launch.get();
		assertSame(launchActivity, WaquApplication.getInstance().getTopActivity());
		// A user exists from the first launch on.
		assertNotNull(Session.getInstance().getCurUserInfo());
		assertEquals(1, PrefUtils.getInt("flag_app_launch_count", 0));

		// A new device gets no splash ad: the splash video plays; when it ends the main screen opens.
		VideoView video = (VideoView) launchActivity.findViewById(R.id.play_controller);
		waitFor(() -> shadowOf(video).getOnCompletionListener() != null);
		assertNotNull(sent("/adv4/open/waquBootAd.json"));
		assertNotNull(sent("/adv4/material/getAdInfos.json"));
		assertNotNull(sent("/v4/config/appconfig.json"));
		assertNotNull(sent("/live/toy/getToyMsgNum.json"));
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		waitFor(launchActivity::isFinishing);
		Intent next = shadowOf(launchActivity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity mainActivity = main.get();
		assertSame(mainActivity, WaquApplication.getInstance().getTopActivity());
		assertNotNull(WaquApplication.getInstance().getHandler());
		// The character view's host came up, so the home page gets the character card.
		assertTrue(mainActivity.xiaowaEnabled);
		assertNotNull(mainActivity.xiaowaView);
		waitFor(() -> mainActivity.getHomeFragment() != null && mainActivity.getHomeFragment().isViewCreated());
		HomeRecomFragment home = mainActivity.getHomeFragment();
		// The tabs are the locally built recommendation tab, then the backend's categories, which
		// are kept for the next start.
		assertEquals(Arrays.asList("推荐", "儿歌", "故事", "动画", "英语"), HomeScreen.texts(mainActivity.findViewById(R.id.view_base_title)));
		assertEquals(4, DaoManager.getDao(CategoryDao.class).loadAll().size());
		// The first tab's page asks the backend for its cards and starts with the local kept and
		// character cards.
		assertEquals("2", home.category.cid);
		waitFor(() -> sent("/v4/recomm_ch/homeChildVideo.json") != null && !home.loading);
		Request cards = sent("/v4/recomm_ch/homeChildVideo.json");
		assertEquals("2", cards.param("refer"));
		assertEquals("20", cards.param("size"));
		assertEquals("1", cards.param("withOp"));
		assertNotNull(sent("/v4/recomm_ch/generalProfileTopics.json"));
		WqRecyclerView list = (WqRecyclerView) home.rootView.findViewById(R.id.home_list_view);
		HomeRecAdapter adapter = (HomeRecAdapter) list.getRecyclerView().getAdapter();
		assertEquals("kept", adapter.getItem(0).ct);
		assertEquals("spine", adapter.getItem(1).ct);
		assertEquals("op", adapter.getItem(2).ct);
		assertEquals("小星星", adapter.getItem(3).video.title);

		// Both screens leave the application's activity stack when they are destroyed.
		launch.pause().stop().destroy();
		assertSame(mainActivity, WaquApplication.getInstance().getTopActivity());
		main.pause().stop().destroy();
		assertTrue(WaquApplication.getInstance().isActivityStackEmpty());
	}

	/**
	 * From the second launch on the launch screen shows the backend's splash ad: its countdown
	 * runs out into the main screen; its skip button leads to the splash video; a tap on it opens
	 * the ad's page.
	 */
	@Test
	public void splashAdCountsDownOrIsSkippedOrOpensItsPage() throws Exception {
		backend = Backend.startForApp();
		HomeScreen.leave(Robolectric.buildActivity(LaunchActivity.class).setup().get());

		LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		TextView skip = (TextView) second.findViewById(R.id.tv_jump_ad);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		assertEquals("跳过 5", skip.getText().toString());
		ImageView ad = (ImageView) ((ViewGroup) second.findViewById(R.id.rlayout_ad_view)).getChildAt(0);
		waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
		HomeScreen.idle(1000);
		assertEquals("跳过 4", skip.getText().toString());
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		VideoView video = (VideoView) second.findViewById(R.id.play_controller);
		assertFalse(shadowOf(video).getCurrentVideoState() == ShadowVideoView.START);

		LaunchActivity third = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		TextView skipThird = (TextView) third.findViewById(R.id.tv_jump_ad);
		waitFor(() -> skipThird.getVisibility() == View.VISIBLE);
		skipThird.performClick();
		assertEquals(View.GONE, third.findViewById(R.id.rlayout_ad_view).getVisibility());
		VideoView splash = (VideoView) third.findViewById(R.id.play_controller);
		assertEquals(ShadowVideoView.START, shadowOf(splash).getCurrentVideoState());
		assertEquals(MainActivity.class.getName(), HomeScreen.leave(third).getComponent().getClassName());

		LaunchActivity fourth = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		waitFor(() -> fourth.findViewById(R.id.tv_jump_ad).getVisibility() == View.VISIBLE);
		fourth.findViewById(R.id.rlayout_ad_view).performClick();
		Intent page = shadowOf(fourth).getNextStartedActivity();
		assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(backend.baseUrl() + "static/child/ad/boot-1.html", ((Message) page.getSerializableExtra("extra_message")).url);
	}

	private Request sent(String path) {
		for (Request r : backend.received()) {
			if (path.equals(r.path)) {
				return r;
			}
		}
		return null;
	}
}
