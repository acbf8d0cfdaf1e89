/*
 * Runs on an IntentService worker thread and does nothing when offline. Online, it sends a "uaod"
 * event at most once for each date that DateUtils reports, then makes sure an analytics tracker
 * exists and flushes pending events.
 */
package com.belvilor.android.general_child.components;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import unnamed.LogUtils;
import unnamed.AnalyticsChannel;
import unnamed.DateUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import unnamed.Analytics;

public class EventFlushService extends IntentService {

	public EventFlushService() {
		super(EventFlushService.class.getSimpleName());
	}

	/**
	 * An AnalyticsChannel is installed only when no tracker is set, so a repeat call keeps the
	 * existing one before flushing.
	 */
	private void initEventTracker() {
		if(Analytics.getInstance().getEventTracker() == null) {
			Analytics.getInstance().setEventTracker(new AnalyticsChannel(this));
		}
		Analytics.getInstance().flush();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.log("--------EventFlushService-------");
		if(NetworkUtils.isNetworkAvailable(this)) {
			String currentDate = DateUtils.getCurrentDate();
			String date = PrefUtils.getString("event_user_action_of_day", null);
			// A missing stored date, or one that differs from today, triggers the event, and the
			// date is saved only after tracking. Example: a stored date from yesterday sends one
			// event, and the value then matches until the date changes.
			if(date == null || !date.equals(currentDate)) {
				Analytics.getInstance().track("uaod", new String[] {});
				PrefUtils.putString("event_user_action_of_day", currentDate);
			}
			Calendar c = Calendar.getInstance();
			if (c.get(Calendar.HOUR_OF_DAY) >= PrefUtils.getInt("sp_p_h_o_d", 19)) {
			}
			// The daily event is tracked before this flush, so it can leave in the same run.
			initEventTracker();
		}
	}

}
