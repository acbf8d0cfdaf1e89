/*
 * Activity lifecycle callbacks that treat a pause lasting 5 seconds as playback, then request a
 * Xiaowa card for the next activity to resume while the screen is interactive. A pause schedules
 * MSG_PLAY_TIMEOUT and a resume cancels it, so quick switches between activities don't count. When
 * the timeout fires, the time is saved and playing is set. The next resume posts MSG_SHOW_CARD,
 * which clears playing and requests the card, waiting for any open popup dialog to be dismissed
 * first.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.general_child.ui.BaseActivity;

public class XiaowaCardTrigger implements Application.ActivityLifecycleCallbacks {
    /**
     * resumedActivity is the activity the card is requested for when MSG_SHOW_CARD runs.
     */
    private Activity pausedActivity, resumedActivity;
    private boolean playing;
    public static final int MSG_PLAY_TIMEOUT = 1000;
    public static final int MSG_SHOW_CARD = 1001;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PLAY_TIMEOUT) {
                //在5s都处于onPause状态，那么认为是在播放状态，记录下播放时的时间。
                playing = true;
                PrefUtils.putLong("flag_xiaowa_play_time", System.currentTimeMillis());
            } else if (msg.what == MSG_SHOW_CARD) {
                playing = false;
                if (resumedActivity != null && resumedActivity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) resumedActivity;

                    if (baseActivity.isDialogShowing()) {
                        // The request is deferred until the dialog closes, so the card is not
                        // shown over it.
                        baseActivity.getPopupDialog().setOnDismissListener(dialogInterface -> {
                            XiaowaCardRequest req = new XiaowaCardRequest(baseActivity);
                            req.requestCard();
                        });
                    } else {
                        XiaowaCardRequest req = new XiaowaCardRequest(baseActivity);
                        req.requestCard();
                    }
                }
            }
        }
    };


    /**
     * Drops every pending timeout and show message, so a pause already in progress no longer marks
     * playback.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (handler != null) {
            resumedActivity = activity;
            // Example: pause at 0 s and resume at 3 s, so the timeout is removed before it fires
            // and playing stays false.
            handler.removeMessages(MSG_PLAY_TIMEOUT);

            if (playing && ScreenUtils.isScreenInteractive(activity)) {
                handler.sendEmptyMessage(MSG_SHOW_CARD);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (handler != null) {
            pausedActivity = activity;
            // Removing first keeps a single timeout pending, measured from the latest pause.
            handler.removeMessages(MSG_PLAY_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, 5 * 1000);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


}
