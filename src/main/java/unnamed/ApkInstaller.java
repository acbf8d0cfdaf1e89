package unnamed;

import android.content.Context;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders under the storage root kept by Session, and the file work done in them.
 * Directory paths end with a separator. Downloaded videos are stored as download/&lt;wid&gt;.mp4
 * and shared by all users; the per-user-type records are kept by DownloadedVideoStore.
 */
public class ApkInstaller {

    private static final String DIR_DOWNLOAD = "download";
    private static final String DIR_CACHE = "cache";
    private static final String DIR_TEMP = "temp";
    private static final String DIR_GIF = "gif";
    private static final String DIR_GIF_CACHE = "gif_cache";
    private static final String DIR_DOWNLOADED_JSON = "downloaded_json";
    private static final String DIR_VIDEO_CACHE = "video_cache";
    private static final String DIR_APK = "apk";
    private static final String DIR_IMAGES = "images";
    private static final String DIR_OFFLINE = "offline";
    private static final String DIR_PREVIEW = "preview";
    private static final String DIR_DOWNLOADING = "downloading";
    private static final String DIR_DOWNLOADS = "downloads";
    private static final String DIR_LOG = "log";
    private static final String VIDEO_EXT = ".mp4";

    // Free space under which the storage counts as low: 100 MB.
    private static final long LOW_STORAGE_BYTES = 100L * 1024 * 1024;

    private static final String[] APP_DIRS = {DIR_DOWNLOAD, DIR_CACHE, DIR_TEMP, DIR_GIF, DIR_GIF_CACHE,
            DIR_DOWNLOADED_JSON, DIR_VIDEO_CACHE};

    // The root the folders were last set up in, so moveToRootPath knows where to move from.
    private static String initedRoot;

    /**
     * Session's root path, or the sandbox fallback StorageUtils uses when none is chosen yet.
     */
    private static String getRootPath() {
        String root = Session.getInstance().getRootPath();
        if (StringUtils.isEmpty(root)) {
            Context context = ContextUtils.getContext();
            root = context.getCacheDir().getAbsolutePath() + StorageUtils.getStorageSubPath(true);
        }
        return root;
    }

    public static void init() {
        String root = getRootPath();
        for (String dir : APP_DIRS) {
            makeDirs(root + File.separator + dir);
        }
        initedRoot = root;
    }

    public static String getRootDir() {
        return getRootPath() + File.separator;
    }

    public static String getBaseDir() {
        return getRootDir();
    }

    private static String getDir(String name) {
        String dir = getRootDir() + name + File.separator;
        makeDirs(dir);
        return dir;
    }

    public static String getDownloadDir() {
        return getDir(DIR_DOWNLOAD);
    }

    public static String getCacheDir() {
        return getDir(DIR_CACHE);
    }

    public static String getTempDir() {
        return getDir(DIR_TEMP);
    }

    public static String getGifDir() {
        return getDir(DIR_GIF);
    }

    public static String getGifCacheDir() {
        return getDir(DIR_GIF_CACHE);
    }

    public static String getDownloadedJsonDir() {
        return getDir(DIR_DOWNLOADED_JSON);
    }

    public static String getVideoCacheDir() {
        return getDir(DIR_VIDEO_CACHE);
    }

    public static String getAppDir() {
        return getDir(DIR_APK);
    }

    public static String getDownloadPath() {
        return getAppDir();
    }

    public static String getImagesDir() {
        return getDir(DIR_IMAGES);
    }

    public static String getOfflineDir() {
        return getDir(DIR_OFFLINE);
    }

    public static String getPreviewDir() {
        return getDir(DIR_PREVIEW);
    }

    public static String getDownloadingDir() {
        return getDir(DIR_DOWNLOADING);
    }

    public static String getRealDownloadsDir() {
        return getDir(DIR_DOWNLOADS);
    }

    public static String getLogDir(Context context) {
        return getDir(DIR_LOG);
    }

    public static String getFilePath(String wid) {
        return getDownloadDir() + wid + VIDEO_EXT;
    }

    /**
     * Video files are shared by all users, so this is the same file for every user.
     */
    public static String getUserFilePath(UserInfo user, String wid) {
        return getFilePath(wid);
    }

    public static File getLocalFile(String wid) {
        return new File(getFilePath(wid));
    }

    public static boolean isDownloaded(String wid) {
        if (StringUtils.isEmpty(wid)) {
            return false;
        }
        File file = getLocalFile(wid);
        return file.isFile() && file.length() > 0;
    }

    public static boolean hasLocalFile(String wid) {
        return isDownloaded(wid);
    }

    public static boolean downloadVideo(String wid) {
        return isDownloaded(wid);
    }

    /**
     * Downloaded, or held in the play cache.
     */
    public static boolean isCached(String wid) {
        return isDownloaded(wid) || ProxyCacheManager.getInstance().getCachedFile(wid) != null;
    }

    public static boolean downloadPreviewVideo(String wid) {
        File file = new File(getPreviewDir() + wid + VIDEO_EXT);
        return file.isFile() && file.length() > 0;
    }

    public static long getVideoLength(String wid) {
        return getLocalFile(wid).length();
    }

    /**
     * Makes sure the video of wid lies in dir: the file at srcPath is copied there unless a copy is
     * already present and overwrite is false. Returns whether the file is in place.
     */
    public static boolean downloadFile(String srcPath, String dir, String wid, boolean overwrite) {
        File src = new File(srcPath);
        File target = new File(dir, wid + VIDEO_EXT);
        if (src.getAbsolutePath().equals(target.getAbsolutePath())) {
            return target.isFile();
        }
        if (target.isFile() && !overwrite) {
            return true;
        }
        if (!src.isFile() || !makeDirs(dir)) {
            return false;
        }
        try {
            copyFile(src, target);
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            target.delete();
            return false;
        }
    }

    private static void copyFile(File src, File target) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves src to target by copying, for when a rename cannot cross file systems.
     */
    private static boolean moveAcross(File src, File target) {
        try {
            if (src.isDirectory()) {
                FileUtils.copyDirectory(src, target);
            } else {
                FileUtils.copyFile(src, target);
            }
        } catch (IOException e) {
            LogUtils.logException(e);
            forceDelete(target);
            return false;
        }
        forceDelete(src);
        return true;
    }

    public static boolean makeDirs(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return forceDelete(new File(path));
    }

    /**
     * Drops the current user type's record of wid, and deletes the video file once no other user
     * type keeps a record of it.
     */
    public static boolean deleteFile(String wid, String path) {
        if (DownloadedVideoStore.cleanVideoFiles(wid)) {
            return deleteFile(path);
        }
        return false;
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    public static boolean forceDelete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    forceDelete(child);
                }
            }
        }
        return file.delete();
    }

    public static void clearTempFiles() {
        File[] files = new File(getTempDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                forceDelete(file);
            }
        }
    }

    public static String formatSize(long size) {
        return DataCleaner.formatSize(size);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    public static long getFileSize(File file) {
        return file == null ? 0 : file.length();
    }

    public static long getFreeSpace() {
        File root = new File(getRootPath());
        makeDirs(root.getAbsolutePath());
        return root.getUsableSpace();
    }

    public static boolean isStorageLow() {
        return getFreeSpace() < LOW_STORAGE_BYTES;
    }

    /**
     * The mount path of a stored root, that is the root without the app's sub path, e.g.
     * "/storage/sdcard1/.waqu/.waqu_x" gives "/storage/sdcard1".
     */
    public static String resolveRootPath(String rootPath) {
        if (rootPath == null) {
            return null;
        }
        int index = rootPath.indexOf("/.waqu/");
        if (index < 0) {
            index = rootPath.indexOf("/Android/data/");
        }
        return index < 0 ? rootPath : rootPath.substring(0, index);
    }

    /**
     * After Session's root path changed, moves what the app kept under the old root to the new one
     * and sets up the folders there. Entries already present under the new root are kept.
     */
    public static void moveToRootPath() {
        String newRoot = getRootPath();
        String oldRoot = initedRoot;
        if (oldRoot != null && !oldRoot.equals(newRoot)) {
            makeDirs(newRoot);
            File[] entries = new File(oldRoot).listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    File target = new File(newRoot, entry.getName());
                    if (!target.exists() && !entry.renameTo(target) && !moveAcross(entry, target)) {
                        LogUtils.log("-----> could not move " + entry + " to " + target);
                    }
                }
            }
        }
        init();
    }
}
