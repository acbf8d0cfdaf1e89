/*
 * Records videos for offline keeping in KeepVideoDao, hands them to DownloadManager or
 * ApkInstaller, and deletes kept videos with their files. Single and batch keeps first resolve the
 * storage root and stop with a dialog when RootPathHelper reports it unusable. Otherwise each
 * video becomes a KeepVideo with keepDownload set to 2, is stored, and is either queued for
 * download or finished at once when its file already exists. Deletion runs on a worker thread
 * locked on the class, stops and restarts the download queue when it removes the active download,
 * and reports back on the calling thread's Handler.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 视频缓存与删除
 */
public class KeepVideoHelper {

    /**
     * @param isSelection 是否选集
     */
    public static void keepVideo(final Context context, final BaseAdapter adapter, final Video video, final String refer, boolean isSelection){
        // A wid already present in KeepVideoDao means the video is kept; only a toast is shown and
        // nothing is stored or logged.
        KeepVideo keepedVideo = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
        if(keepedVideo != null){
            ToastUtils.showToast(context, R.string.video_keeped, Toast.LENGTH_SHORT);
        }else{
            // New keeps from this entry point always show the status toast and log cht as 0.
            keepVideoWithType(context, adapter, video, refer, isSelection, true, 0);
        }
    }

    public static void keepVideo(final Context context, final Video video, final String refer, FavoriteHelper.FavorCallback favorCallback){
        // Same duplicate check as above; a new keep here passes no adapter and no selection flag,
        // and logs type 2 with cht 0.
        KeepVideo keepedVideo = DaoManager.getDao(KeepVideoDao.class).load(video.wid);
        if(keepedVideo != null){
            ToastUtils.showToast(context, R.string.video_keeped, Toast.LENGTH_SHORT);
        }else{
            startKeepDownload(context, null, video, false, true);
            Analytics.getInstance().logEvent("likv",
                    new String[]{"wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "type:2", "cht:0"});
        }
    }

    /**
     * 批量缓存视频
     */
    public static void keepVideos(Context context, BaseAdapter adapter, List<Video> videos, String refer){
        // The root path is resolved before it is checked, and on an unusable path the whole batch
        // is dropped before any record is built.
        RootPathHelper.resolveRootPathOnStartup();
        if(RootPathHelper.isRootPathCacheOrBlank()){
            Analytics.getInstance().logEvent("cache_download", new String[]{"type_result:false"});
            DialogUtils.showConfirmDialog(context, "当前存储路径不支持下载视频,请安装存储卡后再试", "确定", "", null, null);
            return;
        }

        List<KeepVideo> liveVideos = new ArrayList<KeepVideo>();
        String wids = "";
        int size = videos.size();
        // Times count down from now + size, so earlier videos in the list get later favtime
        // values: with size 3 and now 1000 the videos get 1003, 1002 and 1001.
        long favtime = System.currentTimeMillis() + size;// favtime 依次递减
        for(int i = 0; i < size; i++){
            KeepVideo keepVideo = new KeepVideo(videos.get(i));
            keepVideo.seqEvent = System.currentTimeMillis();
            keepVideo.favtime = (favtime - i);
            // Builds a comma-separated wid list such as "a,b,c", which the analytics call below
            // turns into "a~b~c".
            wids = i == 0 ? wids + keepVideo.wid : wids + "," + keepVideo.wid;
            // Any ZeromVideo record with the same wid is deleted before the video is kept.
            removeZeromVideo(keepVideo);
            // Videos whose file already exists were saved and finished inside downloadKeepVideo;
            // only the rest are collected to be saved together and queued.
            if(!downloadKeepVideo(keepVideo)){
                keepVideo.keepDownload = 2;
                liveVideos.add(keepVideo);
            }
        }

        if(!ToastUtils.isEmpty(liveVideos)){
            // The batch is saved in one call before queueing, and only the first collected video
            // is handed to addTask.
            DaoManager.getDao(KeepVideoDao.class).saveAll(liveVideos, true);
            DownloadManager.getInstance().addTask(liveVideos.get(0));
            if(liveVideos.size() == 1){
            }
        }

        // The adapter is refreshed even when nothing was collected, since already-downloaded
        // videos were saved one by one.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }

        Analytics.getInstance().logEvent("bd",
                new String[]{"wids:" + wids.replaceAll("[\\,]", "~")});
    }

    /**
     * Looks up by the video's wid; a missing record is ignored.
     */
    private static void removeZeromVideo(Video video){
        ZeromVideo zeromVideo = DaoManager.getDao(ZeromVideoDao.class).load(video.wid);
        if(zeromVideo != null)
            DaoManager.getDao(ZeromVideoDao.class).delete(zeromVideo);
    }

    /**
     * @return 是否下载完成
     */
    private static boolean downloadKeepVideo(KeepVideo video){
        // Returns true only when the file already exists. Then the record is marked keepDownload 2
        // and downloadStatus 3, saved, and the file call is made. Otherwise the video is left
        // untouched.
        if (ApkInstaller.isDownloaded(video.wid)){
            video.keepDownload = 2;
            video.downloadStatus = 3;
            DaoManager.getDao(KeepVideoDao.class).saveEntity(video);
            ApkInstaller.downloadFile(ApkInstaller.getFilePath(video.wid), ApkInstaller.getDownloadDir(), video.wid, true);
        } else {
            return false;
        }
        return true;
    }

    public static void keepVideoWithType(Context context, BaseAdapter adapter, Video video, String refer, boolean isSelection, boolean showToast, int type){
        // No duplicate check is made here, so a caller that needs one does it first, as keepVideo
        // does; the caller's type is logged as cht.
        startKeepDownload(context, adapter, video, isSelection, showToast);
        Analytics.getInstance().logEvent("likv",
                new String[]{"wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "type:2", "cht:" + type});
    }

    /**
     * @param isSelection 是否选集
     */
    private static void startKeepDownload(Context context, BaseAdapter adapter, Video video, boolean isSelection, boolean showToast){
        RootPathHelper.resolveRootPathOnStartup();
        // Unlike keepVideos, the failure analytics event is logged only when the user taps the
        // dialog's button.
        if(RootPathHelper.isRootPathCacheOrBlank()){
            DialogUtils.showConfirmDialog(context, "当前存储路径不支持下载视频,请安装存储卡后再试", "确定", "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.getInstance().logEvent("cache_download", new String[]{"type_result:false"});
                }
            }, null);
        } else{
            // The record is inserted with seqEvent and favtime set to the current time before the
            // task runs, so the task and the download queue see a stored KeepVideo.
            KeepVideo keepVideo = new KeepVideo(video);
            keepVideo.seqEvent = System.currentTimeMillis();
            keepVideo.favtime = System.currentTimeMillis();
            keepVideo.keepDownload = 2;
            DaoManager.getDao(KeepVideoDao.class).insert(keepVideo);
            // The task decides in onPreExecute whether to queue the download or finish it
            // immediately.
            new KeepDownloadTask(context, keepVideo, isSelection, showToast).execute();

            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    public static void deleteVideo(Context context, Video video, String refer, DoneCallback doneCallback) {
        // A progress dialog exists only for an Activity context; for other contexts it stays null
        // and the same instanceof test in onDone skips the dismiss.
        final ProgressDialog progressDialog = context instanceof Activity ?
                ProgressDialogUtils.showProgress(context, "正在删除下载的视频") : null;
        // The single video goes in a synchronized list because deleteVideos reads it on a worker
        // thread while onDone later clears it.
        final List<Video> videos = Collections.synchronizedList(new ArrayList<Video>());
        videos.add(video);
        deleteVideos(context, videos, refer, new DoneCallback() {
            @Override
            public void onDone() {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    progressDialog.dismiss();
                }
                videos.clear();
                if (doneCallback != null) {
                    doneCallback.onDone();
                }
            }
        });
    }

    public static void deleteVideos(final Context context, final Collection<Video> videos, final String refer, final DoneCallback doneCallback) {
        // Null or empty input returns without calling doneCallback.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // Deletion happens only for these refer values; for any other refer the method returns
        // without deleting anything or calling doneCallback.
        if ("pmym_f".equals(refer) || "pmyv".equals(refer) ||
                "pbodanlist".equals(refer) || "pmym_f".equals(refer)) {
            // The Handler binds to the calling thread's Looper, so the toast and callback posted
            // at the end run on that thread, and that thread needs a Looper.
            final Handler handler = new Handler();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Locking on the class makes concurrent deletions run one after another, so
                    // stopping and restarting the download queue does not interleave.
                    synchronized (KeepVideoHelper.class) {
                        // Checked again inside the lock because the collection may already be
                        // empty by the time this thread runs.
                        if (videos.isEmpty()) return;
                        // When the session lookup fails, userInfo stays null and is still passed
                        // to getUserFilePath.
                        UserInfo userInfo = null;
                        try {
                            userInfo = Session.getInstance().getUserInfo();
                        } catch (SessionException e) {
                            LogUtils.logException(e);
                        }
                        boolean needResume = false;
                        boolean failed = false;
                        StringBuilder sb = new StringBuilder();
                        try {
                            for (Video v : videos) {
                                String wid = v.wid;
                                try {
                                KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(wid);
                                // A downloadStatus of 1 marks the video being downloaded; the
                                // queue is stopped before its file is removed and restarted after
                                // the loop.
                                if (keepVideo != null && keepVideo.downloadStatus == 1) {//stop
                                    needResume = true;
                                    DownloadManager.getInstance().stopCurrentDownload();
                                }
                                // An exception here skips only this video; the loop goes on
                                // with the rest. Resume, logging and the callback still run.
                                ApkInstaller.deleteFile(wid, ApkInstaller.getUserFilePath(userInfo, wid));
                                // The record is deleted only after the file call returned without
                                // an exception.
                                DaoManager.getDao(KeepVideoDao.class).deleteByKey(wid);
                                // Only logged-in sessions add wids to the analytics string, each
                                // followed by "~", such as "a~b~".
                                if (Session.getInstance().isLogined()) {
                                    sb.append(wid).append("~");
                                }
                                } catch (Exception e) {
                                    failed = true;
                                    LogUtils.logException(e);
                                }
                            }
                        } catch (Exception e) {
                            // Anything thrown outside the per-video try also marks the whole run
                            // as failed.
                            failed = true;
                            LogUtils.logException(e);
                        }
                        final boolean success = !failed;

                        // The queue is restarted even when the deletion that stopped it failed.
                        if (needResume) {
                            DownloadManager.getInstance().startAll();
                        }

                        Analytics.getInstance().logEvent("delfile",
                                new String[]{"wids:" + sb.toString(), "refer:" + refer, "type:0"});
                        // The success toast is posted only if every deletion succeeded; the
                        // callback is always posted.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (success) {
                                    ToastUtils.showToast(context, "删除成功", Toast.LENGTH_SHORT);
                                }
                                if (doneCallback != null) {
                                    doneCallback.onDone();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Broadcasts the keep if asked, then either hands the video to DownloadManager or, when its
     * file already exists, runs ApkInstaller's file call in the background.
     */
    static class KeepDownloadTask extends AsyncTask<Void, Void, Boolean> {

        private KeepVideo video;
        private Context context;
        private boolean broadcast;
        private boolean showToast;

        public KeepDownloadTask(Context context, KeepVideo keepVideo, boolean isSelection, boolean showToast) {
            this.video = keepVideo;
            this.context = context;
            // The isSelection flag is stored as broadcast: only selections send VIDEO_KEEPED with
            // the KeepVideo as the "video" extra.
            this.broadcast = isSelection;
            this.showToast = showToast;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(broadcast){
                Intent intent = new Intent(Actions.VIDEO_KEEPED);
                intent.putExtra("video", video);
                Application.getInstance().sendBroadcast(intent);
            }

            // A video not yet on disk goes to the download queue, and the toast reflects the
            // network: none, neither Wi-Fi nor mobile, or a usable one.
            if(!ApkInstaller.isDownloaded(video.wid)){
                // 交给下载队列处理，不再执行后台任务
                DownloadManager.getInstance().addTask(video);
                if(showToast){
                    if(!NetworkUtils.isNetworkAvailable(WaquApplication.getInstance()))
                        ToastUtils.showToast(context, "现在网络不畅,稍后下载", Toast.LENGTH_SHORT);
                    else if (!NetworkUtils.isWifi() && !NetworkUtils.isMobileNetwork())
                        ToastUtils.showToast(context, "已添加至缓存列表,并自动暂停", Toast.LENGTH_SHORT);
                    else
                        ToastUtils.showToast(context, "立即下载", Toast.LENGTH_SHORT);
                }
                // Cancelling in onPreExecute keeps AsyncTask from running doInBackground, so the
                // background file call happens only for videos already on disk.
                this.cancel(true);
            }else{
                if(showToast){
                    ToastUtils.showToast(context, "下载成功", Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The last argument is false here, whereas downloadKeepVideo passes true for the same
            // call.
            return ApkInstaller.downloadFile(ApkInstaller.getFilePath(video.wid), ApkInstaller.getDownloadDir(), video.wid, false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
            }
        }
    }

    public interface DoneCallback {
        void onDone();
    }
}
