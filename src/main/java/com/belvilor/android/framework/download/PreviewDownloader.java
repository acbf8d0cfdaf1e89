package com.belvilor.android.framework.download;

/**
 * Fetching of the short preview of a video; the listener hears the percent done.
 */
public class PreviewDownloader {

	public interface OnRreviewDownloadProgress {
		void onProgress(int progress);
	}
}
