package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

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
public class HttpProxyCacheServer {
	private final File cacheDirectory;
	private final FileNameGenerator fileNameGenerator;
	private final Map<String, List<CacheListener>> callbacks = new HashMap<>();

	private HttpProxyCacheServer(Builder builder) {
		this.cacheDirectory = builder.cacheDirectory;
		this.fileNameGenerator = builder.fileNameGenerator;
	}

	public String getProxyUrl(String url) {
		File cacheFile = new File(cacheDirectory, fileNameGenerator.generate(url));
		if (cacheFile.exists() && cacheFile.length() > 0) {
			synchronized (callbacks) {
				List<CacheListener> list = callbacks.get(url);
				if (list != null) {
					for (CacheListener callback : new ArrayList<>(list)) {
						callback.onCacheAvailable(cacheFile, url, 100);
					}
				}
			}
			return Uri.fromFile(cacheFile).toString();
		}
		return url;
	}

	public void registerCacheListener(CacheListener callback, String url) {
		synchronized (callbacks) {
			List<CacheListener> list = callbacks.get(url);
			if (list == null) {
				list = new ArrayList<>();
				callbacks.put(url, list);
			}
			list.add(callback);
		}
	}

	public void unregisterCacheListener(CacheListener callback) {
		synchronized (callbacks) {
			for (List<CacheListener> list : callbacks.values()) {
				list.remove(callback);
			}
		}
	}

	public static class Builder {
		private File cacheDirectory;
		private FileNameGenerator fileNameGenerator;

		public Builder(Context context) {
			cacheDirectory = new File(context.getCacheDir(), "video-cache");
			fileNameGenerator = new FileNameGenerator() {
				@Override
				public String generate(String url) {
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

		public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
			this.fileNameGenerator = fileNameGenerator;
			return this;
		}

		public HttpProxyCacheServer build() {
			return new HttpProxyCacheServer(this);
		}
	}
}
