/*
 * Checks a server for a newer build, removes outdated downloaded APKs, and asks the user whether
 * to install or download the update. It also registers the database-upgrade handling that rebuilds
 * the event tables. checkUpgrade sends a request whose URL carries the app name, version code,
 * launch count and, on API 9+, the install and update times. On success it runs deleteOldApks and
 * then showUpgradeDialog, in that order. Both dialog buttons look for the file appName_version.apk
 * in the files directory, which is the same naming scheme that deleteOldApks parses.
 * initDatabaseUpgrade must be called before onDatabaseUpgrade can run through the listener.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdpEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.PushSimpleMessageDao;
import com.belvilor.android.framework.store.dao.UserInfoDao;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import java.io.File;

public class AppUpdateHelper {

    /**
     * 应用内版本检测、并进行升级操作
     */
    public static void checkUpgrade(final Activity activity, boolean toUpdate) {
        // The empty onAuthFailure and onError overrides mean a failed check produces no dialog or
        // toast; only a success reaches handleUpgrade.
        new ApiRequest() {

            @Override
            protected void onSuccess(Object o) {
                // The result is cast to String and handed to handleUpgrade, which passes it to
                // UpdateManager for parsing.
                handleUpgrade((String)o);
            }

            @Override
            protected void onAuthFailure(int statusCode) {

            }

            @Override
            protected void onError(int statusCode, ApiError error) {

            }

            @Override
            protected String generalUrl() {
                RequestParams p = new RequestParams();
                p.addParam("app", AppConfig.appName);
                p.addParam("versionCode", Application.getInstance().getVersionCode());
                // A missing launch-count preference is sent as 1.
                p.addParam("launchCount", PrefUtils.getInt("flag_app_launch_count", 1));

                // PackageInfo.firstInstallTime and lastUpdateTime exist only from API 9, which is
                // why there is a guard here and @TargetApi below.
                if (Build.VERSION.SDK_INT >= 9) {
                    addInstallTimes(p, activity);
                }

                return AppUrls.getInstance().buildRequestUrl(p.getParams(), AppUrls.getInstance().appUpdateUrl);
            }

            // Old files are removed before the dialog, so the dialog's existence check only finds
            // an APK newer than the installed version.
            protected void handleUpgrade(String response) {
                deleteOldApks(activity);
                // toUpdate becomes the manual flag, which enables the analytics event and the
                // "already latest" toast.
                showUpgradeDialog(activity, response, toUpdate);
            }
        }.start();
    }

    /**
     * If the package lookup fails, the exception is logged and the request goes out without the
     * two time parameters.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static void addInstallTimes(RequestParams p, Activity activity) {
        try {
            PackageInfo info = Application.getInstance().getPackageManager().
                    getPackageInfo(activity.getPackageName(), 0);

            p.addParam("firstInstallTime", info.firstInstallTime);
            p.addParam("lastUpdateTime", info.lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Deletes the first APK in the files directory whose name contains appName, if it is not newer
     * than the installed app. For example, with version 120 installed, "app_118.apk" has 118
     * parsed after the last underscore and is deleted, while "app_125.apk" is kept.
     */
    private static void deleteOldApks(Activity activity) {
        try {
            // A null listFiles result, or a suffix that is not a number (NumberFormatException),
            // is caught by the RuntimeException handler and logged.
            for (File file : activity.getFilesDir().listFiles()) {
                String fileName = file.getName();
                if (file.isFile() && fileName.contains(AppConfig.appName)
                        && fileName.endsWith(".apk")) {
                    int version = Integer.valueOf(fileName.substring(
                            fileName.lastIndexOf("_") + 1, fileName.lastIndexOf(".apk")));
                    if (version <= WaquApplication.getInstance().getVersionCode()) {
                        ApkInstaller.deleteFile(file.getAbsolutePath());
                    }
                    // The loop stops at the first matching file whether or not it was deleted, so
                    // other matching APKs stay until a later check.
                    break;
                }
            }
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
    }

    public static void showUpgradeDialog(final Activity activity, String response, boolean manual) {
        // A null info means no update is offered; the manual flag then decides whether the toast
        // appears.
        final UpdateInfo info = UpdateManager.getInstance().getUpdateInfo(response);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (manual) {
            // The dto value is 1 when update info was parsed and 0 otherwise.
            Analytics.getInstance().onEvent("esetting", new String[]{"type:vercheck", "dto:" + (info == null ? 0 : 1)});
        }

        if (info != null) {
            // The dialog cannot be cancelled, so it is only closed through one of its two buttons.
            builder.setCancelable(false).setTitle("升级提示");

            LinearLayout linearlayout = new LinearLayout(activity);
            linearlayout.setOrientation(LinearLayout.VERTICAL);

            ScrollView scrollView = new ScrollView(activity);
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            TextView textView = new TextView(activity);
            // Literal backslash-n sequences in the description become real line breaks.
            textView.setText(info.description.replace("\\n", "\n"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setPadding(20, 20, 20, 20);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            scrollView.addView(textView);
            linearlayout.addView(scrollView);
            builder.setView(linearlayout);

            builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        // The path must follow the appName_version.apk pattern that deleteOldApks
                        // parses.
                        String appPath = activity.getFilesDir().getAbsolutePath()
                                + File.separator + AppConfig.appName + "_" + info.version + ".apk";
                        // With no local file, UpdateManager.showNotification receives the
                        // notification layout, view ids, icon and messages; otherwise the install
                        // intent for the existing file is started.
                        if (!new File(appPath).exists()) {
                            UpdateManager.getInstance().showNotification(activity,
                                    R.layout.download_notification, R.id.down_pb,
                                    R.id.down_tv, R.id.down_img, R.drawable.app_icon,
                                    activity.getString(R.string.update_failure),
                                    activity.getString(R.string.update_success),
                                    activity.getString(R.string.downloading),
                                    R.drawable.app_icon, activity.getClass());
                        } else {
                            activity.startActivity(UpdateManager.getInstance().createInstallIntent(appPath));
                        }
                        // A forced update closes the activity after either branch, so the user
                        // cannot keep using the old version from here.
                        if (info.forceUpdate) {//是否强制更新
                            activity.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            builder.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    try {
                        String appPath = activity.getFilesDir().getAbsolutePath()
                                + File.separator + AppConfig.appName + "_" + info.version + ".apk";
                        // On cancel, a download still starts when the APK is absent and a network
                        // is available; no Handler is passed.
                        if (!new File(appPath).exists() && NetworkUtils.isNetworkAvailable()) {
                            UpdateManager.getInstance().startDownload((Handler) null);
                        }

                        if (info.forceUpdate) {//是否强制更新
                            activity.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            // A dialog must not be shown for a finishing activity, because its window may already
            // be gone.
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        } else if (manual) {
            ToastUtils.show(activity, "当前已经是最新版本", Toast.LENGTH_LONG);
        }
    }

    public static void initDatabaseUpgrade() {
        // The listener runs onDatabaseUpgrade on every callback, but creates the desktop shortcut
        // only when the version actually increased.
        Application.getInstance().addDatabaseListener(new DatabaseHelper.Callback() {
            @Override
            public void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AppUpdateHelper.onDatabaseUpgrade(db, oldVersion, newVersion);
                if (oldVersion < newVersion) {
                    DeviceUiHelper.createDesktopShortcut(WaquApplication.getInstance().getApplicationContext(), true);
                }
            }

            // Deletes every row while keeping the table; SQL errors are logged.
            private void clearTable(SQLiteDatabase db, String table) {
                try {
                    db.execSQL("DELETE FROM " + table);
                } catch (SQLException e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * 增加数据库列
     */
    private static void addColumn(SQLiteDatabase db, String table, String column) {
        try {
            // The column is typed TEXT, and a failure such as an already existing column is only
            // logged, so repeating the call does not stop the upgrade.
            db.execSQL("ALTER TABLE " + table + " ADD " + column + " TEXT");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public static void dropTable(SQLiteDatabase db, String table) {
        try {
            // IF EXISTS makes dropping a missing table a no-op rather than an error.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (SQLException e) {
            LogUtils.logException(e);
        }
    }

    public static void onDatabaseUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // The version stored in the database itself decides this step, not the oldVersion
        // argument: below 750 the user table gains the extra column.
        if (db.getVersion() < 750) {
            addColumn(db, "user", UserInfoDao.Properties.ExtraColumn.columnName);
        }

        // The event tables are rebuilt on every call regardless of versions, so their stored rows
        // are discarded.
        updateEventTables(db);
    }

    private static void updateEventTables(SQLiteDatabase db) {
        // drop table
        LdwEventDao.dropTable(db, true);
        LpwEventDao.dropTable(db, true);
        LadEventDao.dropTable(db, true);
        LcwEventDao.dropTable(db, true);
        LPlwEventDao.dropTable(db, true);
        LBanEventDao.dropTable(db, true);
        EventDao.dropTable(db, true);

        LddEventDao.dropTable(db, true);
        LdpEventDao.dropTable(db, true);

        PushSimpleMessageDao.dropPushMsgTable(db, true);

        // create table
        LdwEventDao.createTable(db, true);
        LpwEventDao.createTable(db, true);
        LadEventDao.createTable(db, true);
        LcwEventDao.createTable(db, true);
        LPlwEventDao.createTable(db, true);
        LBanEventDao.createTable(db, true);
        EventDao.createTable(db, true);

        LddEventDao.createTable(db, true);
        LdpEventDao.createTable(db, true);

        PushSimpleMessageDao.createPushMsgTable(db, true);
    }
}
