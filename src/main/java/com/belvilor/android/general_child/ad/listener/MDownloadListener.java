/*
 * Callbacks for one download's life: a start with its size, progress as bytes finished of length,
 * then finish with a saved path, or error.
 */
package com.belvilor.android.general_child.ad.listener;

public interface MDownloadListener {

	public void start(String url, String path, long fileSize);

	public void update(String videoId, String url, long finished, long length);
	
	public void finish(String videoId, String url, String path);
	
	public void error(String videoId, String url);
	
}
