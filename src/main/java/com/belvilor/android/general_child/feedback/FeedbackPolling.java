/*
 * Polling hook that fetches the feedback reply count and reports it. doPolling starts a
 * FetchFeedbackInfoTask with this object as its listener. onFetchedInfo then either broadcasts a
 * refresh when FeedbackActivity is on top, or otherwise posts a notification showing the count.
 */
package com.belvilor.android.general_child.feedback;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.Application;
import unnamed.Analytics;
import com.belvilor.android.framework.polling.IPolling;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.FeedbackActivity;

public class FeedbackPolling implements IPolling, FetchFeedbackInfoTask.OnFetchedFeedbackInfoListener {

	@Override
	public void onFetchedInfo(int count) {
		// This drops any pending handler message 10001, which is the delayed message FeedbackTask
		// schedules after a successful post.
		WaquApplication.getInstance().mHandler.removeMessages(10001);
		Activity topActivity = WaquApplication.getInstance().getTopActivity();
		// Classes are compared by name; when the feedback page is on top it is told to refresh
		// and no notification is posted.
		if (topActivity != null && topActivity.getClass().getName()
				.equals(FeedbackActivity.class.getName())) {
			Application.getInstance().sendBroadcast(new Intent("action_fb_center_polling"));
		} else {
			showNotification(count);
		}
	}

	@Override
	public void doPolling() {
		FetchFeedbackInfoTask feedbackInfoTask = new FetchFeedbackInfoTask();
		feedbackInfoTask.setFetchedListener(this);
		feedbackInfoTask.execute();
	}
	
	private void showNotification(int infoCount) {
		String tickertext = Application.getInstance().getString(R.string.app_name) + "回复了" + infoCount + "条新消息";
		Notification n = new Notification(R.drawable.app_icon, tickertext, System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		// Tapping the notification opens FeedbackActivity, and auto-cancel clears the
		// notification.
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		// The extra marks a start from this notification.
		intent.putExtra("poll_push_message", 1);
		intent.setClass(Application.getInstance(), FeedbackActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, whose extras are replaced by the latest.
		PendingIntent contentIntent = PendingIntent.getActivity(
				Application.getInstance(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(Application.getInstance(), tickertext, "点击查看", contentIntent);
		NotificationManager nm = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current millis as text with its first five digits dropped; for example,
		// 1234567890123 gives 67890123. Successive notifications therefore usually get distinct
		// ids and stack rather than replace each other.
		nm.notify(Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(5)), n);
		// Records an analytics event that carries the reply count.
		Analytics.getInstance().event("pma", "count:" + infoCount);
	}
}
