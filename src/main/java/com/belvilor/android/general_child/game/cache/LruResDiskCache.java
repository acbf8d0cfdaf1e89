package com.belvilor.android.general_child.game.cache;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LRU disk cache of resource files (voices, audio) kept by key. The first directory is used, the
 * second when the first cannot be; a max size or count of 0 means no limit.
 */
public class LruResDiskCache extends LruDiskCache {

	public LruResDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator,
			long cacheMaxSize, int cacheMaxFileCount) throws IOException {
		super(cacheDir, reserveCacheDir, fileNameGenerator, cacheMaxSize, cacheMaxFileCount);
	}

	/**
	 * Copies the file into the cache under the key; the file itself is left in place.
	 */
	public boolean save(String key, File file, IoUtils.CopyListener listener) throws IOException {
		if (file == null || !file.isFile()) {
			return false;
		}
		InputStream in = new FileInputStream(file);
		try {
			return save(key, in, listener);
		} finally {
			IoUtils.closeSilently(in);
		}
	}
}
