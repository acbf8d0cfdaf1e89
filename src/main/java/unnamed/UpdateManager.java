package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own update: reads the update check's answer, downloads the offered APK to
 * "<filesDir>/<appName>_<version>.apk" (with or without a progress notification) and builds the
 * intent that installs it.
 */
public class UpdateManager {

	public static final int MSG_PROGRESS = 1;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_FAILURE = 3;

	private static final int NOTIFICATION_ID = 0x5544;

	private static UpdateManager instance;

	private UpdateInfo updateInfo;
	private volatile boolean downloading;

	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * The offered version when it is newer than the running app and has an APK address; else null.
	 */
	public UpdateInfo getUpdateInfo(String response) {
		UpdateInfo info = StringUtils.isEmpty(response) ? null : JsonUtils.fromJson(response, UpdateInfo.class);
		if (info == null || StringUtils.isEmpty(info.url)
				|| info.version <= Application.getInstance().getVersionCode()) {
			return null;
		}
		if (info.description == null) {
			info.description = "";
		}
		updateInfo = info;
		return info;
	}

	/**
	 * The installer runs as another user: from Android 7 it reads the APK through the app's file
	 * provider, which lends it read access; before that, by a file address to a file all may read.
	 */
	public Intent createInstallIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apk = new File(path);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			Context context = Application.getContext();
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			apk.setReadable(true, false);
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	private File getApkFile(Context context, UpdateInfo info) {
		return new File(context.getFilesDir(), AppConfig.appName + "_" + info.version + ".apk");
	}

	/**
	 * Downloads the offered APK with a progress notification built from the given layout; when
	 * done, tapping the notification installs it, after a failure it opens activityClass.
	 */
	public void showNotification(final Activity activity, final int layoutId, final int progressId,
			final int textId, final int imageId, final int imageRes, final String failureText,
			final String successText, final String downloadingText, final int smallIcon,
			final Class<?> activityClass) {
		final Context context = activity.getApplicationContext();
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		views.setImageViewResource(imageId, imageRes);
		views.setTextViewText(textId, downloadingText);
		views.setProgressBar(progressId, 100, 0, false);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(smallIcon)
				.setTicker(downloadingText)
				.setOngoing(true)
				.setContent(views);
		manager.notify(NOTIFICATION_ID, builder.build());

		download(context, new DownloadListener() {
			@Override
			public void onProgress(int percent) {
				views.setProgressBar(progressId, 100, percent, false);
				manager.notify(NOTIFICATION_ID, builder.build());
			}

			@Override
			public void onEnd(File apk) {
				Intent tap;
				if (apk != null) {
					views.setTextViewText(textId, successText);
					views.setProgressBar(progressId, 100, 100, false);
					tap = createInstallIntent(apk.getAbsolutePath());
				} else {
					views.setTextViewText(textId, failureText);
					tap = new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				builder.setOngoing(false).setAutoCancel(true)
						.setTicker(apk != null ? successText : failureText)
						.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, tap, PendingIntent.FLAG_UPDATE_CURRENT));
				manager.notify(NOTIFICATION_ID, builder.build());
			}
		});
	}

	/**
	 * Downloads the offered APK quietly; the handler, when given, gets MSG_PROGRESS (arg1 percent),
	 * then MSG_SUCCESS (obj the file) or MSG_FAILURE.
	 */
	public void startDownload(final Handler handler) {
		download(Application.getContext(), new DownloadListener() {
			@Override
			public void onProgress(int percent) {
				if (handler != null) {
					handler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
				}
			}

			@Override
			public void onEnd(File apk) {
				if (handler != null) {
					handler.obtainMessage(apk != null ? MSG_SUCCESS : MSG_FAILURE, apk).sendToTarget();
				}
			}
		});
	}

	private interface DownloadListener {
		void onProgress(int percent);

		/** apk is null after a failure. */
		void onEnd(File apk);
	}

	/**
	 * One download at a time; the listener is called on the main thread, with progress only when
	 * the whole percent changes.
	 */
	private void download(final Context context, final DownloadListener listener) {
		final UpdateInfo info = updateInfo;
		if (info == null || downloading) {
			return;
		}
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = getApkFile(context, info);
				File tmp = new File(apk.getPath() + ".tmp");
				boolean ok = false;
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(info.url).openConnection();
					con.setConnectTimeout(15 * 1000);
					con.setReadTimeout(30 * 1000);
					long total = con.getContentLength();
					InputStream in = con.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int shown = -1;
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
							done += n;
							final int percent = total > 0 ? (int) (done * 100 / total) : shown;
							if (percent != shown) {
								shown = percent;
								HttpEngine.postToMain(new Runnable() {
									@Override
									public void run() {
										listener.onProgress(percent);
									}
								});
							}
						}
					} finally {
						out.close();
						in.close();
					}
					ok = tmp.renameTo(apk);
				} catch (IOException e) {
					LogUtils.logException(e);
				} finally {
					if (con != null) {
						con.disconnect();
					}
					if (!ok) {
						tmp.delete();
					}
					downloading = false;
				}
				final File result = ok ? apk : null;
				HttpEngine.postToMain(new Runnable() {
					@Override
					public void run() {
						listener.onEnd(result);
					}
				});
			}
		}, "app-update").start();
	}
}
