/*
 * Collects download items and starts one gif download per item, reporting each file's success or
 * failure and signalling once every enqueued item has downloaded. Two lists are kept: queue holds
 * items not yet started and is cleared after download() dispatches them, while pendingItems holds
 * items still awaited and shrinks as each one succeeds.
 */
package unnamed;

import com.belvilor.android.general_child.content.DownloadContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadQueue {
	/**
	 * Items still awaiting success; onAllFinished fires when this list empties, so a failed item
	 * keeps it non-empty and the batch never reports completion.
	 */
	private List<DownloadContent> pendingItems = new ArrayList<>();
	private List<DownloadContent> queue = new ArrayList<>();
	public ShowResourceHelper.ShowLoadListener listener;
	boolean running = false;

	public void enqueue(List<DownloadContent> items){
		if (!ToastUtils.isEmpty(items)) {
			pendingItems.addAll(items);
			queue.addAll(items);
		}
	}

	public void setListener(ShowResourceHelper.ShowLoadListener listener) {
		this.listener = listener;
	}

	public void download(final DownloadCallback callback) {
		for(final DownloadContent content : queue) {
			// Skipped items (null or without a URL) are never removed from pendingItems.
			if(content != null && StringUtils.isNotEmpty(content.url)) {
				LogUtils.debug("下载蛙趣秀   == URL  ");
				GifDownloader.getInstance().downloadGif(content.priority, content.url, content.desFilePath, new GifDownloader.DownloadCallback() {
					@Override
					public void onDownloaded(File file) {
						LogUtils.debug("下载蛙趣秀 ："+"下载路径"+content.url);
						LogUtils.debug("文件名称 = "+file.getName());
						if(callback != null) {
							callback.onFileDownloaded(file.getName(), content.desFilePath);
						}
						if(!ToastUtils.isEmpty(pendingItems) && pendingItems.contains(content)) {
							pendingItems.remove(content);
							LogUtils.debug("下载蛙趣秀  删除路径");
						}

						if(ToastUtils.isEmpty(pendingItems)) {
							if(callback != null) {
								callback.onAllFinished();
							}
						}
					}

					@Override
					public void onFailed(String errorInfo) {
						if(callback != null) {
							callback.onFileFailed(errorInfo, content.url);
						}
					}
				});
			}
		}
		// Only the not-yet-started list is cleared; pendingItems persists so callbacks from this
		// batch can still complete it.
		queue.clear();
	}

	public static interface DownloadCallback{
		void onFileDownloaded(String fileName, String desFilePath);
		void onFileFailed(String errorInfo, String failedUrl);
		void onAllFinished();
	}
}
