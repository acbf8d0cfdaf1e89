/*
 * Drives the launch-screen advert for LaunchActivity: startSplash decides whether to request one,
 * and SplashAdRequest fetches it. The result is shown as a cached video or an image, or the ad is
 * skipped via launchActivity.skipAd. The helper and the activity share a Handler protocol. Message
 * 3 is a 4500 ms timeout posted when isAdReady and removed once a result is shown or fails, and
 * message 2 ticks the countdown that updateCountdown renders into skipAdView. Shared flags such as
 * isAdReady, isAdFailed, isRetry and countdownSeconds carry state between the request callbacks,
 * the display methods and the countdown. When the countdown or a video finishes, control returns
 * to the activity through scheduleNext(0).
 */
package unnamed;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.content.AdvertContent;
import com.belvilor.android.general_child.content.BaseAdConfigContent;
import com.belvilor.android.general_child.ui.LaunchActivity;
import com.belvilor.android.general_child.ui.widget.roundimage.RoundedImageView;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class SplashAdHelper {
    public boolean isSkipEnabled = false;
    /**
     * When true, responses and failures are only logged (r:2 on success, r:0 on failure), and
     * nothing is shown or skipped.
     */
    public boolean isRetry;
    private LaunchActivity launchActivity;
    private boolean isAdRequested;
    private boolean isAdTimedOut;
    /**
     * When true, a response is shown as soon as it arrives and the timeout is armed; when false, a
     * first response is shown only if isAdTimedOut is set.
     */
    private boolean isAdReady;
    /**
     * Set when offline without isAdReady, when the response is missing or unsuccessful, and on any
     * request error.
     */
    private boolean isAdFailed;
    /**
     * Seconds left on the splash; set by showAdSplash and counted down by updateCountdown.
     */
    private int countdownSeconds;
    /**
     * Decides whether a tap on skipAdView skips the ad and which label format updateCountdown
     * uses.
     */
    private boolean isSkipButtonActive;
    /**
     * Holds the most recent request task; each showSplashAd call replaces it.
     */
    private SplashAdRequest adContainer;


    public SplashAdHelper(LaunchActivity activity) {
        this.launchActivity = activity;
    }

    //启动广告
    public void startSplash() {
        // No request is made when ads are disabled or AdConfigManager reports no splash request is
        // needed; the activity then skips straight past the ad.
        if (AppConfig.adEnabled && AdConfigManager.getInstance().isSplashRequestNeeded()) {
            isAdReady = AdConfigManager.getInstance().isOwnSplashSource();
            isAdReady=true;
            if (isAdReady) {
                showSplashAd();
            } else {
                boolean firstLaunch = PrefUtils.getBoolean("first_launch", true);
                if (firstLaunch) {//第一次加载，加载广点通
                    PrefUtils.putBoolean("first_launch", false);
                    if ("0110".equals(AppConfig.channel)) {
                        launchActivity.skipAd();
                    } else {
                        showGdtSplash("YOUR_GDT_SPLASH_POS_ID");
                    }

                } else {
                    BaseAdConfigContent.Splash splash = AdConfigManager.getInstance().getSplashConfig();
                    if(splash == null || StringUtils.isEmpty(splash.adId)) {
                        launchActivity.skipAd();
                    } else {

                        if ("baidu".equals(splash.source)) {
                            showBaiduSplash();
                        } else if ("gdt".equals(splash.source)) {
                            showGdtSplash(splash.adId);
                        }

                        showSplashAd();
                    }
                }
            }
        } else {
            launchActivity.skipAd();
        }
    }

    private void showBaiduSplash() {


    }

    private void showGdtSplash(String adId) {

    }

    private void showSplashAd() {
        // Offline with isAdReady, the ad is skipped at once; offline without it, only isAdFailed
        // is set and no request starts.
        if (!NetworkUtils.isNetworkAvailable(launchActivity)) {
            if (isAdReady) {
                launchActivity.skipAd();
            } else {
                isAdFailed = true;
            }
        } else {
            // The timeout is armed only for isAdReady. handleAdContent, onAdFailed and
            // showAdSplash remove it once the request settles.
            if (isAdReady) {
                // 3: 广告超时消息
                launchActivity.getHandler().sendEmptyMessageDelayed(3, 4500);
            }

            // Starts a fresh request whose result arrives later on the task's callbacks.
            adContainer = new SplashAdRequest();
            adContainer.start(AdvertContent.class);
        }
    }

    /**
     * Request task for the launch ad endpoint. It records the response and loaded state, logs
     * adreq events with the refer suffixed _waqu, and decides whether to show or skip using the
     * outer helper's flags.
     */
    public class SplashAdRequest extends BaseApiTask {

        private AdvertContent adContent;
        private boolean loaded;

        @Override
        protected void onSuccess(Object obj) {
            AdvertContent result = (AdvertContent) obj;
            handleAdContent(result);
        }

        public AdvertContent getAdContent() {
            return adContent;
        }

        private boolean isLoaded() {
            return loaded;
        }

        @Override
        protected String generalUrl() {
            return AppUrls.getInstance().buildRequestUrl(new RequestParams().getParams(),
                    AppUrls.getInstance().waquBootAdUrl);
        }

        @Override
        protected void onAuthFailure(int statusCode) {
            onAdFailed();
        }

        @Override
        protected void onError(int statusCode, ApiError error) {
            onAdFailed();
        }

        /**
         * loaded is set for any response, so a missing or unsuccessful one still counts as loaded
         * while also marking isAdFailed.
         */
        protected void handleAdContent(AdvertContent adcontent) {

            loaded = true;
            adContent = adcontent;
            if (adContent == null || !adContent.success) {
                isAdFailed = true;
            }

            // Retry responses are logged as r:2 and stop here: nothing is shown and the timeout
            // message is left alone.
            if (isRetry) {
                Analytics.getInstance().trackEvent("adreq",
                        new String[]{"r:2",
                                "refer:" + launchActivity.getPageRefer() + "_waqu",
                                "rseq:" + launchActivity.getPageSeq()});
            } else {
                Analytics.getInstance().trackEvent("adreq",
                        new String[]{"r:1",
                                "refer:" + launchActivity.getPageRefer() + "_waqu",
                                "rseq:" + launchActivity.getPageSeq()});

                // A first response is shown only if the helper was ready or the timeout already
                // fired; otherwise it stays in adContent without being displayed.
                if (isAdReady) {
                    launchActivity.getHandler().removeMessages(3);
                    showAdResult();
                } else if (isAdTimedOut) {
                    launchActivity.getHandler().removeMessages(3);
                    showAdResult();
                }
            }
        }

        private void showAdResult() {

            if (!launchActivity.isFinishing()) {
                // A portrait screen is switched to landscape before any ad is shown; other
                // orientations are left as they are.
                if (launchActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    launchActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // Priority: a non-empty video URL plays as video, otherwise a non-empty image URL
                // shows as an image. Every other case, including an unsuccessful response, skips
                // the ad.
                if (adContent != null && adContent.success) {
                    if (adContent.waquAdvert != null) {

                        if (StringUtils.isNotEmpty(adContent.waquAdvert.videoUrl)) {
                            showVideoAd(adContent);
                        } else if (StringUtils.isNotEmpty(adContent.waquAdvert.imageUrl)) {
                            showImageAd(adContent, -1);
                        } else {
                            launchActivity.skipAd();
                        }
                    } else {
                        launchActivity.skipAd();
                    }
                } else {
                    launchActivity.skipAd();
                }
            }
        }

        private void onAdFailed() {

            // Nothing is logged or changed when the activity is already finishing.
            if (!launchActivity.isFinishing()) {
                Analytics.getInstance().trackEvent("adreq",
                        new String[]{"r:0",
                                "refer:" + launchActivity.getPageRefer() + "_waqu",
                                "rseq:" + launchActivity.getPageSeq()});

                loaded = true;
                isAdFailed = true;
                // The skip happens only outside a retry, and only if the helper was ready or had
                // timed out; otherwise the failure is just recorded in isAdFailed and loaded.
                if (isAdReady) {
                    if (!isRetry) {
                        launchActivity.getHandler().removeMessages(3);
                        launchActivity.skipAd();
                    }
                } else if (!isRetry && isAdTimedOut) {
                    launchActivity.getHandler().removeMessages(3);
                    launchActivity.skipAd();
                }
            }
        }
    }

    private void showVideoAd(AdvertContent adContent) {

        // The cache name is the MD5 of the video URL appended to the cache directory, so the same
        // URL maps to the same file on later launches.
        String localFile = ApkInstaller.getCacheDir() + AdUtils.md5(adContent.waquAdvert.videoUrl);


        File f = new File(localFile);
        // Only an existing non-empty file counts as cached; a zero-length file goes down the
        // download path.
        if (f.exists() && f.length() > 0) {
            playVideo(localFile);
            // The video uses the ad's own duration (delay -1) and the isVideo path, so no
            // countdown ticks and the video's completion moves on instead.
            showAdSplash("vad", adContent, -1, true);

            launchActivity.adView.setOnClickListener(view -> {
                Analytics.getInstance().trackEvent("adcli",
                        new String[]{"refer:" + launchActivity.getPageRefer() + "_vad",
                                "adid:" + adContent.waquAdvert.adid,
                                "rseq:" + launchActivity.getPageSeq()});

                AdUtils.handleAdClick(launchActivity, adContent.waquAdvert, launchActivity.getPageRefer());
            });
        } else {
            try {
                File cacheDir = new File(ApkInstaller.getCacheDir());
                if (cacheDir.exists() && cacheDir.isDirectory()) {
                    // Files older than 30 days are deleted before a new download. The limit
                    // 30*24*60*60*1000L is 2,592,000,000 ms, which exceeds the int maximum of
                    // 2,147,483,647, so the final long factor is needed for the product to be
                    // computed correctly.
                    for (File file : cacheDir.listFiles()) {
                        //30天前生成的视频缓存文件，清除
                        if (System.currentTimeMillis() - file.lastModified() > 30 * 24 * 60 * 60 * 1000L) {
                            FileUtils.forceDelete(file);
                        }
                    }
                }
            } catch (IOException e) {
                // A failed delete is logged and ends the rest of the cleanup loop, but the image
                // ad is still shown below.
                LogUtils.logException(e);
            }

            // Either way the image is shown with a fixed 5-second countdown. Only on Wi-Fi is the
            // video downloaded into localFile, so a later launch with the same URL finds it
            // cached.
            if (NetworkUtils.isWifiConnected()) {
                showImageAd(adContent, 5);
                new FileDownloader().download(adContent.waquAdvert.videoUrl, localFile, null);
            } else {
                showImageAd(adContent, 5);
            }
        }
    }

    private void showImageAd(AdvertContent adContent, int delay) {

        // An empty image URL skips the ad instead of showing a blank frame.
        if (StringUtils.isEmpty(adContent.waquAdvert.imageUrl)) {
            launchActivity.skipAd();
        } else {
            showImage(adContent.waquAdvert.imageUrl);
            // delay -1 takes the ad's duration; any other value, such as 5 from the video
            // fallback, becomes the countdown directly.
            showAdSplash("waqu", adContent, delay, false);

            launchActivity.adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance().trackEvent("adcli",
                            new String[]{"refer:" + launchActivity.getPageRefer() + "_waqu",
                                    "adid:" + adContent.waquAdvert.adid,
                                    "rseq:" + launchActivity.getPageSeq()});

                    AdUtils.handleAdClick(launchActivity, adContent.waquAdvert, launchActivity.getPageRefer());
                }
            });
        }
    }

    private void playVideo(String localFile) {

        IjkVideoView videoView = new IjkVideoView(launchActivity);
        videoView.setAspectRatio(1);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Completion hands control back to the activity with scheduleNext(0), which is how
                // a video splash ends, since no countdown runs for it.
                launchActivity.scheduleNext(0);
            }
        });
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // adView is cleared first so only the new video view sits inside it.
        launchActivity.adView.removeAllViews();
        launchActivity.adView.addView(videoView);
        videoView.setVideoPath(localFile);
    }

    private void showImage(String url) {

        // The image height is 9/16 of getMaxSide minus twice the padding. For example, with
        // getMaxSide 1920 and padding 60: (1920 - 120) * 9 / 16 = 1012 after integer division.
        int view_width_size = ScreenUtils.getMinSide(launchActivity, 12f);
        int conner = ScreenUtils.getMinSide(launchActivity, 30f);

        RoundedImageView imageView = new RoundedImageView(launchActivity);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (ScreenUtils.getMaxSide(launchActivity) - view_width_size * 2) * 9 / 16);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(imageParams);
        imageView.setCornerRadius(conner);
        launchActivity.adView.removeAllViews();
        launchActivity.adView.setPadding(view_width_size, view_width_size, view_width_size, view_width_size);
        launchActivity.adView.addView(imageView);
        // This background colour shows through the padding around the rounded image.
        launchActivity.adView.setBackgroundResource(R.color.bg_titlebar);
        AvatarLoader.load(url, imageView, R.drawable.transparent);
    }

    private void prepareSkipButton(String source, String adId) {

        Analytics.getInstance().trackEvent("addis",
                new String[]{"refer:" + launchActivity.getPageRefer() + "_" + source,
                        "adid:" + adId,
                        "rseq:" + launchActivity.getPageSeq()});
        launchActivity.getHandler().removeMessages(3);
        countdownSeconds = AdConfigManager.getInstance().getSplashDuration();
        isSkipButtonActive = AdConfigManager.getInstance().isSplashSkippable();

        launchActivity.skipAdView.setVisibility(View.VISIBLE);
        if (countdownSeconds < 3) countdownSeconds = 3;
        //gdt 单向回调
        if (!"gdt".equals(source)) {
            // 2: 更新倒计时消息
            launchActivity.getHandler().sendEmptyMessage(2);
            launchActivity.skipAdView.setOnClickListener(view -> {
                if (isSkipButtonActive) {
                    launchActivity.skipAd();
                    Analytics.getInstance().trackEvent("adskip",
                            new String[]{"refer:" + launchActivity.getPageRefer() + "_" + source,
                                    "adid:" + adId,
                                    "rseq:" + launchActivity.getPageSeq()});
                }
            });
        }

    }

    /**
     * Logs the display, cancels the timeout, then sets the countdown. With delay -1,
     * adContent.duration is raised to at least 3, e.g. a duration of 1 gives 3 and 8 stays 8; any
     * other delay is used as it is.
     */
    private void showAdSplash(String source, AdvertContent adContent, int delay, boolean isVideo) {

        Analytics.getInstance().trackEvent("addis",
                new String[]{"refer:" + launchActivity.getPageRefer() + "_" + source,
                        "adid:" + adContent.waquAdvert.adid,
                        "rseq:" + launchActivity.getPageSeq()});
        launchActivity.getHandler().removeMessages(3);

        // Only skipType 1 makes the ad skippable; any other value leaves skipAdView as a plain
        // countdown label.
        isSkipButtonActive = adContent.skipType == 1;

        if (delay != -1) {
            countdownSeconds = delay;
        } else {
            countdownSeconds = adContent.duration;
            if (countdownSeconds < 3) {
                countdownSeconds = 3;
            }
        }
        launchActivity.skipAdView.setVisibility(View.VISIBLE);
        //gdt 单向回调
        if (!"gdt".equals(source)) {
            // Image ads start the countdown at once with message 2. Video ads start no countdown
            // and hide skipAdView entirely when skipping is not allowed.
            if (!isVideo) {
                launchActivity.getHandler().sendEmptyMessage(2);
            } else {
                if (!isSkipButtonActive) {
                    launchActivity.skipAdView.setVisibility(View.GONE);
                }
            }
            // The click handler is installed even when skipping is disabled, but it does nothing
            // then. Skip events use the _splash refer rather than the source name.
            launchActivity.skipAdView.setOnClickListener(view -> {
                if (isSkipButtonActive) {
                    launchActivity.skipAd();
                    Analytics.getInstance().trackEvent("adskip",
                            new String[]{"refer:" + launchActivity.getPageRefer() + "_splash",
                                    "rseq:" + launchActivity.getPageSeq()});
                }
            });
        }

    }

    //更新倒计时
    public void updateCountdown() {
        // Each tick shows the current value, then decrements it and asks for message 2 one second
        // later; at 0 it calls scheduleNext(0). Starting from 3, the label reads 3, 2, 1, 0 over
        // three seconds, and the splash ends on the tick that shows 0.
        if (!launchActivity.isFinishing()) {
            if (launchActivity.skipAdView != null) {
                if (isSkipButtonActive) {
                    // ad_jump_des and ad_no_jump_des are format strings that take the seconds as
                    // their argument; isSkipButtonActive picks which one is used.
                    launchActivity.skipAdView.setText(String.format(launchActivity.getString(R.string.ad_jump_des), countdownSeconds));
                } else {
                    launchActivity.skipAdView.setText(String.format(launchActivity.getString(R.string.ad_no_jump_des), countdownSeconds));
                }
            }

            if (!launchActivity.isFinishing()) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    launchActivity.getHandler().sendEmptyMessageDelayed(2, 1000);
                } else {
                    launchActivity.scheduleNext(0);
                }
            }
        }
    }
}
