/*
 * Draws one stored video in the download list and turns taps into download state changes. Binding
 * runs setCardContent, then setViewInfo: in edit mode the card shows the file size and its
 * selection state, and a tap toggles selection; otherwise playVideo reloads the KeepVideo row by
 * wid and draws its downloadStatus. A tap outside edit mode goes to setDownLoadStatus, which plays
 * a finished video or moves the status between waiting, downloading and paused through
 * KeepVideoDao and DownloadManager, then asks the adapter to redraw all cards. On mobile data
 * without the stored opt-in, a start is sent through showMobileDownloadDialog instead.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.ui.DownloadActivity;
import com.belvilor.android.general_child.ui.PlayActivity;
import com.belvilor.android.general_child.ui.adapters.KeptRecyclerAdapter;

import unnamed.AvatarLoader;
import unnamed.ToastUtils;
import unnamed.ConfirmDialog;
import unnamed.DaoManager;
import unnamed.DownloadManager;
import unnamed.ApkInstaller;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;

public class CardDownloadVideoView extends CardKeptVideoView {

    public TextView statusText;
    public TextView speedText;
    public ProgressBar progressBar;
    public RelativeLayout statusLayout;

    /**
     * The adapter passed to the constructor, separate from the inherited adapter field read in
     * setCardContent; it supplies progressHandler and notifyAllChanged.
     */
    private KeptRecyclerAdapter adapter2;
    /**
     * The context cast to DownloadActivity, so building this card from any other Context throws
     * ClassCastException; its editMode flag and selectedCards decide how the card is drawn.
     */
    private DownloadActivity downloadActivity;

    private String downloadResolution;

    public CardDownloadVideoView(Context context, String refer, KeptRecyclerAdapter adapter) {
        super(context, refer);

        adapter2 = adapter;
        downloadActivity = (DownloadActivity) context;

        initView();
    }

    private void initView() {
        statusLayout = (RelativeLayout) findViewById(R.id.rl_download_status);
        statusText = (TextView) findViewById(R.id.tv_download_status);
        speedText = (TextView) findViewById(R.id.tv_download_speed);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        downloadResolution = PrefUtils.getString("flag_download_resolu", "normal");
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // A null card or one without keepvideo leaves every widget, listener and the stored card
        // as they were.
        if (card != null && card.keepvideo != null) {
            if (adapter != null) {
                setReferCid(adapter.getReferCid());
                setQuery(adapter.getQuery());
            }
            this.card = card;
            this.position = position;
            setViewInfo();
            logVideoEvent(this.card.keepvideo, this.card.keepvideo.getTopic() == null ? "" : this.card.keepvideo.getTopic().cid, getCardRefer(), this.position);
        }
    }

    @Override
    public void setViewInfo() {
        // Visibility is reset on every bind because the non-edit branch below hides sizeView for
        // several statuses.
        sizeView.setVisibility(VISIBLE);
        selectStatusView.setVisibility(GONE);
        selectStatusView.setImageResource(R.drawable.ic_download_play);

        AvatarLoader.loadImage(card.keepvideo.imgUrl, thumbnailView);
        titleView.setText(card.keepvideo.title);

        setStatusVisible(downloadActivity.editMode);
        if (downloadActivity.editMode) {
            sizeView.setText(ApkInstaller.formatSize(card.keepvideo.fileSize));
            AvatarLoader.loadResource(R.drawable.ic_select, selectStatusView);
            setSelectViewBg(downloadActivity.selectedCards.contains(card));
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelect();
                }
            });
        } else {
            // The orange background is set before playVideo because a finished video replaces it
            // with the normal card colour.
            cardView.setCardBackgroundColor(activity.getResources().getColor(R.color.card_orange));
            AvatarLoader.loadResource(R.drawable.ic_download_play, selectStatusView);
            playVideo();
            selectStatusView.setVisibility(VISIBLE);
        }
    }

    /**
     * true hides the status row (edit mode and finished downloads), false shows it.
     */
    public void setStatusVisible(boolean recover) {
        if (recover) {
            statusLayout.setVisibility(GONE);
        } else {
            statusLayout.setVisibility(VISIBLE);
        }
    }

    // downloadStatus: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed
    private void playVideo() {
        // Reads the saved row by wid instead of using card.keepvideo, so the status shown is the
        // last one stored; with no row nothing below runs and the widgets and click listener keep
        // what an earlier bind left.
        final KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).findFirstByField(KeepVideo.class, "wid", card.keepvideo.wid);
        if (keepVideo != null) {
            sizeView.setText("");
            // keepDownload == 1 takes priority: such a row is drawn as waiting whatever its
            // downloadStatus is.
            if (keepVideo.keepDownload == 1) {
                AvatarLoader.loadResource(R.drawable.ic_download_wait, selectStatusView);
                statusText.setText(R.string.download_status_wait);
                speedText.setVisibility(GONE);
                sizeView.setVisibility(GONE);
            } else if (keepVideo.downloadStatus == 1) {
                // Only when both checks report no connection is a downloading row drawn as
                // waiting; the 0 is set on this loaded object and not saved here, and the click
                // listener below holds the same object, so a later tap treats it as waiting.
                if (!NetworkUtils.isWifiConnected() && !NetworkUtils.isNetworkConnected()) {
                    keepVideo.downloadStatus = 0;
                    AvatarLoader.loadResource(R.drawable.ic_download_wait, selectStatusView);
                    statusText.setText(R.string.download_status_wait);
                    speedText.setVisibility(GONE);
                    sizeView.setVisibility(GONE);
                } else {
                    AvatarLoader.loadResource(R.drawable.ic_download_download, selectStatusView);
                    statusText.setText(R.string.download_status_downloading);
                    speedText.setVisibility(VISIBLE);
                    // Live progress is attached only for downloading rows and only when the
                    // adapter has a progressHandler.
                    if (adapter2.progressHandler != null) {
                        adapter2.progressHandler.bind(this, card);
                    }
                }
            } else if (keepVideo.downloadStatus == 2) {
                AvatarLoader.loadResource(R.drawable.ic_download_pause, selectStatusView);
                statusText.setText(R.string.download_status_pause);
                speedText.setVisibility(GONE);
                sizeView.setVisibility(GONE);
            } else if (keepVideo.downloadStatus == 3) {
                selectStatusView.setImageResource(R.drawable.ic_download_play);
                cardView.setCardBackgroundColor(downloadActivity.getResources().getColor(R.color.card_main_bg));
                setStatusVisible(true);
                sizeView.setText("已缓存1集");
            } else if (keepVideo.downloadStatus == 4) {
                AvatarLoader.loadResource(R.drawable.ic_download_refresh, selectStatusView);
                statusText.setText(R.string.download_status_retry);
                speedText.setVisibility(GONE);
                sizeView.setVisibility(GONE);
            } else {
                AvatarLoader.loadResource(R.drawable.ic_download_wait, selectStatusView);
                statusText.setText(R.string.download_status_wait);
                speedText.setVisibility(GONE);
                sizeView.setVisibility(GONE);
            }
            // The listener keeps the object loaded above, so setDownLoadStatus changes and saves
            // that same instance.
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDownLoadStatus(keepVideo);
                }
            });
        }
    }

    /**
     * On tap, 3 launches playback; otherwise the network must be available, then 0 becomes 2 if
     * the download service is running or else 1 and queued, 1 becomes 2 and is paused, and 2 or 4
     * become 0 if the service runs or else 1 and queued. Example: a failed row (4) on a non-mobile
     * connection with the service stopped becomes 1, is added to DownloadManager and saved. Status
     * 3 is checked first so finished videos play offline.
     */
    private void setDownLoadStatus(KeepVideo keepVideo) {
        if (null != keepVideo) {
            if (keepVideo.downloadStatus == 3) {
                PlayActivity.launch(downloadActivity, keepVideo, position, getCardRefer());
            } else if (!NetworkUtils.isNetworkAvailable(WaquApplication.getInstance())) {
                ToastUtils.showToast(activity, "请连接网络之后重试", Toast.LENGTH_SHORT);
            } else {
                if (keepVideo.downloadStatus == 0) {
                    if (WaquApplication.isServiceRunning(activity, KeepDownloadService.class.getName())) {
                        keepVideo.downloadStatus = 2;
                        DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
                    } else {
                        // Starting on mobile data without the opt-in returns early, so nothing is
                        // saved and notifyAllChanged is skipped; the dialog's positive button does
                        // both instead.
                        if (isMobileDownloadBlocked()) {
                            showMobileDownloadDialog(keepVideo);
                            return;
                        }

                        keepVideo.downloadStatus = 1;
                        DownloadManager.getInstance().addTask(keepVideo);
                        DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
                    }
                } else if (keepVideo.downloadStatus == 1) {
                    keepVideo.downloadStatus = 2;
                    DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
                    DownloadManager.getInstance().pauseTask((Video) keepVideo);
                } else if (keepVideo.downloadStatus == 2 || keepVideo.downloadStatus == 4) {
                    if (WaquApplication.isServiceRunning(activity, KeepDownloadService.class.getName())) {
                        keepVideo.downloadStatus = 0;
                        DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
                    } else {
                        if (isMobileDownloadBlocked()) {
                            showMobileDownloadDialog(keepVideo);
                            return;
                        }

                        keepVideo.downloadStatus = 1;
                        DownloadManager.getInstance().addTask(keepVideo);
                        DaoManager.getDao(KeepVideoDao.class).update(keepVideo);
                    }
                }
                // Redraws every card so each reloads its status in playVideo; reached after any
                // branch here, including a status outside 0, 1, 2 and 4 that changes nothing.
                adapter2.notifyAllChanged();
            }
        }
    }

    /**
     * Blocked only on a mobile connection while the opt-in preference is false, which is also its
     * value when never set.
     */
    private boolean isMobileDownloadBlocked() {
        return NetworkUtils.isMobileConnected()
                && !PrefUtils.getBoolean("flag_switch_mobile_down_load", false);
    }

    /**
     * Checks the same condition as isMobileDownloadBlocked, so a call when not blocked shows
     * nothing. Confirming stores the opt-in as true, so later starts skip the dialog, and moves a
     * row at 0, 2 or 4 to 1, queues it and saves it; other statuses are left alone, but all cards
     * are still redrawn.
     */
    public void showMobileDownloadDialog(final KeepVideo kv) {
        if (NetworkUtils.isMobileConnected()
                && !PrefUtils.getBoolean("flag_switch_mobile_down_load", false)) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
            builder.setTitle("网络提示");
            builder.setMessage("开启“允许移动流量下载”选项？(将产生移动资费，在设置中可设置)");
            builder.setCancelable(true);
            builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrefUtils.putBoolean("flag_switch_mobile_down_load", true);
                    if (kv.downloadStatus == 0) {
                        kv.downloadStatus = 1;
                        DownloadManager.getInstance().addTask(kv);
                        DaoManager.getDao(KeepVideoDao.class).update(kv);
                    } else if (kv.downloadStatus == 2
                            || kv.downloadStatus == 4) {
                        kv.downloadStatus = 1;
                        DownloadManager.getInstance().addTask(kv);
                        DaoManager.getDao(KeepVideoDao.class).update(kv);
                    }
                    adapter2.notifyAllChanged();
                }
            });
            builder.setNegativeButton(activity.getString(R.string.app_cancel), null);
            builder.create().show();
        }
    }
}
