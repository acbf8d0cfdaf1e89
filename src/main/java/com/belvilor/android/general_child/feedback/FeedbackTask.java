/*
 * Uploads locally stored Feedback rows to the server. Each call to execute starts a fresh
 * PostFeedback. That task loads every pending row on the main thread, posts each row synchronously
 * in the background and deletes the rows the server accepted. If at least one row was accepted, it
 * schedules handler message 10001 one minute later.
 */
package com.belvilor.android.general_child.feedback;

import android.os.AsyncTask;
import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import unnamed.DeviceHelper;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.config.WaquAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackTask {

	private FeedbackTask() {
	}
	
	private static class FeedbackTaskHolder {
		private static FeedbackTask instance = new FeedbackTask();
	}
	
	public static FeedbackTask getInstance() {
		return FeedbackTaskHolder.instance;
	}
	
	private class PostFeedback extends AsyncTask<Void, Void, Boolean> {
		
		private List<Feedback> feedbackList;
		
		@Override
		protected void onPreExecute() {
			// This runs on the main thread before the background work starts, so the list is fixed
			// before any posting begins.
			feedbackList = FeedbackDao.getInstance().getAll(Feedback.class);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean hasOk = false;
			for (Feedback feedback : feedbackList) {
				// The endpoint comes from WaquAPI.host, using a key with a fallback address.
				int state = ServiceManager.getNetworkService().postSync(WaquAPI.host("url_old_feedback_api", "http://feedback.example/send.json"), getHttpRequester(feedback));
				// Only status 200 deletes the row; any other result keeps it for a later execute.
				if (state == 200) {
					FeedbackDao.getInstance().delete(feedback);
					hasOk = true;
				}
			}
			// The result is true if at least one row was accepted, even when others failed.
			return hasOk;
		}
		
		@Override
		protected void onPostExecute(Boolean hasOk) {
			if (hasOk) {
				// The delay is 60 * 1000 = 60000 ms.
				WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(10001, 60 * 1000);
			}
		}
		
		private HttpRequester getHttpRequester(Feedback fb) {
			HttpRequester httpRequester = new HttpRequester();
			Map<String, String> params = new HashMap<String, String>();
			params.put("info", fb.info);
			params.put("pageSource", "ppm");
			// Zero or negative types are left out; for example, 2 is sent as "2".
			if (fb.feedbackType > 0) {
				params.put("feedbackType", String.valueOf(fb.feedbackType));
			}
			if (!StringUtils.isNull(fb.sessId)) {
				params.put("sessId", String.valueOf(fb.sessId));
			}
			if (!StringUtils.isNull(fb.messageId)) {
				params.put("messageId", String.valueOf(fb.messageId));
			}
			if (!StringUtils.isNull(fb.contact)) {
				params.put("contact", fb.contact);
			}
			if (!StringUtils.isNull(fb.preInfoIds)) {
				params.put("preInfoIds", fb.preInfoIds);
			}
			// The title and URL are added whenever a video id is set, even if they are themselves
			// null.
			if (!StringUtils.isNull(fb.videoWid)) {
				params.put("wid", fb.videoWid);
				params.put("videoTitle", fb.videoTitle);
				params.put("videoUrl", fb.videoUrl);
			}
			// Device and app details are attached to every request, whatever the stored row holds.
			params.put("platform", "and");
			params.put("appName", Config.PACKAGE_ID);
			params.put("version", Application.getInstance().getVersionName());
			params.put("mobileInfo", Build.BRAND + "_" + Build.MODEL);
			params.put("sysInfo", Build.VERSION.RELEASE);
			params.put("net", NetworkUtils.getNetMode());
			params.put("sid", DeviceHelper.getMacAddress());
			httpRequester.setParams(params);
			return httpRequester;
		}
	}
	
	public void execute() {
		// An AsyncTask instance can run only once, so each call creates a new one.
		new PostFeedback().execute();
	}
}
