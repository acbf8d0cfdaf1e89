/*
 * Plays a pre-roll advert video in a floating panel over the main player and hands playback back
 * to the main player when the advert ends. The constructor inflates the preview layout and
 * attaches it to the player's container. play() detaches the main player and starts the VideoView.
 * onPrepared starts a one-second handler loop that redraws the countdown and skip label.
 * Completion, error, skip or an ad action all go through dismissOnError, which calls stop and
 * restarts the main video. The playing flag is the shared state that gates the tick loop, pause,
 * resume, stop and ad clicks.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ad.manager.DownloadApkManager;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.content.AdvertContent;
import com.belvilor.android.general_child.player.playview.PlayView;
import com.belvilor.android.general_child.ui.LoginControllerActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;

/**
 * 插播视频预览悬浮控制器
 */
public class AdPreviewController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    private PlayActivity activity;
    private PlayView playView;
    private AdvertContent advert;
    private Video video;
    private PreviewHandler handler;
    private RelativeLayout container;
    private RelativeLayout previewView;
    private VideoView videoView;
    private ProgressBar loadingBar;
    private TextView skipText;
    /**
     * Identifies the countdown tick message, so stop can remove exactly the pending tick and end
     * the loop.
     */
    private final int messageWhat = 1001;
    /**
     * Set to true by play() and to false by stop(); the handler, pause, resume, stop and ad clicks
     * all check it first.
     */
    private boolean playing;

    /**
     * Countdown loop bound to the activity through WeakOwnerHandler; getOwner() is checked on
     * every tick.
     */
    class PreviewHandler extends WeakOwnerHandler<PlayActivity> {
        public PreviewHandler(PlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Ends the loop instead of rescheduling once stop has cleared playing, the activity is
            // gone or finishing, or the advert has no positive duration.
            if (!playing || getOwner() == null || getOwner().isFinishing()
                    || advert == null || videoView == null || advert.duration <= 0) {
                removeMessages(messageWhat);
                return;
            }

            if (msg.what == messageWhat) {
                skipText.setVisibility(View.VISIBLE);
                // Duration is in seconds and the position in milliseconds, with integer division:
                // for a 15 s advert at 4300 ms, 4300/1000 = 4, so 11 is shown.
                long remainTime = advert.duration - (videoView.getCurrentPosition() / 1000);
                updateSkipText(remainTime);

                // Reschedules itself, so one tick chain keeps running until the guard above or
                // stop removes it.
                sendEmptyMessageDelayed(messageWhat, 1000);
            }
        }
    }

    /**
     * Views are looked up before layoutPreview runs, because layoutPreview touches skipText.
     */
    public AdPreviewController(PlayActivity activity, PlayView playView, AdvertContent advert, Video video) {
        this.activity = activity;
        this.playView = playView;
        this.advert = advert;
        this.video = video;
        handler = new PreviewHandler(activity);

        container = (RelativeLayout) this.playView.findViewById(R.id.layout_pre_view);
        // Inflated without a parent so that layoutPreview can add it to the container itself.
        previewView = (RelativeLayout) LayoutInflater.from(this.activity).inflate(R.layout.include_video_preview, null);

        skipText = (TextView) previewView.findViewById(R.id.tv_pre_video_time);
        videoView = (VideoView) previewView.findViewById(R.id.pre_video_view);
        loadingBar = ((ProgressBar) previewView.findViewById(R.id.pb_ad_preview_loading));

        layoutPreview();

        previewView.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    /**
     * Reuses this controller for another advert and video without starting playback; layoutPreview
     * re-adds the preview if stop removed it.
     */
    public void bind(AdvertContent advert, Video video) {
        this.advert = advert;
        this.video = video;

        layoutPreview();
    }

    /**
     * Sizes the container and attaches the preview view if it is not attached yet.
     */
    private void layoutPreview() {
        container.setVisibility(View.VISIBLE);
        // Sizes and adds the view only while previewView has no parent, so calling this from both
        // the constructor and bind never adds it twice.
        if (container != null && previewView.getParent() == null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.setMargins(AppBootstrap.dipToPx(WaquApplication.getInstance(), 15), AppBootstrap.dipToPx(WaquApplication.getInstance(), 60), 0, 0);
            // The panel fills the screen minus fixed dp amounts, offset by the 15 dp and 60 dp
            // margins; for example, if 75 dp is 225 px on a 1920 px-high screen, the height is
            // 1695 px.
            int h = AppBootstrap.getScreenHeight(WaquApplication.getInstance()) - AppBootstrap.dipToPx(WaquApplication.getInstance(), 75);
            int w = AppBootstrap.getScreenWidth(WaquApplication.getInstance()) - AppBootstrap.dipToPx(WaquApplication.getInstance(), 190);

            params.height = h;
            params.width = w;
            container.setLayoutParams(params);
            container.addView(previewView);
        }
        // Stays hidden until the first countdown tick makes it visible.
        skipText.setVisibility(View.GONE);
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * playing is set first so that callbacks and the tick guard see an active preview; the main
     * player is detached before the advert starts.
     */
    public void play() {
        playing = true;
        setLoadingVisible(true);
        playView.detachPlayer();
        startPlayback();
    }

    /**
     * Shared exit path for errors, completion, skip and ad actions: it tears down the preview,
     * then resumes the main video.
     */
    private void dismissOnError() {
        stop(false);
        playView.startPlayback();
    }

    /**
     * Does nothing unless the preview is playing, so repeated exits run the teardown only once.
     */
    public void stop(boolean complete) {
        if (playing) {
            playing = false;
            videoView.stopPlayback();

            if (container != null && previewView.getParent() != null) {
                container.removeView(previewView);
            }
            // Gives the surface back to the main player before the countdown is cleared and the
            // container hidden.
            playView.attachPlayer();

            handler.removeMessages(messageWhat);
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Listeners are set before the URI and start so that this controller gets prepare, error and
     * completion events; any exception here falls back to the main video.
     */
    private void startPlayback() {
        try {
            videoView.setOnCompletionListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setVideoURI(Uri.parse(advert.preurl));
            videoView.start();
            // Uses the id of the waquAdvert when present, otherwise the advert's own id; refer
            // ends in "_gpre" for waquAdvert adverts and "_pre" otherwise.
            String adid = advert == null ? "" : advert.waquAdvert == null ? advert.adid
                    : advert.waquAdvert.adid;
            String refer = advert == null ? activity.getRefer() + "_pre"
                    : advert.waquAdvert == null ? activity.getRefer() + "_pre"
                    : activity.getRefer() + "_gpre";
            Analytics.getInstance().onEvent("addis", "seq:" + (activity.getCurrentVideo() == null ? ""
                    : activity.getCurrentVideo().sequenceId)
                    , "adid:" + adid, "refer:" + refer, "rseq:" + activity.getReferSeq(), "wid:" + (video == null ? "" : video.wid));
        } catch (Exception e) {
            LogUtils.error(e);
            dismissOnError();
        }
    }

    /**
     * Pauses only an active preview.
     */
    public void pause() {
        if (playing) {
            videoView.pause();
        }
    }

    /**
     * Restarts only an active preview that is not already playing.
     */
    public void resume() {
        if (playing && !videoView.isPlaying()) {
            videoView.start();
        }
    }

    /**
     * Shows nothing new when remainTime is 0 or less. skipType 0 shows only the promotion label, 2
     * asks logged-out users to log in, and any other value offers a skip.
     */
    private void updateSkipText(long remainTime) {
        if (remainTime > 0) {
            skipText.setVisibility(View.VISIBLE);
            if (advert.skipType == 0) {
                skipText.setText("推广  |  " + remainTime + "秒");
            } else if (advert.skipType == 2) {
                if (!Session.getInstance().isLogined()) {
                    skipText.setText("登录可跳过  |  " + remainTime + "秒");
                } else {
                    skipText.setText("跳过  |  " + remainTime + "秒");
                }
            } else {
                skipText.setText("跳过  |  " + remainTime + "秒");
            }
        }
    }

    private void setLoadingVisible(boolean visible) {
        loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The hasMessages check keeps a single tick chain even if prepare fires again.
     */
    private void startCountdown() {
        try {
            setLoadingVisible(false);
            if (!handler.hasMessages(messageWhat)) {
                handler.sendEmptyMessage(messageWhat);
            }
        } catch (Exception e) {
            LogUtils.error(e);
            dismissOnError();
        }
    }

    /**
     * The advert is dismissed first; the completion event is reported afterwards.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        dismissOnError();
        Analytics.getInstance().onEvent("adst", "seq:" + (activity.getCurrentVideo() == null ? "" : activity.getCurrentVideo().sequenceId)
                , "type:video_pre", "adid:" + (advert == null ? "" : advert.adid), "wid:" + (video == null ? "" : video.wid)
                , "refer:" + activity.getRefer() + "_gpre");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        startCountdown();
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismissOnError();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Tapping the panel opens the ad only while it plays and only for a "waqu_ad" advert that
        // carries a waquAdvert.
        if (v == previewView) {//处理广告点击
            if (playing && advert != null && "waqu_ad".equals(advert.adType)
                    && advert.waquAdvert != null) {
                openAdAction();
            }
        } else if (v == skipText) {//统计跳过事件
            String adid = advert == null ? "" : advert.waquAdvert == null ? advert.adid
                    : advert.waquAdvert.adid;
            String refer = advert == null ? activity.getRefer() + "_pre"
                    : advert.waquAdvert == null ? activity.getRefer() + "_pre"
                    : activity.getRefer() + "_gpre";
            // The skip event is logged on every tap, even for non-skippable adverts; sd is the
            // playback position in milliseconds.
            Analytics.getInstance().onEvent("adskip", "seq:" + (activity.getCurrentVideo() == null ? ""
                    : activity.getCurrentVideo().sequenceId), "type:video_pre", "adid:" + adid, "wid:" + (video == null ? "" : video.wid)
                    , "refer:" + refer, "sd:" + (videoView == null ? 0 : videoView.getCurrentPosition()));
            // Mirrors the labels from updateSkipText: type 0 ignores the tap, type 2 requires
            // login, and other types skip at once.
            if (advert.skipType == 0) {
                // not skippable

            } else if (advert.skipType == 2) {
                //登录可以跳过
                if (!Session.getInstance().isLogined()) {
                    // A logged-out user is sent to login and the advert keeps playing.
                    LoginControllerActivity.start(activity, 0, refer, activity.getString(R.string.login_tip_commmon), "");
                } else {
                    requestAdClick();
                    dismissOnError();
                }
            } else {
                requestAdClick();
                dismissOnError();
            }
        }
    }

    /**
     * Reports the click first, even when offline. Then: with no network it only shows a toast; a
     * download already in progress shows a toast and dismisses; the download action with a
     * non-NONE app status downloads; the WAP action opens a web page; anything else goes to the
     * download dialog.
     */
    protected void openAdAction() {
        if (advert != null && advert.waquAdvert != null) {
            reportClick();
            if (!NetworkUtils.isAvailable(activity)) {
                ToastUtils.show(activity.getString(R.string.no_net_error));
                return;
            }
            if (SystemUtil.isAppDownloading(advert.waquAdvert.url)) {
                ToastUtils.show("正在下载...");
                dismissOnError();
                return;
            }
            if (StringUtils.isNotEmpty(advert.waquAdvert.packageName)) {
                int status = SystemUtil.getAppStatus(activity, advert.waquAdvert);
                if (advert.waquAdvert.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD) {//下载应用
                    if (SystemUtil.isAppDownloading(advert.waquAdvert.url)) {
                        ToastUtils.show("正在下载...");
                        dismissOnError();
                        return;
                    } else if (status != SystemUtil.STATUS_NONE) {
                        downloadApk();
                        return;
                    }
                }
            }
            if (advert.waquAdvert.action == WaquAdvertisement.TYPE_ACTION_WAP) {//跳转页面
                Message message = new Message();
                message.url = advert.waquAdvert.url;
                message.title = advert.waquAdvert.title;
                // Fixed refer and source tags for the web page opened from the advert.
                message.refer = "pgamedetail";
                message.source = activity.getRefer() + "_gpre";
                CommonWebviewActivity.start(activity, message);
                dismissOnError();
            } else {
                showDownloadDialog();
            }
        }
    }

    /**
     * Starts the download service before queuing this advert's APK, then returns to the main
     * video.
     */
    private void downloadApk() {
        if (advert != null && advert.waquAdvert != null) {
            DownloadApkManager.startApkDownLoadService();
            DownloadApkManager.getInstance().startApkDownLoad(advert.waquAdvert);
            dismissOnError();
        }
    }

    /**
     * When isDownloadTip is set, asks for confirmation and warns on a mobile network; otherwise
     * downloads at once. The prompt names appName, or title when appName is empty.
     */
    private void showDownloadDialog() {
        if (advert != null && advert.waquAdvert != null) {
            if (advert.waquAdvert.isDownloadTip) {
                AlertDialog.Builder build = new AlertDialog.Builder(activity);
                build.setTitle("温馨提示");
                if (NetworkUtils.isMobile()) {
                    build.setMessage("当前是移动网络,确认下载吗?");
                    build.setNegativeButton("取消", null);
                    build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the button can be tapped after the activity
                            // has started finishing.
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                                downloadApk();
                            }
                        }
                    });
                } else {
                    build.setMessage("确认下载" + (TextUtils.isEmpty(advert.waquAdvert.appName) ? advert.waquAdvert.title : advert.waquAdvert.appName) + "？");
                    build.setNegativeButton("取消", null);
                    build.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!activity.isFinishing()) {
                                dialog.dismiss();
                                downloadApk();
                            }
                        }
                    });
                }
                if (!activity.isFinishing()) {
                    build.show();
                }
            } else {
                downloadApk();
            }
        }
    }

    /**
     * Sends a request to the skip URL with the advert id and no further action; it is skipped when
     * offline or when adid is empty, and its results are not used.
     */
    private void requestAdClick() {
        if (!NetworkUtils.isAvailable(activity) || advert == null || StringUtils.isEmpty(advert.adid)) {
            return;
        }
        new ApiRequest() {

            @Override
            protected void onSuccess(Object data) {
                // 获取跳过的url
                onSkipUrl((String) data);
            }

            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("adid", advert.adid);
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().preVideoAdSkipUrl);
            }

            protected void onSkipUrl(String url) {

            }

            @Override
            protected void onAuthFailure(int reason) {
            }

            @Override
            protected void onError(int errorCode, ApiError err) {
            }
        }.start();
    }

    /**
     * Logs the ad click with the waquAdvert id and title and the current playback position in
     * milliseconds.
     */
    private void reportClick() {
        if (advert != null && advert.waquAdvert != null) {
            Analytics.getInstance().onEvent("adcli", "seq:" + (activity.getCurrentVideo() == null ? "" : activity.getCurrentVideo().sequenceId)
                    , "type:video_pre", "adid:" + advert.waquAdvert.adid, "wid:" + (video == null ? "" : video.wid)
                    , "refer:" + activity.getRefer() + "_gpre", "title:" + advert.waquAdvert.title
                    , "rseq:" + activity.getReferSeq(), "sd:" + (videoView == null ? 0 : videoView.getCurrentPosition()));
        }
    }
}
