/*
 * Lazily created singleton around a local HttpProxyCacheServer that caches streamed videos in the
 * app's video cache directory, capped at 256 MB. getProxyUrl appends the video id to the source
 * URL so VideoIdUrlStripper names cache files by video id alone, and the other methods find,
 * delete or wipe those files by name.
 */
package unnamed;

import android.text.TextUtils;

import com.belvilor.android.general_child.WaquApplication;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;

public class ProxyCacheManager {
	private static ProxyCacheManager instance;
	private ProxyCacheManager() {
	}

	public static ProxyCacheManager getInstance() {
		if (instance == null) {
			instance = new ProxyCacheManager();
		}
		return instance;
	}

	public String getCacheDir() {
		return ApkInstaller.getVideoCacheDir();
	}

	public String getProxyUrl(String url, String videoId) {
		// Null for an empty url or video id, and no proxy server is created in that case.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(videoId)) {
			return null;
		}
		// Example: url U with id 42 gives key U&videoId=42, which the file name generator stores
		// as file 42.
		String proxyurl = getProxyCache().getProxyUrl(buildCacheKey(url, videoId));
		LogUtils.debug("--proxy url: "+ proxyurl);
		return proxyurl;
	}

	public String getCachedFile(String fileName) {
		// fileName is joined to the directory by plain concatenation, so the directory string must
		// end with a separator for this to name a file inside it.
		File save = new File(getCacheDir() + fileName);
		if (save.exists()) {
			return save.getAbsolutePath();
		}
		return null;
	}

	@Deprecated
	private void putToCache(String url, String videoId, CacheListener entry) {
		getProxyCache().registerCacheListener(entry, buildCacheKey(url, videoId));
	}

	@Deprecated
	private void evictFromCache(CacheListener entry) {
		getProxyCache().unregisterCacheListener(entry);
	}

	public void clearCache() {
		// Deletes the whole cache directory and recreates it empty.
		ApkInstaller.deleteFile(getCacheDir());
		ApkInstaller.makeDirs(getCacheDir());
	}

	public void deleteVideoCache(String fileName) {
		// Removes both the finished file and the same name with .download.
		ApkInstaller.deleteFile(getCacheDir() + fileName + ".download");
		ApkInstaller.deleteFile(getCacheDir() + fileName);
	}

	private String buildCacheKey(String url, String videoId) {
		return url.concat("&videoId=").concat(videoId);
	}

	private HttpProxyCacheServer proxyCache;

	private HttpProxyCacheServer getProxyCache() {
		// Created on first use, so the directory and server are set up only when a cache call
		// needs them.
		if (proxyCache == null) {
			proxyCache = createProxyCache();
		}
		return proxyCache;
	}

	private HttpProxyCacheServer createProxyCache() {
		// 256 × 1024 × 1024 gives 268435456 bytes; the 1024L keeps the product in long arithmetic.
		int sdCardCacheLimit = 256;
		File sdCacheDir = new File(getCacheDir());
		if (!sdCacheDir.exists()) {
			sdCacheDir.mkdirs();
		}

		return new HttpProxyCacheServer.Builder(WaquApplication.getInstance()).maxCacheSize(sdCardCacheLimit * 1024L * 1024).fileNameGenerator(new VideoIdUrlStripper()).cacheDirectory(sdCacheDir).build();
	}
}
