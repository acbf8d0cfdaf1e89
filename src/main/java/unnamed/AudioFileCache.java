/*
 * Keeps downloaded audio files in an LRU disk cache keyed by URL, with a reserve directory under
 * the app cache dir. A download runs on its own thread while holding a per-URL lock taken from
 * lockMap, and it first asks getAudioPath whether the file is already there. getAudioPath looks in
 * the disk cache and then at the path the downloader writes to. A fresh download is renamed with a
 * ".tmp" suffix, saved into the cache, and the temporary file is then deleted. If saving fails,
 * the file gets its old name back and is reported from the download directory.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.game.cache.LruResDiskCache;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音频文件缓存管理类
 * 提供音频文件的下载、缓存和路径获取功能
 */
public class AudioFileCache {
    private static AudioFileCache instance;
    private LruResDiskCache diskCache;
    private Map<String, ReentrantLock> lockMap;

    /**
     * 获取单例实例
     */
    public static AudioFileCache getInstance() {
        if (instance == null) {
            instance = new AudioFileCache();
        }
        return instance;
    }

    /**
     * If the disk cache cannot be built, diskCache stays null. Path lookups then return "" or
     * null, and downloads end in onFailed because the exception is caught.
     */
    private AudioFileCache() {
        try {
            lockMap = new WeakHashMap<>();
            File dir = new File(CacheCleaner.getPhotoAudioDir());
            File reserveDiskCache = new File(WaquApplication.getInstance().getCacheDir() , "photo_audio/");
            // File names inside the cache come from Md5FileNameGenerator applied to the key, which
            // is the URL.
            diskCache = new LruResDiskCache(dir, reserveDiskCache, new Md5FileNameGenerator(), 0, 300);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Hands out one lock per URL for as long as the map keeps the entry. Two downloads of the same
     * URL therefore run one after the other, and the second finds the file through getAudioPath
     * instead of downloading it again.
     */
    private ReentrantLock getLock(String key){
        ReentrantLock reentrantLock = lockMap.get(key);
        if (reentrantLock == null){
            reentrantLock = new ReentrantLock();
            lockMap.put(key ,reentrantLock);
        }
        return reentrantLock;
    }

    /**
     * 下载音频文件
     *
     * @param url 音频URL
     */
    public void downloadAudio(String url) {
        downloadAudioWithCallback(url, null);
    }

    /**
     * 下载音频文件并支持回调
     *
     * @param url 音频URL
     * @param callback 下载回调
     */
    public void downloadAudioWithCallback(final String url, final QuestionCardCache.AudioDownloadCallback callback) {
        if (StringUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailed("URL is null");
            }
            return;
        }
        final ReentrantLock lock = getLock(url);
        new Thread(()->{
            lock.lock();
            try {
                // A file that is already cached or already downloaded goes straight to the
                // callback, and no network call is made.
                File file = new File(getAudioPath(url));
                if (file.exists()){
                    if (callback != null) {
                        callback.onDownloaded(file);
                    }
                    return;
                }

                // This runs while the per-URL lock is held, so a second request for the same URL
                // waits until this thread unlocks in finally.
                GifDownloader.getInstance().downloadSync(url, this.diskCache.getDirectory().getAbsolutePath(), new GifDownloader.DownloadCallback() {
                    @Override
                    public void onDownloaded(File downloadedFile) {
                        // The file passed to saveToCache is the renamed copy, and that same path
                        // is what gets deleted after a successful save.
                        File file = new File(downloadedFile.getParent(), downloadedFile.getName() + ".tmp");
                        downloadedFile.renameTo(file);
                        // 保存到DiskCache
                        if (saveToCache(url, file)) {
                            // 删除下载的临时文件
                            ApkInstaller.deleteFile(file.getAbsolutePath());

                            if (callback != null) {
                                // The callback gets the cache's own file for the URL, not the
                                // temporary download.
                                callback.onDownloaded(diskCache.get(url));
                            }
                        } else {
                            // 保存失败，恢复原文件名并使用下载的文件
                            file.renameTo(downloadedFile);
                            if (callback != null) {
                                callback.onDownloaded(downloadedFile);
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errorMessage) {
                        if (callback != null) {
                            callback.onFailed(errorMessage);
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception in the worker is reported with its message, including one caused
                // by a null diskCache.
                if (callback != null) {
                    callback.onFailed(e.getMessage());
                }
            } finally {
                // Unlocking in finally means a failed or thrown download never leaves later
                // requests for the same URL blocked.
                lock.unlock();
            }
        }).start();

    }

    /**
     * 获取音频文件路径
     *
     * @param url 音频URL
     * @return 文件路径，如果文件不存在则返回空字符串
     */
    public String getAudioPath(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // Looks in the disk cache first and then at the raw download path.
        File cachedFile = getCachedFile(url);
        if (cachedFile != null && cachedFile.exists()) {
            return cachedFile.getAbsolutePath();
        }

        // 如果缓存文件不存在，使用buildFile获取下载路径
        if (diskCache != null) {
            // This second lookup finds a file that was downloaded but never saved into the cache,
            // for example after saveToCache returned false.
            File file = GifDownloader.getInstance().buildFile(true,url, diskCache.getDirectory().getAbsolutePath());
            // 检查文件是否存在
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        return "";
    }

    /**
     * 保存文件到缓存
     *
     * @param url 音频URL
     * @param source 源文件
     * @return 是否保存成功
     */
    public boolean saveToCache(String url, File source) {
        if (diskCache != null) {
            try {
                // An IOException is logged and turned into false, so the caller keeps using the
                // downloaded file.
                return diskCache.save(url, source, null);
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return false;
    }

    /**
     * 获取缓存的文件
     *
     * @param url 音频URL
     * @return 缓存文件，如果不存在则返回null
     */
    public File getCachedFile(String url) {
        if (StringUtils.isEmpty(url) || diskCache == null) {
            return null;
        }
        return diskCache.get(url);
    }

    /**
     * 移除缓存
     *
     * @param url 音频URL
     */
    public void removeCache(String url) {
        if (diskCache != null) {
            // Dropping the lock entry does not affect a thread that already holds that lock
            // object.
            diskCache.remove(url);
        }
        if (lockMap != null) {
            lockMap.remove(url);
        }
    }

    /**
     * 清空所有缓存
     */
    public void clearCache() {
        if (diskCache != null) {
            diskCache.clear();
        }
        if (lockMap != null) {
            lockMap.clear();
        }
    }

}
