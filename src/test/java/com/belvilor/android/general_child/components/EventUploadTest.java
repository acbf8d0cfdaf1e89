package com.belvilor.android.general_child.components;

import static com.belvilor.android.general_child.ui.HomeScreen.idle;
import static com.belvilor.android.general_child.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.general_child.ui.HomeScreen;
import com.belvilor.android.general_child.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.DaoManager;
import unnamed.TaskScheduler;

/**
 * Statistics: what the screens kept in the event tables is sent to the stat host when a screen
 * stops, and marked sent; the flush service, every five minutes, also counts the day once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-mdpi")
public class EventUploadTest {

	private HomeScreen app;

	@Before
	public void setUp() throws Exception {
		app = HomeScreen.start();
		// Robolectric makes a new application per test; the scheduler keeps the first one's context.
		Field scheduler = TaskScheduler.class.getDeclaredField("instance");
		scheduler.setAccessible(true);
		scheduler.set(null, null);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void theShownBannersAreSentWhenTheMainScreenStops() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
				HomeScreen.leave(app.launch())).setup();
		waitFor(() -> screen.get().getHomeFragment() != null && !screen.get().getHomeFragment().loading
				&& !DaoManager.getDao(LBanEventDao.class).loadAll().isEmpty());
		LBannerEvent shown = DaoManager.getDao(LBanEventDao.class).loadAll().get(0);
		assertEquals(0, shown.isSend);

		screen.pause().stop();
		waitFor(() -> !events("opdis").isEmpty());
		JsonObject sent = events("opdis").get(0);
		assertTrue(sent.get("opids").getAsString(), sent.get("opids").getAsString().startsWith(shown.opid + "#"));
		assertEquals(shown.refer, sent.get("refer").getAsString());
		for (LBannerEvent e : DaoManager.getDao(LBanEventDao.class).loadAll()) {
			assertEquals(1, e.isSend);
		}
	}

	@Test
	public void theFlushServiceRunsEveryFiveMinutesAndCountsTheDayOnce() {
		app.open();
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		Intent flush = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (EventFlushService.class.getName().equals(intent.getComponent().getClassName())) {
				assertEquals(5 * 60 * 1000, alarm.interval);
				flush = intent;
			}
		}
		assertNotNull(flush);

		Robolectric.buildService(EventFlushService.class, flush).create().startCommand(0, 1);
		waitFor(() -> events("uaod").size() == 1);
		Robolectric.buildService(EventFlushService.class, flush).create().startCommand(0, 2);
		idle(1000);
		assertEquals(1, events("uaod").size());
	}

	/** The events named name the stat host has received. */
	private List<JsonObject> events(String name) {
		List<JsonObject> out = new ArrayList<>();
		synchronized (app.backend.state()) {
			JsonArray kept = app.backend.state().user("stats").getAsJsonArray("events");
			for (JsonElement e : kept == null ? new JsonArray() : kept) {
				if (name.equals(e.getAsJsonObject().get("ev").getAsString())) {
					out.add(e.getAsJsonObject());
				}
			}
		}
		return out;
	}
}
