package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache.HttpProxyCacheServer),
 * which is not served by Maven Central. No local proxy runs here: a url whose cache file is
 * complete is answered with that file's uri, any other url is played as it is.
 */
public class VideoProxyServer {
	private final File cacheDirectory;
	private final CacheKeyMapper keyMapper;
	private final Map<String, List<ProxyCacheCallback>> callbacks = new HashMap<>();

	private VideoProxyServer(Builder builder) {
		this.cacheDirectory = builder.cacheDirectory;
		this.keyMapper = builder.keyMapper;
	}

	public String getProxyUrl(String url) {
		File cacheFile = new File(cacheDirectory, keyMapper.stripVideoId(url));
		if (cacheFile.exists() && cacheFile.length() > 0) {
			synchronized (callbacks) {
				List<ProxyCacheCallback> list = callbacks.get(url);
				if (list != null) {
					for (ProxyCacheCallback callback : new ArrayList<>(list)) {
						callback.onCacheAvailable(cacheFile, url, 100);
					}
				}
			}
			return Uri.fromFile(cacheFile).toString();
		}
		return url;
	}

	public void registerCallback(ProxyCacheCallback callback, String url) {
		synchronized (callbacks) {
			List<ProxyCacheCallback> list = callbacks.get(url);
			if (list == null) {
				list = new ArrayList<>();
				callbacks.put(url, list);
			}
			list.add(callback);
		}
	}

	public void unregisterCallback(ProxyCacheCallback callback) {
		synchronized (callbacks) {
			for (List<ProxyCacheCallback> list : callbacks.values()) {
				list.remove(callback);
			}
		}
	}

	public static class Builder {
		private File cacheDirectory;
		private CacheKeyMapper keyMapper;

		public Builder(Context context) {
			cacheDirectory = new File(context.getCacheDir(), "video-cache");
			keyMapper = new CacheKeyMapper() {
				@Override
				public String stripVideoId(String url) {
					return Integer.toHexString(url.hashCode());
				}
			};
		}

		public Builder cacheDirectory(File file) {
			cacheDirectory = file;
			return this;
		}

		/** Nothing is cached by this stand-in, so the size is only checked. */
		public Builder maxCacheSize(long maxSize) {
			if (maxSize <= 0) throw new IllegalArgumentException("Max size must be positive number!");
			return this;
		}

		public Builder keyMapper(CacheKeyMapper mapper) {
			keyMapper = mapper;
			return this;
		}

		public VideoProxyServer build() {
			return new VideoProxyServer(this);
		}
	}
}
