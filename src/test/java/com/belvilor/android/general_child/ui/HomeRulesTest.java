package com.belvilor.android.general_child.ui;

import static com.belvilor.android.general_child.ui.HomeScreen.card;
import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.texts;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.card.CardEmptyView;
import com.belvilor.android.general_child.ui.card.CardHomeBodanView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HomeRecAdapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;
import java.util.Collections;

import unnamed.DaoManager;
import unnamed.DeviceHelper;

/** The rules the launch and main screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class HomeRulesTest {

	private static final String CATEGORIES = "/v4/recomm_ch/generalProfileTopics.json";

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Without categories the main screen still has its local recommendation tab; categories once
	 * served are kept and build the tabs when the backend later fails.
	 */
	@Test
	public void keptCategoriesBuildTheTabsWhenTheBackendFails() {
		app.backend.failNext(CATEGORIES, 500);
		assertEquals(Collections.singletonList("推荐"), texts(app.open().findViewById(R.id.view_base_title)));

		MainActivity second = app.open();
		waitFor(() -> texts(second.findViewById(R.id.view_base_title)).size() == 5);

		app.backend.failNext(CATEGORIES, 500);
		MainActivity third = app.open();
		assertEquals(Arrays.asList("推荐", "儿歌", "故事", "动画", "英语"), texts(third.findViewById(R.id.view_base_title)));
		assertEquals(3, app.sent(CATEGORIES).size());
	}

	/** A splash ad's countdown lasts at least three seconds, and its skip button works only when the ad allows it. */
	@Test
	public void splashCountdownIsAtLeastThreeSecondsAndSkipNeedsTheAdsLeave() {
		JsonObject boot = app.backend.catalog().object("homeAds").getAsJsonObject("boot");
		boot.addProperty("duration", 1);
		boot.addProperty("skipType", 0);
		HomeScreen.leave(app.launch());

		LaunchActivity launch = app.launch();
		TextView skip = (TextView) launch.findViewById(R.id.tv_jump_ad);
		waitFor(() -> skip.getVisibility() == View.VISIBLE);
		assertEquals("3 秒", skip.getText().toString());
		skip.performClick();
		VideoView video = (VideoView) launch.findViewById(R.id.play_controller);
		assertTrue(shadowOf(video).getCurrentVideoState() != ShadowVideoView.START);
		idle(1000);
		assertEquals("2 秒", skip.getText().toString());
		assertNull(shadowOf(launch).peekNextStartedActivity());
		waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
	}

	/** A two-digit answer waits five seconds for its second digit; a lone first digit is then wrong. */
	@Test
	public void aLoneFirstDigitOfATwoDigitAnswerIsWrongAfterFiveSeconds() {
		MainActivity main = app.open();
		card(main.getHomeFragment(), 0).findViewById(R.id.layout_manager).performClick();
		Dialog lock = ShadowDialog.getLatestDialog();
		TextView question = (TextView) lock.findViewById(R.id.tv_input_tip);
		TextView result = (TextView) lock.findViewById(R.id.tv_number_result);
		while (answer(question) < 10) {
			question.performClick();
		}
		String first = String.valueOf(answer(question)).substring(0, 1);
		GridView digits = (GridView) lock.findViewById(R.id.gv_lock_number);
		int position = "0".equals(first) ? 9 : Integer.parseInt(first) - 1;
		digits.performItemClick(digits.getChildAt(position), position, position);
		assertEquals(first, result.getText().toString());
		idle(4900);
		assertEquals(first, result.getText().toString());
		idle(200);
		assertEquals("", result.getText().toString());
		idle(1500);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** Playlist cards come as "bodan" or "q" and draw alike; a card of a type the page does not know is drawn empty. */
	@Test
	public void cardTypesMapToTheirViews() {
		MainActivity main = app.open();
		HomeRecAdapter adapter = new HomeRecAdapter(main, "phome_2");
		for (String ct : new String[]{"q", "bodan", "bdad"}) {
			CardContent.Card c = new CardContent.Card();
			c.ct = ct;
			adapter.addItems(Collections.singletonList(c));
		}
		assertTrue(adapter.createDataView(null, adapter.getDataItemViewType(0)) instanceof CardHomeBodanView);
		assertEquals(adapter.getDataItemViewType(0), adapter.getDataItemViewType(1));
		assertTrue(adapter.createDataView(null, adapter.getDataItemViewType(2)) instanceof CardEmptyView);
	}

	/** At each start the history the backend keeps for this device is written to the local history. */
	@Test
	public void historyKeptOnTheBackendReachesTheDeviceAtStart() {
		app.open();
		assertNull(DaoManager.getDao(HisVideoDao.class).load("h-v02"));
		JsonObject watched = new JsonObject();
		watched.addProperty("wid", "h-v02");
		watched.addProperty("qdid", "h-p-song-kids");
		watched.addProperty("cid", "song-kids");
		watched.addProperty("updateTime", 1000L);
		watched.addProperty("bodan", false);
		JsonArray history = new JsonArray();
		history.add(watched);
		synchronized (app.backend.state()) {
			app.backend.state().user("sid:" + DeviceHelper.getSid()).add("history", history);
		}

		app.open();
		waitFor(() -> DaoManager.getDao(HisVideoDao.class).load("h-v02") != null);
		assertEquals("两只小象", DaoManager.getDao(HisVideoDao.class).load("h-v02").title);
	}

	private static int answer(TextView question) {
		String[] sum = question.getText().toString().split("X|=");
		return Integer.parseInt(sum[0].trim()) * Integer.parseInt(sum[1].trim());
	}
}
