package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlAuther;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * The download queue of kept videos. The queue itself is the KeepVideo table: videos waiting (0)
 * or interrupted while downloading (1) are fetched one at a time, the newest kept first, after
 * those passed to addTask. Downloads run in KeepDownloadService, one at a time, over Wi-Fi, or
 * over mobile data once "flag_switch_mobile_down_load" is on. A finished file goes to
 * ApkInstaller.getFilePath(wid).
 * The progress handler gets: 0 a download starts; 1 progress, obj the Video, arg1 and arg2 the
 * KB done and in all; 2 a status changed; 3 the storage is full.
 */
public class DownloadManager {

	public static final int MSG_START = 0;
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_STATUS = 2;
	public static final int MSG_STORAGE_FULL = 3;

	private static final int TIMEOUT_MS = 15000;
	private static final long PROGRESS_INTERVAL_MS = 500;
	// Room kept free beside the file being downloaded.
	private static final long SPARE_BYTES = 50L * 1024 * 1024;

	private static DownloadManager instance;

	private final LinkedList<String> priorityWids = new LinkedList<String>();
	private Handler progressHandler;
	private volatile String currentWid;
	private volatile boolean cancelled;
	// Status the interrupted download is left in; -1 keeps what the caller stored.
	private volatile int cancelStatus = -1;

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void setProgressHandler(Handler handler) {
		this.progressHandler = handler;
	}

	/**
	 * Puts the video first in the queue and starts downloading.
	 */
	public void addTask(KeepVideo video) {
		if (video == null || StringUtils.isEmpty(video.wid)) {
			return;
		}
		synchronized (priorityWids) {
			priorityWids.remove(video.wid);
			priorityWids.addFirst(video.wid);
		}
		startAll();
	}

	/**
	 * Takes the video out of the queue, stopping it if it is downloading. Its stored status is
	 * the caller's.
	 */
	public void pauseTask(Video video) {
		if (video == null) {
			return;
		}
		synchronized (priorityWids) {
			priorityWids.remove(video.wid);
		}
		if (video.wid != null && video.wid.equals(currentWid)) {
			cancel(-1);
		}
	}

	/**
	 * Starts, or goes on with, the queue.
	 */
	public void startAll() {
		Context context = ContextUtils.getContext();
		context.startService(new Intent(context, KeepDownloadService.class));
	}

	/**
	 * Stops the running download, keeping the statuses the caller stored.
	 */
	public void pauseAll() {
		synchronized (priorityWids) {
			priorityWids.clear();
		}
		cancel(-1);
		stopService();
	}

	/**
	 * Stops downloading until the queue is started again; the running video goes back to waiting.
	 */
	public void stopAll() {
		cancel(0);
		stopService();
	}

	/**
	 * Stops the running download only, e.g. while its file is deleted; startAll goes on with the
	 * queue afterwards.
	 */
	public void stopCurrentDownload() {
		if (currentWid != null) {
			cancel(-1);
		}
	}

	private void cancel(int status) {
		cancelStatus = status;
		cancelled = true;
	}

	private void stopService() {
		Context context = ContextUtils.getContext();
		context.stopService(new Intent(context, KeepDownloadService.class));
	}

	private void send(int what, Object obj, int arg1, int arg2) {
		Handler handler = progressHandler;
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
		}
	}

	private static boolean networkAllowed() {
		return NetworkUtils.isWifi()
				|| (NetworkUtils.isMobileNetwork() && PrefUtils.getBoolean("flag_switch_mobile_down_load", false));
	}

	/**
	 * The next video to download, or null. Videos whose file is already there are marked finished
	 * on the way.
	 */
	private KeepVideo nextTask() {
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		while (true) {
			String wid;
			synchronized (priorityWids) {
				wid = priorityWids.isEmpty() ? null : priorityWids.removeFirst();
			}
			if (wid == null) {
				break;
			}
			KeepVideo video = dao.load(wid);
			if (video != null && !markIfDownloaded(dao, video)) {
				return video;
			}
		}
		KeepVideo next = null;
		List<KeepVideo> videos = dao.loadAll();
		for (KeepVideo video : videos) {
			if ((video.downloadStatus == 0 || video.downloadStatus == 1) && !markIfDownloaded(dao, video)
					&& (next == null || video.favtime > next.favtime)) {
				next = video;
			}
		}
		return next;
	}

	private boolean markIfDownloaded(KeepVideoDao dao, KeepVideo video) {
		if (!ApkInstaller.isDownloaded(video.wid)) {
			return false;
		}
		if (video.downloadStatus != 3) {
			video.downloadStatus = 3;
			dao.update(video);
		}
		return true;
	}

	/**
	 * Runs on KeepDownloadService's thread until the queue is empty, the network no longer allows
	 * downloading, the storage is full, or the service is stopped.
	 */
	public void runQueue(KeepDownloadService service) {
		KeepVideoDao dao = DaoManager.getDao(KeepVideoDao.class);
		while (!service.isStopped() && networkAllowed()) {
			KeepVideo video = nextTask();
			if (video == null) {
				break;
			}
			cancelled = false;
			cancelStatus = -1;
			currentWid = video.wid;
			video.downloadStatus = 1;
			dao.update(video);
			send(MSG_START, video, 0, 0);
			send(MSG_STATUS, video, 0, 0);
			int result;
			try {
				result = download(video);
			} finally {
				currentWid = null;
			}
			KeepVideo stored = dao.load(video.wid);
			if (result == RESULT_DONE) {
				if (stored != null) {
					stored.downloadStatus = 3;
					stored.fileSize = ApkInstaller.getVideoLength(video.wid);
					dao.update(stored);
					DownloadedVideoStore.saveVideo(stored);
				}
			} else if (result == RESULT_CANCELLED) {
				if (stored == null) {
					// Deleted while downloading: the partial file goes too.
					ApkInstaller.deleteFile(new File(ApkInstaller.getDownloadingDir(), video.wid + ".part").getPath());
				} else if (cancelStatus >= 0) {
					stored.downloadStatus = cancelStatus;
					dao.update(stored);
				}
			} else if (stored != null) {
				stored.tryCount++;
				stored.downloadStatus = result == RESULT_STORAGE_FULL ? 0 : 4;
				dao.update(stored);
			}
			send(MSG_STATUS, video, 0, 0);
			if (result == RESULT_STORAGE_FULL) {
				send(MSG_STORAGE_FULL, video, 0, 0);
				break;
			}
			if (result == RESULT_CANCELLED && service.isStopped()) {
				break;
			}
		}
	}

	private static final int RESULT_DONE = 0;
	private static final int RESULT_FAILED = 1;
	private static final int RESULT_CANCELLED = 2;
	private static final int RESULT_STORAGE_FULL = 3;

	/**
	 * Tries the video's addresses in turn, the resolution chosen for downloads first.
	 */
	private int download(KeepVideo video) {
		String flag = PrefUtils.getString("flag_download_resolu", "normal");
		VideoResolu resolu = new VideoResolu(video.wid, "super".equalsIgnoreCase(flag) ? "super" : "normal");
		VideoUrlAuther auther = new VideoUrlAuther();
		auther.parse(video, resolu, true);
		while (resolu.playUrl != null) {
			int result = downloadUrl(video, resolu.playUrl.url);
			if (result != RESULT_FAILED) {
				return result;
			}
			// A partial file from one address cannot be resumed from another.
			ApkInstaller.deleteFile(new File(ApkInstaller.getDownloadingDir(), video.wid + ".part").getPath());
			resolu.index++;
			auther.parseByType(video, resolu, true);
		}
		return RESULT_FAILED;
	}

	/**
	 * Downloads into the downloading folder, going on from a partial file when the server allows
	 * it, and moves the file in place when complete.
	 */
	private int downloadUrl(KeepVideo video, String url) {
		File part = new File(ApkInstaller.getDownloadingDir(), video.wid + ".part");
		HttpURLConnection conn = null;
		try {
			long done = part.isFile() ? part.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && done > 0) {
				// The partial file is already whole.
				return finish(video, part);
			}
			if (code / 100 != 2) {
				LogUtils.log("-----> download " + video.wid + ": HTTP " + code);
				return RESULT_FAILED;
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : done + length;
			if (length > 0 && ApkInstaller.getFreeSpace() < length + SPARE_BYTES) {
				return RESULT_STORAGE_FULL;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, done > 0);
			try {
				byte[] buf = new byte[16 * 1024];
				long lastReport = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					if (cancelled) {
						return RESULT_CANCELLED;
					}
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (now - lastReport >= PROGRESS_INTERVAL_MS) {
						lastReport = now;
						send(MSG_PROGRESS, video, (int) (done / 1024), (int) ((total < 0 ? done : total) / 1024));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				return RESULT_CANCELLED;
			}
			if (total >= 0 && done < total) {
				return RESULT_FAILED;
			}
			send(MSG_PROGRESS, video, (int) (done / 1024), (int) (done / 1024));
			return finish(video, part);
		} catch (IOException e) {
			LogUtils.log("-----> download " + video.wid + ": " + e);
			if (ApkInstaller.isStorageLow()) {
				return RESULT_STORAGE_FULL;
			}
			return cancelled ? RESULT_CANCELLED : RESULT_FAILED;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private int finish(KeepVideo video, File part) {
		File target = ApkInstaller.getLocalFile(video.wid);
		if (target.exists()) {
			target.delete();
		}
		if (part.renameTo(target)) {
			return RESULT_DONE;
		}
		return ApkInstaller.downloadFile(part.getPath(), ApkInstaller.getDownloadDir(), video.wid, true)
				&& part.delete() ? RESULT_DONE : RESULT_FAILED;
	}
}
