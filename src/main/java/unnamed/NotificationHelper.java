/*
 * Builds status-bar notifications for push messages, plus the PendingIntents that open
 * LaunchActivity when a notification is tapped. Each image-based builder starts a worker thread
 * and waits up to four seconds for it. The thread fills a Notification.Builder or a Notification
 * with a RemoteViews layout and a bitmap, taken from AvatarLoader's cache or loaded from the URL.
 * The static bitmap field carries that image back to the caller, and a builder returns null when
 * the field is null after the wait. The intent creators store message fields as extras and take a
 * fresh request code from a shared counter for each PendingIntent.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.push.content.PushMessageContent;
import com.belvilor.android.general_child.ui.LaunchActivity;

public class NotificationHelper {

    /**
     * Extra keys under which the intent creators store message fields for LaunchActivity to read.
     */
    public static final String EXTRA_EXTRA = "notification_extra";
    public static final String EXTRA_WID = "notification_extra_wid";
    public static final String EXTRA_PID = "notification_extra_pid";
    public static final String EXTRA_REFER = "notification_refer";
    public static final String EXTRA_CTAG = "notification_ctag";
    public static final String EXTRA_ACTION_KEY = "notification_action_key";
    public static final String EXTRA_TYPE = "notification_type";
    public static final String EXTRA_TS = "notification_ts";
    public static final String EXTRA_DATE_ID = "notification_date_id";

    /**
     * Extra keys used only by createSidIntent.
     */
    public static final String EXTRA_SID = "notification_sid";
    public static final String EXTRA_NICKNAME = "notification_nickname";
    public static final String EXTRA_PIC_ADDRESS = "notification_picaddress";

    /**
     * Action-key values. getIntentType yields ac_play, the two baby types or the product type; the
     * common and chat values are not produced in this class.
     */
    public static final String TYPE_PLAY = "ac_play";
    public static final String TYPE_PUSH_COMMON = "ac_push_common";
    public static final String TYPE_PUSH_BABY_LIKE = "ac_push_baby_like";
    public static final String TYPE_PUSH_BABY_WANT = "ac_push_baby_want";
    public static final String TYPE_PUSH_PRODUCT = "ac_push_product";
    public static final String TYPE_CHAT_CONTENT = "ac_chat_content";

    /**
     * Image shared between each worker thread and its caller. It is written inside run(), read
     * after join() to decide whether a notification is returned, and reset by clearBitmap. Being
     * static, it is one slot used by every builder.
     */
    public static Bitmap bitmap;

    /**
     * Counter for PendingIntent request codes, incremented after each use. The system treats
     * PendingIntents with equal intents and equal request codes as one, and extras are not part of
     * that comparison. A fresh code therefore keeps FLAG_UPDATE_CURRENT from overwriting the
     * extras of a notification already shown.
     */
    public static int requestCode = 0;

    /**
     * Intent for video notifications: carries refer, action key, the content's tag, ids, the
     * notifyVideo object, timestamp, numeric type and data id.
     */
    public static PendingIntent createPlayIntent(PushMessageContent content, String key, String refer) {
        Intent intent = new Intent();
        intent.setClass(Application.getContext(), LaunchActivity.class);
        intent.putExtra(EXTRA_REFER, refer);
        intent.putExtra(EXTRA_ACTION_KEY, key);
        intent.putExtra(EXTRA_CTAG, content.ctag);
        intent.putExtra(EXTRA_PID, content.pid);
        intent.putExtra(EXTRA_EXTRA, content.notifyVideo);
        intent.putExtra(EXTRA_WID, content.wid);
        intent.putExtra(EXTRA_TS, content.ts);
        intent.putExtra(EXTRA_TYPE, content.type);
        intent.putExtra(EXTRA_DATE_ID, content.dataId);
        return PendingIntent.getActivity(Application.getContext(), requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Lighter intent for text pushes, with only refer, action key, tag, timestamp and data id; it
     * has no video ids and no type.
     */
    public static PendingIntent createPushIntent(PushMessageContent content, String key, String refer) {
        Intent intent = new Intent();
        intent.setClass(Application.getContext(), LaunchActivity.class);
        intent.putExtra(EXTRA_REFER, refer);
        intent.putExtra(EXTRA_ACTION_KEY, key);
        intent.putExtra(EXTRA_CTAG, content.ctag);
        intent.putExtra(EXTRA_TS, content.ts);
        intent.putExtra(EXTRA_DATE_ID, content.dataId);
        return PendingIntent.getActivity(Application.getContext(), requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Intent for a notification tied to an sid, carrying the nickname and picture address
     * alongside refer and action key.
     */
    public static PendingIntent createSidIntent(String sid, String nickName, String picAddress, String key, String refer) {
        Intent intent = new Intent();
        intent.setClass(Application.getContext(), LaunchActivity.class);
        // A refer that StringUtils.isEmpty reports as empty is stored as the empty string.
        intent.putExtra(EXTRA_REFER, StringUtils.isEmpty(refer) ? "" : refer);
        intent.putExtra(EXTRA_ACTION_KEY, key);
        intent.putExtra(EXTRA_SID, sid);
        intent.putExtra(EXTRA_NICKNAME, nickName);
        intent.putExtra(EXTRA_PIC_ADDRESS, picAddress);
        return PendingIntent.getActivity(Application.getContext(), requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Big-picture notification for a video. Notification.Builder.build() and BigPictureStyle need
     * API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildPlayNotification(final Context context, final PushMessageContent content) throws Exception {

        final Notification.Builder builder = new Notification.Builder(context);

        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // From API 21 the app icon is also set as the large icon; below that only the
                    // small icon is set.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setSmallIcon(R.drawable.app_icon);
                        builder.setLargeIcon(BitmapFactory.decodeResource(WaquApplication.getInstance().getResources(), R.drawable.app_icon));
                    } else {
                        builder.setSmallIcon(R.drawable.app_icon);
                    }

                    String wid, title, imgURL;
                    // When notifyVideo is present, its id, title and image URL replace the
                    // top-level fields of the content.
                    wid = content.notifyVideo == null ? content.wid : content.notifyVideo.wid;
                    title = content.notifyVideo == null ? content.title : content.notifyVideo.title;
                    imgURL = content.notifyVideo == null ? content.picUrl : content.notifyVideo.imgUrl;

                    // With no image URL, only the icons are set on the builder and no image is
                    // fetched.
                    if (!StringUtils.isEmpty(imgURL)) {

                        builder.setTicker(context.getResources().getString(com.belvilor.android.R.string.app_name));
                        builder.setContentTitle(title);
                        builder.setAutoCancel(true);
                        RemoteViews contentView = null;
                        Bitmap bmp = null;
                        try {
                            // Cache first, then a load from the URL. Exceptions and
                            // OutOfMemoryError are logged so the thread ends normally and the
                            // views are still built, possibly without an image.
                            bitmap = AvatarLoader.getCachedBitmap(imgURL);
                            if (null == bitmap) {
                                bitmap = AvatarLoader.loadBitmap(imgURL);
                            }
                            // Play badge that is drawn over the thumbnail further down.
                            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_play_notification);
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        } catch (OutOfMemoryError e) {
                            LogUtils.logError(e);
                        }
                        contentView = createPlayViews(context, title, wid, bitmap);
                        builder.setContent(contentView);
                        // Only messages whose type maps to ac_play get the badge overlay; type 19,
                        // for example, maps to ac_push_baby_want and keeps the plain image. The
                        // overlaid bitmap replaces the shared field, so both the big picture and
                        // the caller's null check see it.
                        if (TYPE_PLAY.equals(getIntentType(content))) {
                            bitmap = BitmapUtils.overlayThumbnail(bitmap, bmp);
                        }
                        builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
                        // A blue subtitle marks a video that ApkInstaller reports as cached.
                        if (ApkInstaller.isCached(wid)) {
                            builder.setSubText(Html.fromHtml("<font color='#0099ff'>已缓存</font>"));
                        }
                    }
                }
            });
            thread.start();
            // Waits at most 4000 ms. After that the method carries on with whatever the thread has
            // set so far.
            thread.join(4000);
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        Notification notification;
        // No image means no notification, and the caller gets null.
        if (null == bitmap) {
            notification = null;
        } else {
            notification = builder.build();
            // Sound and lights come from the system defaults. A tap reopens the app, with the
            // mapped type as action key.
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            String type = getIntentType(content);
            notification.contentIntent = createPlayIntent(content, type, content.refer);
        }
        return notification;
    }

    /**
     * Big-picture notification built from the top-level title, image URL and description, without
     * the play badge. It still uses the play intent when tapped.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static Notification buildDescNotification(final Context context, final PushMessageContent content) throws Exception {

        final Notification.Builder builder = new Notification.Builder(context);

        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setSmallIcon(R.drawable.app_icon);
                        builder.setLargeIcon(BitmapFactory.decodeResource(WaquApplication.getInstance().getResources(), R.drawable.app_icon));
                    } else {
                        builder.setSmallIcon(R.drawable.app_icon);
                    }

                    String title = content.title;
                    String imgURL = content.picUrl;
                    String desc = content.desc;
                    if (!StringUtils.isEmpty(imgURL)) {
                        builder.setTicker(context.getResources().getString(com.belvilor.android.R.string.app_name));
                        builder.setContentTitle(title);
                        builder.setAutoCancel(true);
                        RemoteViews contentView = null;
                        try {
                            bitmap = AvatarLoader.getCachedBitmap(imgURL);
                            if (null == bitmap) {
                                bitmap = AvatarLoader.loadBitmap(imgURL);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        } catch (OutOfMemoryError e) {
                            LogUtils.logError(e);
                        }
                        // The description goes into the layout's secondary text slot; see
                        // createDescViews.
                        contentView = createDescViews(context, title, desc, bitmap);
                        builder.setContent(contentView);
                        builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap));
                    }
                }
            });
            thread.start();
            // Same four-second limit as buildPlayNotification.
            thread.join(4000);
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        Notification notification;
        if (null == bitmap) {
            notification = null;
        } else {
            notification = builder.build();
            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            String type = getIntentType(content);
            notification.contentIntent = createPlayIntent(content, type, content.refer);
        }
        return notification;
    }

    /**
     * Legacy-style notification with a custom layout only. The three-argument constructor sets
     * icon, ticker text and time, the worker thread attaches the RemoteViews, and auto-cancel
     * removes the notification after a tap.
     */
    public static Notification buildPictureNotification(final Context context, final PushMessageContent content) throws Exception {
        final Notification notification = new Notification(R.drawable.app_icon, context.getResources().getString(com.belvilor.android.R.string.app_name), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String title = content.title;
                    String imgURL = content.picUrl;
                    String desc = content.desc;

                    if (!StringUtils.isEmpty(imgURL)) {
                        RemoteViews contentView = null;
                        try {
                            bitmap = AvatarLoader.getCachedBitmap(imgURL);
                            if (null == bitmap) {
                                bitmap = AvatarLoader.loadBitmap(imgURL);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        } catch (OutOfMemoryError e) {
                            LogUtils.logError(e);
                        }
                        contentView = createDescViews(context, title, desc, bitmap);
                        notification.contentView = contentView;
                    }
                }
            });
            thread.start();
            thread.join(4000);
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        Notification n;
        if (null == bitmap) {
            n = null;
        } else {
            n = notification;
            // The same Notification object is returned, now with the play intent attached.
            n.contentIntent = createPlayIntent(content, getIntentType(content), content.refer);
        }
        return n;
    }

    /**
     * Text-only notification built without an image or a thread, so it is never null. The layout
     * gets title and description, and a tap uses the lighter push intent.
     */
    public static Notification buildRemoteNotification(Context context, PushMessageContent content) throws Exception {
        Notification notification = new Notification(R.drawable.app_icon, context.getResources().getString(com.belvilor.android.R.string.app_name), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        String title = content.title;
        String desc = content.desc;
        notification.contentView = createDescViews(context, title, desc, null);
        String type = getIntentType(content);
        notification.contentIntent = createPushIntent(content, type, content.refer);
        return notification;
    }

    /**
     * Maps the numeric message type to an action key. 19, 20 and 22 have their own keys, and every
     * other value, such as 7, falls back to ac_play.
     */
    private static String getIntentType(PushMessageContent content) {
        String type;
        switch (content.type) {
            case 19:
                type = TYPE_PUSH_BABY_WANT;
                break;
            case 20:
                type = TYPE_PUSH_BABY_LIKE;
                break;
            case 22:
                type = TYPE_PUSH_PRODUCT;
                break;
            default:
                type = TYPE_PLAY;
                break;
        }
        return type;
    }

    /**
     * Legacy-style notification using the play layout, with id, title and image taken from
     * notifyVideo when it is present. It works like buildPlayNotification but without builder
     * styles or the badge overlay.
     */
    public static Notification buildVideoNotification(final Context context, final PushMessageContent content) throws Exception {
        final Notification notification = new Notification(R.drawable.app_icon, context.getResources().getString(com.belvilor.android.R.string.app_name), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    String wid, title, imgURL;
                    wid = content.notifyVideo == null ? content.wid : content.notifyVideo.wid;
                    title = content.notifyVideo == null ? content.title : content.notifyVideo.title;
                    imgURL = content.notifyVideo == null ? content.picUrl : content.notifyVideo.imgUrl;

                    if (!StringUtils.isEmpty(imgURL)) {

                        RemoteViews contentView = null;
                        try {
                            bitmap = AvatarLoader.getCachedBitmap(imgURL);
                            if (null == bitmap) {
                                bitmap = AvatarLoader.loadBitmap(imgURL);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(e);
                        } catch (OutOfMemoryError e) {
                            LogUtils.logError(e);
                        }
                        contentView = createPlayViews(context, title, wid, bitmap);
                        notification.contentView = contentView;
                    }
                }
            });
            thread.start();
            thread.join(4000);
        } catch (Exception e) {
            LogUtils.logError(e);
        }

        Notification n;
        if (null == bitmap) {
            n = null;
        } else {
            n = notification;
            n.contentIntent = createPlayIntent(content, getIntentType(content), content.refer);
        }
        return n;
    }

    /**
     * Play layout without any image, built synchronously, so it always returns a notification.
     */
    public static Notification buildSimpleNotification(Context context, PushMessageContent content) throws Exception {
        Notification notification = new Notification(R.drawable.app_icon, context.getResources().getString(com.belvilor.android.R.string.app_name), System.currentTimeMillis());

        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        String wid = content.notifyVideo == null ? content.wid : content.notifyVideo.wid;
        String title = content.notifyVideo == null ? content.title : content.notifyVideo.title;
        RemoteViews contentView = createPlayViews(context, title, wid, null);
        notification.contentView = contentView;
        notification.contentIntent = createPlayIntent(content, getIntentType(content), content.refer);
        return notification;
    }

    /**
     * Fills the include_notification layout: app name as header, title as body text, and the
     * thumbnail only when a bitmap is given. The cached label is made visible only when
     * ApkInstaller reports the video as cached.
     */
    private static RemoteViews createPlayViews(Context context, String title, String wid, Bitmap bitmap) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.include_notification);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        }
        contentView.setTextViewText(R.id.notification_title, context.getResources().getText(com.belvilor.android.R.string.app_name));
        contentView.setTextViewText(R.id.notification_text, title);
        if (ApkInstaller.isCached(wid)) {
            contentView.setViewVisibility(R.id.notification_cached, View.VISIBLE);
            contentView.setTextViewText(R.id.notification_cached, "已缓存");
        }
        return contentView;
    }

    /**
     * Same layout as createPlayViews, but the secondary slot shows the description, when it is not
     * empty, in place of the cached marker.
     */
    private static RemoteViews createDescViews(Context context, String title, String desc, Bitmap bitmap) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.include_notification);
        if (bitmap != null) {
            contentView.setImageViewBitmap(R.id.notification_image, bitmap);
        }
        contentView.setTextViewText(R.id.notification_title, context.getResources().getText(com.belvilor.android.R.string.app_name));
        contentView.setTextViewText(R.id.notification_text, title);

        if (StringUtils.isNotEmpty(desc)) {
            contentView.setViewVisibility(R.id.notification_cached, View.VISIBLE);
            contentView.setTextViewText(R.id.notification_cached, desc);
        }
        return contentView;
    }

    /**
     * Drops the shared image reference, so the next builder starts from an empty slot.
     */
    public static void clearBitmap() {
        if (bitmap != null) {
            bitmap = null;
        }
    }
}
