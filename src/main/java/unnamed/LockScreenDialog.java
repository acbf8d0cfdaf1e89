/*
 * A full-screen, non-cancelable lock overlay that plays a video over a lock image. It closes only
 * through an unlock in a SwitchLockView or, in rest mode, through a timer. Both routes reach
 * dismiss through message 0 on the handler, and show() and dismiss() each clear pending messages
 * so that at most one timer is live. In MODE_REST, dismiss fires RestFinishCallback unless the
 * activity is finishing. One OnDismissListener, set at construction, fans out to the listeners
 * registered through addDismissListener, and each show and normal dismiss is reported to Analytics
 * with the refer tag from getReferName.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.extendviews.SwitchLockView;

import java.util.ArrayList;
import java.util.List;

public class LockScreenDialog extends Dialog {

    private SwitchLockView switchLockView;
    private FrameLayout lockContainer;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCK = 1;
    //休息锁屏
    public static final int MODE_REST = 2;

    private RestFinishCallback callback;
    private int mode;
    private ImageView lockImage;
    private VideoView videoView;
    private String source;
    private BaseActivity activity;
    /**
     * Created on the first add; nulls and duplicates are never stored.
     */
    private List<DialogInterface.OnDismissListener> dismissListeners;
    private ImageView lastImage;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public interface RestFinishCallback {
        void onRestFinished();
    }

    public LockScreenDialog(@NonNull BaseActivity activity, String source, int mode, RestFinishCallback callback) {
        // initViews runs in the constructor, so the views and listeners exist before any show().
        super(activity, R.style.all_screen_dialog_style);
        this.source = source;
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
        initViews();
    }


    /**
     * The same tag goes to the SwitchLockView and to both analytics events.
     */
    public String getReferName() {
        return "plockscreen";
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // The back key cannot close it; only a dismiss() call can.
        setCancelable(false);
    }

    private void initViews() {
        setContentView(R.layout.layer_lock_screen);
        applyWindowLayout();
        lockImage = (ImageView) findViewById(R.id.iv_lock_screen);
        lastImage = (ImageView) findViewById(R.id.iv_last_img);
        videoView = (VideoView) findViewById(R.id.play_controller);
        lockContainer = (FrameLayout) findViewById(R.id.view_lock_container);
        // A Dialog holds a single dismiss listener. This one forwards to the list, so calling
        // setOnDismissListener elsewhere would replace it and silence every listener added through
        // addDismissListener.
        setOnDismissListener(dialogInterface -> {
            if (!ToastUtils.isEmpty(dismissListeners)) {
                for (OnDismissListener dismissListener : dismissListeners) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                }
            }
        });
        lockImage.setOnClickListener(view -> onLockClick());
    }

    public void startRestTimer() {
        if (mode == MODE_REST && handler != null) {//休息模式倒计时
            // The value is taken as minutes, defaulting to 30, and 30 * 60 * 1000 = 1,800,000 ms
            // before message 0 dismisses the dialog.
            int restTime = PrefUtils.getInt("flag_rest_time", 30);
            handler.sendEmptyMessageDelayed(0, restTime * 60 * 1000);
        }
    }

    private void playVideo() {
        try {
            // The video is loaded by URI from a resource inside this app's own package.
            videoView.setVideoPath("android.resource://" + activity.getPackageName() + "/2131427328");
            // On normal completion the still image is shown over the video, which stays visible.
            videoView.setOnCompletionListener(mp -> {
                lastImage.setVisibility(View.VISIBLE);
            });
            // Returning true marks the error as handled, so the completion listener is not called
            // afterwards; the still image replaces the video.
            videoView.setOnErrorListener((mp, what, extra) -> {
                showLastImage();
                return true;
            });
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLastImage() {
        lastImage.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        videoView.stopPlayback();
    }

    private void initSwitchLock() {
        // Built on the first tap and added to the container. Later taps reuse it.
        switchLockView = new SwitchLockView(activity, getReferName());
        lockContainer.addView(switchLockView);
        switchLockView.setOnCheckPwdListener(new SwitchLockView.CheckPwdListener() {
            @Override
            public void onCorrect() {
                // The unlock view is hidden first; the dismiss is then queued on the handler
                // instead of running inside this listener.
                resetLock();//解锁
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onWrong() {

            }
        });
    }

    private void onLockClick() {
        // Later taps reset the tip and make the view visible again after resetLock has hidden it.
        if (switchLockView != null) {
            switchLockView.setLockTip();
            switchLockView.setVisibility(View.VISIBLE);
        } else {
            initSwitchLock();
        }
    }

    private void resetLock() {
        if (switchLockView != null) {
            switchLockView.hide();
        }
    }

    public void addDismissListener(OnDismissListener dismissListener) {
        if (dismissListener != null) {
            if (dismissListeners == null) {
                dismissListeners = new ArrayList<>();
            }
            if (!dismissListeners.contains(dismissListener)) {
                dismissListeners.add(dismissListener);
            }
        }
    }

    public void removeDismissListener(OnDismissListener dismissListener) {
        if (dismissListener != null && !ToastUtils.isEmpty(dismissListeners) && dismissListeners.contains(dismissListener)) {
            dismissListeners.remove(dismissListener);
        }
    }

    /**
     * Stops and hides the video and shows the still image in its place.
     */
    public void showFallbackImage() {
        showLastImage();
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (handler != null) {
            // Drops any rest timer left from an earlier show, so only the one started below is
            // pending.
            handler.removeCallbacksAndMessages(null);
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        //已进入后台时直接显示最后一帧
        if (activity.isStopped()) {
            showLastImage();
        } else {
            playVideo();
        }
        startRestTimer();//仅休息模式使用
        Analytics.getInstance().trackEvent("rss", new String[]{
                "refer:" + getReferName()});
        Analytics.getInstance().trackPage(new String[]{"refer:" + getReferName(),
                "rseq:" + System.currentTimeMillis()});
        super.show();
    }

    @Override
    public void dismiss() {
        // While the activity is finishing, this only closes the window and returns before the rest
        // callback, so the callback does not run.
        if (activity == null || activity.isFinishing()) {
            super.dismiss();
            return;
        }
        // Cancels a pending rest timer so it cannot call dismiss a second time.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Runs both when the timer expires and after a correct unlock, because both paths reach
        // this point.
        if (mode == MODE_REST && callback != null) {
            callback.onRestFinished();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        Analytics.getInstance().trackEvent("rse", new String[]{
                "refer:" + getReferName()});
        super.dismiss();
    }
}
