/*
 * Keeps an unread count in preferences and pushes it to the launcher icon badge. Each
 * updateBadgeCount call raises the stored count by one, then sends it through the helper chosen by
 * a case-insensitive match on Build.MANUFACTURER. On other manufacturers the count is stored but
 * nothing is sent. The helpers reach the launcher through broadcasts that name LaunchActivity; the
 * first branch tries reflection before its broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.belvilor.android.general_child.ui.LaunchActivity;

import java.lang.reflect.Field;

public class BadgeUtils {
	
	public static void resetBadgeCount(Context context) {
		// Storing -1 makes the following increment land on 0, so a reset sends a zero badge.
		PrefUtils.putInt("flag_push_number", -1);
		updateBadgeCount(context);
	}
	
	 //计数
	public static synchronized void updateBadgeCount(Context context) {
    	try {
    		int nums = PrefUtils.getInt("flag_push_number", 0);
    		// e.g. a stored 3 becomes 4, and "4" is sent.
    		nums = nums + 1;
    		PrefUtils.putInt("flag_push_number", nums);
			
			String numstr = String.valueOf(nums);
			if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
				setMiuiBadge(context, numstr);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				setSamsungBadge(context, numstr);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("sony")) {
				setSonyBadge(context, numstr);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {
				setHtcBadge(context, numstr);
			} else if (Build.MANUFACTURER.equalsIgnoreCase("lg")) {
				setLgBadge(context, numstr);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		} catch (Error e) {
			LogUtils.error(e);
		}
	}
	
	/**
	 * MIUI系统
	 * @param context
	 * @param nums
	 */
	private static void setMiuiBadge(Context context, String nums) {
		try {
			// Reflection on a platform class that may not exist. Any exception here, including
			// ClassNotFoundException, switches to the broadcast below.
			Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
			Object miuiNotification = miuiNotificationClass.newInstance();
			Field field = miuiNotification.getClass().getDeclaredField("messageCount");
			field.setAccessible(true);
			field.set(miuiNotification, Integer.valueOf(nums));
		} catch (Exception e) {
			Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
			localIntent.putExtra(
					"android.intent.extra.update_application_component_name",
					context.getPackageName() + "/" + LaunchActivity.class.getName());
			// A count of "0" is sent as empty text.
			localIntent.putExtra("android.intent.extra.update_application_message_text", "0".equals(nums) ? "" : nums);
			context.sendBroadcast(localIntent);
		}
	}

	/**
	 * Samsung系统
	 * @param context
	 * @param nums
	 */
	private static void setSamsungBadge(Context context, String nums) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		// This receiver takes the count as an Integer, while the same action in setLgBadge sends
		// it as a String.
		intent.putExtra("badge_count", Integer.valueOf(nums));
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", LaunchActivity.class.getName());
		context.sendBroadcast(intent);
	}
	
	/**
	 * Sony系统
	 * @param context
	 * @param nums
	 */
	private static void setSonyBadge(Context context, String nums) {
		Intent localIntent = new Intent();
		// The badge is hidden when the count is "0".
		localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.SHOW_MESSAGE", !"0".equals(nums));
		localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.ACTIVITY_NAME", LaunchActivity.class.getName());
		localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.MESSAGE", nums);
		localIntent.putExtra("com.sonyericsson.home.intent.extra.bigBadge.PACKAGE_NAME", context.getPackageName());
		context.sendBroadcast(localIntent);
	}

	/**
	 * HTC系统
	 * @param context
	 * @param nums
	 */
	private static void setHtcBadge(Context context, String nums) {
		Intent localIntent = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
		localIntent.putExtra("packagename", LaunchActivity.class.getName());
		localIntent.putExtra("count", nums);
		context.sendBroadcast(localIntent);
	}

	/**
	 * LG系统
	 * @param context
	 * @param nums
	 */
	private static void setLgBadge(Context context, String nums) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", LaunchActivity.class.getName());
		intent.putExtra("badge_count", nums);
		context.sendBroadcast(intent);
	}
}
