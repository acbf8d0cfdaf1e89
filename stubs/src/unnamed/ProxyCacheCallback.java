package unnamed;

import java.io.File;

/**
 * Stands in for AndroidVideoCache's CacheListener (com.danikula.videocache.CacheListener).
 */
public interface ProxyCacheCallback {
	void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
