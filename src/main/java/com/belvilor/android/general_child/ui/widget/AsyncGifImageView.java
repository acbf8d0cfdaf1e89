/*
 * Shows a GIF downloaded from a URL, with an optional placeholder while the file arrives, and
 * reports readiness and completion through AnimationListener. loadGif starts the download. Its
 * callback builds a GifDrawable into the shared gifDrawable field and posts showGifRunnable to the
 * UI thread. That runnable attaches this view as the drawable's animation listener and starts
 * playback. onAnimationCompleted turns the final loop into onGifFinished, either directly or
 * through a delayed handler message for single-loop GIFs. The drawable is recycled when a newer
 * one replaces it or when the view leaves the window.
 */
package com.belvilor.android.general_child.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.belvilor.android.general_child.ui.BaseActivity;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

import unnamed.LogUtils;
import unnamed.GifDownloader;
import unnamed.ApkInstaller;

public class AsyncGifImageView extends GifImageView implements pl.droidsonroids.gif.AnimationListener {

    private GifDrawable gifDrawable;
    /**
     * The context must be a BaseActivity or the constructor cast throws. It is used to drop
     * delayed callbacks once the activity is finishing.
     */
    private BaseActivity activity;
    private int repeatCount = 0;//0:不限制次数 1：一次 2：两次
    private AnimationListener listener;

    public AsyncGifImageView(Context context) {
        super(context);
        activity = (BaseActivity) getContext();
    }

    public AsyncGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseActivity) getContext();
    }

    public AsyncGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (BaseActivity) getContext();
    }

    public void loadGif(String url, int repeatCount, Drawable loadingDrawable, AnimationListener listener) {
        // Cancels a delayed finish left over from an earlier GIF so it cannot fire for this one.
        // Negative counts, like 0, are stored as 0.
        handler.removeMessages(MSG_FINISH_DELAY);
        this.listener = listener;
        this.repeatCount = repeatCount < 1 ? 0 : repeatCount;
        setLoadingDrawable(loadingDrawable);
        GifDownloader.getInstance().download(url, ApkInstaller.getDownloadDir(), new GifDownloader.DownloadCallback() {
            @Override
            public void onDownloaded(File file) {
                // If onFailed is called or the file is missing, the placeholder stays in place and
                // no listener method is called.
                if (file != null && file.exists()) {
                    GifDrawableBuilder builder = new GifDrawableBuilder();
                    builder.from(file);
                    try {
                        final GifDrawable previous = gifDrawable;
                        gifDrawable = builder.build();
                        if (gifDrawable != null) {
                            post(showGifRunnable);
                        }
                        // The recycle is posted after showGifRunnable, so the view switches to the
                        // new drawable before the old one is freed.
                        if (previous != null && previous != gifDrawable) {
                            post(new Runnable() {
                                public void run() {
                                    previous.recycle();
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(e);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }


    private static final int MSG_FINISH_DELAY = 101;
    /**
     * Delivers the delayed single-loop finish. It checks the activity again at delivery time,
     * since 1.5 seconds may have passed.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH_DELAY:
                    if (activity != null && !activity.isFinishing()) {
                        if (listener != null) {
                            listener.onGifFinished();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Reads gifDrawable when it runs, not when it was posted, so it shows the drawable built last.
     * The listener is attached before start so no loop completion is missed. onGifReady fires
     * before the drawable is displayed.
     */
    private Runnable showGifRunnable = new Runnable() {
        public void run() {
            gifDrawable.addAnimationListener(AsyncGifImageView.this);
            gifDrawable.stop();
            if (listener != null) {
                listener.onGifReady();
            }
            gifDrawable.setLoopCount(repeatCount);
            gifDrawable.setSpeed(1.0f);
            gifDrawable.start();
            setImageDrawable(gifDrawable);
        }
    };

    private void setLoadingDrawable(Drawable loadingDrawable) {
        if (loadingDrawable != null) {
            setImageDrawable(loadingDrawable);
            if (loadingDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) loadingDrawable).start();
            }
        }
    }

    @Override
    public void onAnimationCompleted(int loopNumber) {
        // loopNumber counts from 0, so with repeatCount 3 the finish fires when loop 2 completes.
        // With repeatCount 0 the target is -1, which never matches, so onGifFinished is not
        // called.
        if (loopNumber == repeatCount - 1) {
            if (listener != null) {
                if (repeatCount == 1) {// single loop: report the finish after a delay
                    handler.removeMessages(MSG_FINISH_DELAY);
                    handler.sendEmptyMessageDelayed(MSG_FINISH_DELAY, 1500);
                } else {
                    listener.onGifFinished();
                }
            }
        }
    }

    /**
     * Cancels the pending finish and stops future callbacks from the current drawable. It does
     * nothing before any GIF has loaded, and the stored listener is kept.
     */
    public void detachGifListener() {
        if (gifDrawable != null) {
            handler.removeMessages(MSG_FINISH_DELAY);
            gifDrawable.removeAnimationListener(AsyncGifImageView.this);
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleGif();
    }

    /**
     * Skips an already recycled drawable, so repeated calls are harmless. The field still refers
     * to the recycled drawable afterwards.
     */
    public void recycleGif() {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
    }

    public interface AnimationListener {
        void onGifReady();

        void onGifFinished();
    }
}
