package com.danikula.videocache;

import java.io.File;

/**
 * Stands in for AndroidVideoCache's CacheListener (com.danikula.videocache.CacheListener).
 */
public interface CacheListener {
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
