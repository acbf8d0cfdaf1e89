/*
 * Connects the download manager's progress messages to a list of kept and downloaded cards. The
 * adapter picks a card view from each card's content type and the page tag. registerListener hands
 * the shared ProgressHandler to DownloadManager. bind then attaches one CardDownloadVideoView's
 * status, speed, size and progress views to the handler. Progress messages for that card's video
 * update those views directly, while other messages refresh the whole list. clearProgressViews and
 * unregisterListener detach the views and then the handler, in that order.
 */
package com.belvilor.android.general_child.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.ui.DownloadActivity;
import com.belvilor.android.general_child.ui.card.AbstractCard;
import com.belvilor.android.general_child.ui.card.CardDownloadBodanView;
import com.belvilor.android.general_child.ui.card.CardDownloadVideoView;
import com.belvilor.android.general_child.ui.card.CardEmptyView;
import com.belvilor.android.general_child.ui.card.CardKeptBodanView;
import com.belvilor.android.general_child.ui.card.CardKeptVideoView;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.HFRecAdapter;
import com.belvilor.android.general_child.widget.wqrecycler.holder.AbsViewHolder;
import com.belvilor.android.general_child.widget.wqrecycler.holder.CardViewHolder;

import java.text.DecimalFormat;

import unnamed.DownloadManager;
import unnamed.ToastUtils;
import unnamed.StorageFullDialogs;

public class KeptRecyclerAdapter extends HFRecAdapter<CardContent.Card> {

    /**
     * Created by registerListener and set back to null by unregisterListener, so it is null
     * whenever the adapter is not listening.
     */
    public ProgressHandler progressHandler;// 处理下载进度的handler
    /**
     * Exists only while progressHandler does; while it is null, formatSize and formatSpeed print
     * the raw number with a KB suffix.
     */
    private DecimalFormat decimalFormat; // 格式化下载的大小和速度

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_BODAN = 3;

    public KeptRecyclerAdapter(Context context, String pageTag) {
        super(context, pageTag);
    }

    /**
     * Maps card.ct to a view type: "v" gives TYPE_VIDEO, "bodan" or "q" gives TYPE_BODAN, and any
     * other value, including a null ct, gives TYPE_NORMAL; an empty item list also gives
     * TYPE_NORMAL.
     */
    @Override
    public int getDataItemViewType(int position) {
        int type = TYPE_NORMAL;
        if (ToastUtils.isEmpty(getItems())) {
            type = TYPE_NORMAL;
        } else {
            CardContent.Card card = getItems().get(position);
            if ("v".equals(card.ct)) {
                type = TYPE_VIDEO;
            } else if ("bodan".equals(card.ct)
                    || "q".equals(card.ct)) {
                type = TYPE_BODAN;
            }
        }
        return type;
    }

    /**
     * The view depends on both the type and pageTag: "pcollect" and "phis" get kept-style cards,
     * and "pmym_f" and "pbodanlist" get download-style cards. Every other combination, TYPE_NORMAL
     * included, falls back to CardEmptyView, so the result is never null.
     */
    @Override
    public View createDataView(ViewGroup parent, int viewType) {
        AbstractCard view = null;
        if (viewType == TYPE_VIDEO) {
            if ("pcollect".equals(pageTag)
                    || "phis".equals(pageTag)) {
                view = new CardKeptVideoView(context, pageTag);
            } else if ("pmym_f".equals(pageTag)
                    || "pbodanlist".equals(pageTag)) {
                view = new CardDownloadVideoView(context, pageTag, this);
            }
        } else if (viewType == TYPE_BODAN) {
            if ("pcollect".equals(pageTag)
                    || "phis".equals(pageTag)) {
                view = new CardKeptBodanView(context, pageTag);
            } else if ("pmym_f".equals(pageTag)
                    || "pbodanlist".equals(pageTag)) {
                // CardDownloadBodanView casts the context to DownloadActivity, so these page tags
                // need that activity as the context.
                view = new CardDownloadBodanView(context, pageTag);
            }
        }
        if (view == null) {
            view = new CardEmptyView(context, pageTag);
        }
        // Every card, including the empty fallback, gets this adapter as its analytics adapter.
        view.adapter = this;
        return view;
    }

    @Override
    public AbsViewHolder createDataHolder(View view, int viewType) {
        return new CardViewHolder(context, pageTag, view, this);
    }

    @Override
    public void bindDataHolder(AbsViewHolder holder, CardContent.Card data, int position) {
        if (holder instanceof CardViewHolder) {
            CardViewHolder holder1 = (CardViewHolder) holder;
            holder1.bindData(data, position);
        }
    }

    /**
     * 注册handler监听下载管理中的变化
     */
    public void registerListener() {
        // The handler and formatter are created once, so a repeated call re-registers the same
        // handler. Handler() attaches to the calling thread's Looper, so calling from the main
        // thread keeps UI updates on that thread.
        if (progressHandler == null) {
            decimalFormat = new DecimalFormat("#.0");
            progressHandler = new ProgressHandler();
        }
        DownloadManager.getInstance().setProgressHandler(progressHandler);
    }

    /**
     * 取消handler监听下载管理中的变化
     */
    public void unregisterListener() {
        // The handler is detached from DownloadManager before it is dropped, so no later progress
        // message reaches a released adapter.
        DownloadManager.getInstance().setProgressHandler((Handler) null);
        if (progressHandler != null) {
            progressHandler = null;
        }
        decimalFormat = null;
    }

    /**
     * 清除progresbar、speed等文件下载相关的视图
     */
    public void clearProgressViews() {
        // After release, handleMessage stops right after refreshIfIdle because statusView is null.
        if (progressHandler != null) {
            progressHandler.release();
        }
    }

    /**
     * 格式化大小
     */
    private String formatSize(long size) {
        // With the formatter present, 2048 becomes "2.0MB" and 512 stays "512KB".
        if (decimalFormat != null && size >= 1024) {
            return decimalFormat.format((size / 1024.0)) + "MB";
        }
        return size + "KB";
    }

    /**
     * 格式化速度
     */
    private String formatSpeed(long speed) {
        // With the formatter present, 1536 becomes "1.5MB/s" and 300 stays "300KB/s".
        if (decimalFormat != null && speed >= 1024) {
            return decimalFormat.format((speed / 1024.0)) + "MB/s";
        }
        return speed + "KB/s";
    }

    /**
     * 处理下载进度变化
     */
    public class ProgressHandler extends Handler {
        /**
         * These views are filled by bind and set to null by release; handleMessage ignores message
         * codes while statusView is null.
         */
        private TextView statusView; // 任务状态提示
        private TextView speedView; // 任务当前速度显示VIew
        private ProgressBar progressBar; // 任务进度条,
        private TextView sizeView; // 任务当前下载总大小展示view

        private CardContent.Card card;
        private Video video; //当前的video
        /**
         * Set by message 0 and cleared by the first message 1 after it, so each new download
         * triggers exactly one full list refresh.
         */
        private boolean downloading;

        /**
         * startTime and lastBytes hold the time and byte count of the previous progress update,
         * and the speed calculation uses them.
         */
        private long startTime;
        private int lastBytes = 0;

        /**
         * The card's keepvideo becomes the tracked video; progress messages whose wid differs are
         * ignored.
         */
        public void bind(CardDownloadVideoView videoView, CardContent.Card card) {
            this.statusView = videoView.statusText;
            this.speedView = videoView.speedText;
            this.sizeView = videoView.sizeView;
            this.progressBar = videoView.progressBar;
            this.card = card;
            this.video = this.card.keepvideo;
        }

        public void release() {
            this.statusView = null;
            this.speedView = null;
            this.progressBar = null;
            this.sizeView = null;
        }

        private void refreshIfIdle() {
            // Refreshes the whole list only when neither a video nor a status view is bound.
            if (video == null && statusView == null) {
                KeptRecyclerAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            refreshIfIdle();

            if (statusView == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Message 0 resets the speed baseline so the first progress update shows zero
                    // speed.
                    startTime = System.currentTimeMillis();
                    lastBytes = 0;
                    downloading = true;
                    break;
                case 1:
                    if (downloading) {
                        // 刷新一次视图状态
                        KeptRecyclerAdapter.this.notifyDataSetChanged();
                        downloading = false;
                    }
                    // 单个文件进度变化
                    Video videoTemp = (Video) msg.obj;
                    // Only progress for the bound video updates the views.
                    if (videoTemp.wid.equals(video.wid)) {
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        int currentSize = msg.arg1;
                        int totalSize = msg.arg2;
                        // Whole seconds since the previous update, truncated by integer division:
                        // 2500 ms gives 2.
                        long downDelta = (System.currentTimeMillis() - startTime) / 1000;
                        StringBuilder sb = new StringBuilder();
                        if (totalSize > 0) {
                            // For example, 250 of 1000 gives 25; a ratio above 1 shows 99 instead
                            // of exceeding the bar.
                            float percent = (currentSize * 1.0f / totalSize);
                            if (progressBar != null) {
                                progressBar.setProgress(percent > 1 ? 99 : (int) (percent * 100));
                            }
                        }
                        if (sizeView != null) {
                            sizeView.setText(sb.append(formatSize(currentSize)).append("/").append(formatSize(totalSize)).toString());
                        }

                        // The first update after a reset reports 0; later updates use the absolute
                        // change in bytes since the previous message.
                        int tempSize = 0;
                        if (lastBytes == 0) {
                            tempSize = 0;
                        } else if (currentSize - lastBytes > 0) {
                            tempSize = currentSize - lastBytes;
                        } else {
                            tempSize = lastBytes - currentSize;
                        }
                        sb = new StringBuilder();
                        // Dividing by zero seconds is avoided by using 1. For example, lastBytes
                        // 1000 and currentSize 3048 after 2 s give 1024, shown as "1.0MB/s".
                        sb.append(formatSpeed(tempSize / (downDelta == 0 ? 1 : downDelta)));
                        lastBytes = currentSize;
                        // Moving the baseline to now makes the next speed cover only the interval
                        // since this update.
                        startTime = System.currentTimeMillis();
                        if (speedView != null) {
                            speedView.setText(sb.toString());
                        }
                    }
                    break;
                // Message 2 refreshes the list only when the adapter lives in a DownloadActivity.
                case 2:
                    // 准备数据
                    if (context != null && context instanceof DownloadActivity) {
                        KeptRecyclerAdapter.this.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    KeptRecyclerAdapter.this.notifyDataSetChanged();
                    // The cast requires the context to be a BaseActivity.
                    StorageFullDialogs.showStorageFullTip((BaseActivity) context);
                    break;
                default:
                    break;
            }
        }
    }
}
