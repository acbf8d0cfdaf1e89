/*
 * Receives Getui push callbacks. A transparent message is acknowledged to the SDK, decoded from
 * JSON into PushMessageContent and passed to handleMessage. A new client id is saved in
 * preferences and a PushBindTask is started to report it. handleMessage drops a pushId it has
 * already stored, records new ones and dispatches by type. The handlers post a notification and,
 * only when posting succeeds, update the launcher badge and log an analytics event. Notification
 * ids are cut from the current millisecond time.
 */
package com.belvilor.android.general_child.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.model.PushSimpleMessage;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.push.content.PushMessageContent;
import com.belvilor.android.general_child.push.task.PushBindTask;

import unnamed.Analytics;
import unnamed.DaoManager;
import unnamed.JsonUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.BadgeUtils;
import unnamed.NotificationHelper;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class WqIntentService extends GTIntentService {

	/**
	 * Written into each decoded message's pushSource and reported as "sc" in analytics events.
	 */
	private static final int PUSH_SOURCE_GETUI = 1;// 个推的渠道;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		LogUtils.log("onReceiveServicePid -> " + pid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();
		// The receipt is reported before the payload is processed; the outcome is only logged and
		// does not stop handling.
		boolean result = PushManager.getInstance().sendFeedbackMessage(
				context, taskid, messageid, 90001);
		LogUtils.log("call sendFeedbackMessage = "
				+ (result ? "success" : "failed"));
		if (payload != null) {
			// Decodes with the platform default charset.
			String data = new String(payload);
			LogUtils.log("----- push data : " + data);
			PushMessageContent content = JsonUtils.fromJson(data,
					PushMessageContent.class);
			// A payload that parses to null is dropped without a notification.
			if (content != null) {
				content.pushSource = PUSH_SOURCE_GETUI;
				handleMessage(content, context);
			}
		} else {
			LogUtils.log("receiver payload = null");
		}
	}

	/**
	 * 个推 cid获取.
	 */
	@Override
	public void onReceiveClientId(Context context, String cid) {
		LogUtils.log("onReceiveClientId -> " + "clientid = " + cid);
		if (StringUtils.isNotEmpty(cid)) {// 保存个推返回的key,并且去通知服务器.
			// Stored before the task starts because PushBindTask reads the cid back from this
			// preference key.
			PrefUtils.putString("push_bind_cid_value", cid);
			LogUtils.log("---------getui cid: " + cid);
			PushBindTask pushBindTask = new PushBindTask();
			pushBindTask.start();
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogUtils.log("onReceiveOnlineState -> "
				+ (online ? "online" : "offline"));
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogUtils.log("onReceiveCommandResult -> " + cmdMessage);
	}

	/**
	 * 信息推送.
	 */
	protected void handleMessage(PushMessageContent content, Context context) {
		if (null != content) {
			// Looks up an earlier message with the same pushId so a push delivered twice is shown
			// only once.
			PushSimpleMessage pushMessage = DaoManager.getDao(
					PushSimpleMessageDao.class).findFirstByField(PushSimpleMessage.class,
					"pushId", content.pushId);
			// For a duplicate, only the "snh" event is logged, and nothing is shown.
			if (pushMessage != null) {
				LogUtils.log("---------handleMessage--hit--------");
				Analytics.getInstance().event("snh",
						new String[] { "sc:" + content.pushSource,
								"pushId:" + content.pushId });
				return;
			}

			pushMessage = new PushSimpleMessage(content.pushId,
					content.pushSource, System.currentTimeMillis());
			// Saved before dispatch, so the pushId counts as seen even when its type is unhandled
			// or no notification is posted.
			DaoManager.getDao(PushSimpleMessageDao.class).saveEntity(pushMessage);
			// The numeric type as text becomes the refer passed to createPushIntent by the tagged
			// showCommonNotification.
			content.refer = String.valueOf(content.type);
			// Any other type value is recorded but shows nothing.
			switch (content.type) {
			case PushMessageContent.PUSH_TEXT:
				handleCommonMsgPush(content, context, "ac_push_common");
				break;
			case PushMessageContent.PUSH_VIDEO:
				handleVideoPush(content, context);
				break;
			case PushMessageContent.PUSH_BABY_LIKE:
			case PushMessageContent.PUSH_BABY_WANT:
				handleBabyWantPush(content, context);
				break;
			case PushMessageContent.PUSH_PRODUCT:
				handleCommonPush(content, context);
				break;
			}
		}
	}

	private void handleVideoPush(PushMessageContent content, Context context) {
		// A video push without wid is skipped after it has been recorded.
		if (content.wid != null) {
			if (showVideoNotification(content, context)) {
				BadgeUtils.updateBadgeCount(context);
				Analytics.getInstance().event(
						"slv",
						new String[] { "type:" + content.type,
								"ctag:" + content.ctag, "sc:" + content.pushSource,
								"v:" + content.wid,
								"pts:" + (StringUtils.isEmpty(content.ts)? "" : content.ts) });
			}
		}
	}

	private void handleBabyWantPush(PushMessageContent content, Context context) {
		if (showBabyBuyNotification(content, context)) {
			BadgeUtils.updateBadgeCount(context);
			Analytics.getInstance().event(
					"slv",
					new String[] { "type:" + content.type,
							"ctag:" + content.ctag, "sc:" + content.pushSource,
							"v:" + content.wid,
							"pts:" + (StringUtils.isEmpty(content.ts) ? "" : content.ts) });
		}
	}

	/**
	 * pushKey is passed on as the tag for the notification's content intent.
	 */
	private void handleCommonMsgPush(PushMessageContent content, Context context, String pushKey) {
		if (showCommonNotification(content, pushKey, context)) {
			BadgeUtils.updateBadgeCount(context);
			Analytics.getInstance().event(
					"slv",
					new String[] { "type:" + content.type,
							"ctag:" + content.ctag,
							"pts:" + (StringUtils.isEmpty(content.ts) ? "" : content.ts),
							"sc:" + content.pushSource });
		}
	}

	private void handleCommonPush(PushMessageContent content, Context context) {
		// A product push without dataId shows nothing.
		if (content.dataId != null) {
			if (showCommonNotification(content, context)) {
				BadgeUtils.updateBadgeCount(context);
				Analytics.getInstance().event(
						"slv",
						new String[] { "type:" + content.type,
								"ctag:" + content.ctag,
								"sc:" + content.pushSource,
								"dateId:" + content.dataId,
								"pts:" + (StringUtils.isEmpty(content.ts) ? "" : content.ts) });
			}
		}
	}

	/**
	 * 通知栏推送.
	 */
	public boolean showBabyBuyNotification(PushMessageContent content, Context context) {
		Notification notification = null;
		try {
			// JELLY_BEAN and later use the description layout; older versions use the picture
			// layout.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = NotificationHelper.buildDescNotification(context, content);
			} else {
				notification = NotificationHelper.buildPictureNotification(context, content);
			}
			// Falls back to a plain notification when the richer builder returns null.
			notification = notification == null ? NotificationHelper
					.buildSimpleNotification(context, content) : notification;
		} catch (Exception e) {
			// An exception while building leaves the notification at its last assigned value, null
			// if the first builder failed.
			LogUtils.logException(e);
		}
		if (notification == null) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) Application
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// Drops the first four digits of the millisecond time so the id fits in an int. For
		// example, 1234567890123 becomes 567890123. Two posts in the same millisecond share an id,
		// and the later one replaces the earlier.
		mNotificationManager.notify(
				Integer.parseInt(String.valueOf(currentTime).substring(
						4,
						String.valueOf(currentTime).length())), notification);
		// Called only after notify, once the built notification has been handed to the system.
		NotificationHelper.clearBitmap();
		return true;
	}

	/**
	 * 通知栏推送.
	 */
	public boolean showCommonNotification(PushMessageContent content, Context context) {
		Notification notification = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = NotificationHelper.buildDescNotification(context, content);
			} else {
				notification = NotificationHelper.buildPictureNotification(context, content);
			}
			notification = notification == null ? NotificationHelper
					.buildSimpleNotification(context, content) : notification;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		if (notification == null) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) Application
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(
				Integer.parseInt(String.valueOf(currentTime).substring(
						4,
						String.valueOf(currentTime).length())), notification);
		NotificationHelper.clearBitmap();
		return true;
	}

	/**
	 * 通知栏推送.
	 */
	public boolean showVideoNotification(PushMessageContent content, Context context) {
		Notification notification = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = NotificationHelper.buildPlayNotification(context, content);
			} else {
				notification = NotificationHelper.buildVideoNotification(context, content);
			}
			// When the video layout cannot be built, a plain notification is used and the
			// "pnpv_nopic" type is logged. This event passes ts even when it is empty.
			if (notification == null) {
				notification = NotificationHelper.buildSimpleNotification(context, content);
				Analytics.getInstance().event(
						"slv",
						new String[] { "v:" + content.wid,
								"sc:" + content.pushSource, "type:pnpv_nopic",
								"ctag:" + content.ctag, "pts:" + content.ts });
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		if (notification == null) {
			return false;
		}
		long currentTime = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager) Application
				.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(
				Integer.parseInt(String.valueOf(currentTime).substring(
						4,
						String.valueOf(currentTime).length())), notification);
		NotificationHelper.clearBitmap();
		return true;
	}

	/**
	 * Builds the notification directly with sound and lights, with no fallback chain, and always
	 * returns true. The tag and content.refer go into the content intent.
	 */
	public boolean showCommonNotification(PushMessageContent content,
			String tag, Context context) {
		String title = content.title;
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.app_icon)
				.setWhen(System.currentTimeMillis()).setTicker(title)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS).setContentTitle(title)
				.setContentText(content.desc).setAutoCancel(true)
				.setContentIntent(NotificationHelper.createPushIntent(content, tag, content.refer));
		NotificationManager nm = (NotificationManager) Application.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keeps the digits after the fifth, so 1234567890123 gives the id 67890123.
		nm.notify(Integer.parseInt(String.valueOf(
				System.currentTimeMillis()).substring(5)), mBuilder.build());
		return true;
	}

}
