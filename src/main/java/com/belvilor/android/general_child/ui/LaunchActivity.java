/*
 * Splash screen that starts app services, shows a splash ad and optionally a bundled splash video,
 * then opens MainActivity with the launch extras. onCreate fetches host config, runs launch tasks
 * (launch counter, background cleanup, default user, sid, analytics), records the launch source
 * and starts SplashAdHelper. MainHandler messages drive the flow. MSG_NEXT moves to the main
 * screen only when splashManager.isSkipEnabled is true, MSG_SKIP_AD hides the ad and plays the
 * video, MSG_SHOW_AD updates the ad countdown, and MSG_TIMEOUT ends the video. onPause clears
 * isSkipEnabled and onResume or continueLaunch set it again, so a step that comes due while the
 * screen is hidden waits until it returns.
 */
package com.belvilor.android.general_child.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.ApkInstaller;
import unnamed.BabyInfoHelper;
import unnamed.BadgeUtils;
import unnamed.DeviceHelper;
import unnamed.HostConfigLoader;
import unnamed.PrefUtils;
import unnamed.QuestionCardCache;
import unnamed.RootPathHelper;
import unnamed.SplashAdHelper;
import unnamed.StartupHelper;
import unnamed.StartupReporter;
import unnamed.StringUtils;
import unnamed.TtsManager;
import unnamed.UserInfoUtils;
import unnamed.WeakOwnerHandler;

public class LaunchActivity extends BaseActivity {

    public static final int MSG_NEXT = 1;
    public static final int MSG_SHOW_AD = 2;
    public static final int MSG_SKIP_AD = 3;
    public static final int MSG_TIMEOUT = 4;
    /**
     * Splash video time budget in ms; the timeout fires SPLASH_DURATION - 500 = 4000 ms after the
     * video is prepared.
     */
    public static final int SPLASH_DURATION = 4500;
    /**
     * Wait in ms before moving on after a video playback error.
     */
    public static final int ERROR_DELAY_MS = 2000;

    private MainHandler handler;

    private SplashAdHelper splashManager;
    private ImageView guideView;
    public RelativeLayout adView;
    public TextView skipAdView;
    private VideoView videoView;
    /**
     * Set while the splash video plays; if the screen is left and resumed during playback,
     * onResume goes straight to the next step.
     */
    private boolean videoPlaying = false;
    /**
     * Becomes false after the first onResume, so the resume logic only acts on returns from the
     * background.
     */
    private boolean firstResume = true;

    /**
     * Exposes the message handler so other code can post the MSG_ constants to it.
     */
    public Handler getHandler() {
        return handler;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }

    public static void startWithRefer(Context context, String refer) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.putExtra("refer", refer);
        context.startActivity(intent);
    }

    @Override
    public String getPageRefer() {
        return "plaunch";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place while the base class's onCreate
        // runs.
        imageLoaderCheckEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_init);

        new HostConfigLoader().fetchHostConfig();

        // Must stay before bindViews, because it creates the handler that scheduleNext and the
        // video listeners use.
        initLaunchTasks();
        trackLaunchRefer();

        AppInitializer.initApp(activity);

        bindViews();

        QuestionCardCache.getInstance().queueUncachedCards();

        BadgeUtils.resetBadgeCount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back while the video was playing abandons the video and moves on at once.
        // Otherwise, coming back after a MSG_NEXT arrived during the pause, which set
        // isSkipEnabled through continueLaunch, proceeds now. The first resume only enables
        // skipping.
        if (!firstResume && videoPlaying) {
            videoPlaying = false;
            splashManager.isSkipEnabled = true;
            scheduleNext(0);
        } else {
            if (!firstResume && splashManager.isSkipEnabled) {
                continueLaunch();
            }
            splashManager.isSkipEnabled = true;
            firstResume = false;
        }
    }

    @Override
    public void onBackPressed() {
        //禁止退出
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag on pause keeps a MSG_NEXT that arrives in the background from opening
        // the main screen; continueLaunch sets the flag again instead, and onResume then proceeds.
        splashManager.isSkipEnabled = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending messages, so no queued MSG_NEXT or timeout runs after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Two-step gate: when isSkipEnabled is true it posts MSG_NEXT now, and when false it only sets
     * the flag, so the next call goes through. E.g. a MSG_NEXT while paused finds the flag false
     * and sets it true; on resume the flag is true, so scheduleNext(0) leads to goToMain.
     */
    public void continueLaunch() {
        if (!isFinishing()) {
            if (splashManager.isSkipEnabled) {
                scheduleNext(0);
            } else {
                splashManager.isSkipEnabled = true;
            }
        }
    }

    /**
     * Hides the ad views and moves on to the splash video, setting isSkipEnabled so a later
     * MSG_NEXT can reach the main screen.
     */
    public void skipAd() {
        splashManager.isSkipEnabled = true;
        skipAdView.setVisibility(View.GONE);
        adView.setVisibility(View.GONE);
        playSplashVideo();
    }

    private void bindViews() {
        videoView = (VideoView) findViewById(R.id.play_controller);
        adView = (RelativeLayout) findViewById(R.id.rlayout_ad_view);
        skipAdView = (TextView) findViewById(R.id.tv_jump_ad);
        guideView = (ImageView) findViewById(R.id.iv_first_send);
        splashManager = new SplashAdHelper(this);
        splashManager.startSplash();
    }

    public void scheduleNext(long delay) {
        if (!isFinishing() && handler != null) {
            // Removing a pending MSG_NEXT first keeps at most one queued; e.g. scheduleNext(2000)
            // followed by scheduleNext(0) fires once, immediately.
            handler.removeMessages(MSG_NEXT);
            handler.sendEmptyMessageDelayed(MSG_NEXT, delay);
        }
    }

    public void playSplashVideo() {
        try {
            if (videoView != null) {
                // Set before playback so onResume can tell the video was interrupted.
                videoPlaying = true;
                // The video is shown in landscape; the orientation is changed only when portrait
                // was requested.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.splash);

                // Safety timeout: 4000 ms after preparation, MSG_TIMEOUT ends the video even if
                // completion never fires.
                videoView.setOnPreparedListener(mediaPlayer ->
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, SPLASH_DURATION - 500)
                );

                videoView.setOnCompletionListener(mediaPlayer -> onVideoFinished());

                // On error the video is hidden and the launch moves on after ERROR_DELAY_MS;
                // returning true marks the error as handled.
                videoView.setOnErrorListener((mp, what, extra) -> {
                    videoPlaying = false;
                    handler.removeMessages(MSG_TIMEOUT);
                    videoView.setVisibility(View.GONE);
                    scheduleNext(ERROR_DELAY_MS);
                    return true;
                });

                videoView.start();
            }
        } catch (Exception e) {
            videoPlaying = false;
            e.printStackTrace();
        }
    }

    private void showGuide() {
        guideView.setVisibility(View.VISIBLE);
    }

    /**
     * Reached from completion or from MSG_TIMEOUT; removing the timeout keeps the second path from
     * running again after the first.
     */
    private void onVideoFinished() {
        videoPlaying = false;
        handler.removeMessages(MSG_TIMEOUT);
        scheduleNext(0);
    }

    private void trackLaunchRefer() {
        String refer = getPageRefer();
        // A notification launch, meaning a wid or pid extra is present, reports notification_refer
        // even when it is null. Otherwise a non-empty refer extra wins, and "plaunch" is the
        // fallback.
        if (getIntent().getStringExtra("notification_extra_wid") != null ||
            getIntent().getStringExtra("notification_extra_pid") != null) {
            refer = getIntent().getStringExtra("notification_refer");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("refer"))) {
            refer = getIntent().getStringExtra("refer");
        }
        Analytics.getInstance().onEvent("lh", "refer:" + refer);
        Analytics.getInstance().flush();
    }

    private void initLaunchTasks() {
        handler = new MainHandler(this);

        // The count is incremented before any check. On the very first launch it becomes 1, so the
        // check below (1 > 1) skips StartupHelper and StartupReporter; from the second launch on
        // they run.
        PrefUtils.putInt("flag_app_launch_count", PrefUtils.getInt("flag_app_launch_count", 0) + 1);

        // Update reporting and file housekeeping run on a separate thread, not blocking onCreate.
        new Thread(() -> {
            reportVersionUpdate();
            ApkInstaller.clearTempFiles();
            RootPathHelper.restoreRootPathRecords();
        }).start();

        // Logs in a default user when the session has none.
        if (Session.getInstance().getCurUserInfo() == null) {
            UserInfo userInfo = UserInfoUtils.createDefaultUser();
            Session.getInstance().login(userInfo);
        }

        String sid = DeviceHelper.getSid();
        // The sid is stored only when none is stored yet; an existing stored value is kept.
        if (StringUtils.isEmpty(DeviceHelper.getStoredSid())) {
            DeviceHelper.storeSid(sid);
        }

        if (PrefUtils.getInt("flag_app_launch_count", 1) > 1) {
            StartupHelper.init(this);
            StartupReporter.report(this);
        }

        if (AppConfig.umengEnabled) {
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM);
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(
                    this, getString(R.string.umeng_appid), AppConfig.channel,
                    MobclickAgent.EScenarioType.E_UM_ANALYTICS_OEM, true));
        }

        new BabyInfoHelper().loadBabyInfo(this, "get_baby_info", false, null);

        AppInitializer.initDefaultImages();
        TtsManager.getInstance();
    }

    private void reportVersionUpdate() {
        // Reports the upgrade once, because the old version code is removed after the event. A
        // value of 0, or no value, means there is nothing to report.
        if (PrefUtils.getInt("flag_old_version_code", 0) > 0) {
            Analytics.getInstance().onEvent("app_update",
                    "old:" + PrefUtils.getInt("flag_old_version_code", 0),
                    "new:" + WaquApplication.getInstance().getVersionCode());
            PrefUtils.remove("flag_old_version_code");
        }
    }

    private void goToMain() {
        if (!isFinishing()) {
            Intent intent = getIntent();
            String ts = intent.getStringExtra("notification_ts");
            String refer = intent.getStringExtra("notification_refer");
            String wid = intent.getStringExtra("notification_extra_wid");
            String pid = intent.getStringExtra("notification_extra_pid");
            // Notification clicks are reported before leaving. The video id wins over the playlist
            // id when both are set, and ntype follows the same choice.
            if (StringUtils.isNotEmpty(wid) || StringUtils.isNotEmpty(pid)) {
                String key = intent.getStringExtra("notification_action_key");
                Analytics.getInstance().onEvent("clv", "v:" + (StringUtils.isNotEmpty(wid) ? wid : pid),
                        "ntype:" + (StringUtils.isNotEmpty(wid) ? "video" : "qudan"),
                        "type:" + refer, "action:" + key,
                        "ctag:" + intent.getStringExtra("notification_ctag"),
                        "pts:" + (StringUtils.isEmpty(ts) ? "" : ts));
            }
            Intent launchIntent = new Intent(this, MainActivity.class);
            // All launch extras, including the notification ones, are passed on to MainActivity.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                launchIntent.putExtras(extras);
            }
            startActivity(launchIntent);
            finish();
        }
    }

    static class MainHandler extends WeakOwnerHandler<LaunchActivity> {

        private MainHandler(LaunchActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LaunchActivity activity = getOwner();
            // getOwner gives null once the activity is gone; messages for a gone or finishing
            // activity are dropped.
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case MSG_SKIP_AD:
                    activity.splashManager.isRetry = true;
                    activity.skipAd();
                    break;
                case MSG_NEXT:
                    // MSG_NEXT opens the main screen only when skipping is enabled. Otherwise
                    // continueLaunch enables it without posting, so a later MSG_NEXT or onResume
                    // proceeds.
                    if (!activity.splashManager.isSkipEnabled) {
                        activity.continueLaunch();
                    } else {
                        activity.goToMain();
                        // Clears the rest of the queue after leaving, so no countdown or timeout
                        // reaches the finishing activity.
                        removeCallbacksAndMessages(null);
                    }
                    break;
                case MSG_SHOW_AD:
                    activity.splashManager.updateCountdown();
                    break;
                case MSG_TIMEOUT:
                    activity.onVideoFinished();
                    break;
            }
        }
    }
}
