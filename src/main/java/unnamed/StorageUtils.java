/*
 * Finds directories on mounted storage volumes where the app can write its files.
 * getStorageVolumes first asks StorageManager, by reflection, for up to two writable volume paths.
 * If that yields none or more than two, it parses /proc/mounts instead and keeps mount points that
 * equal the default external path or hold at least 500 MiB. As a last resort it uses a directory
 * under the app cache dir. For each volume it tries the hidden app directory first and the
 * app-specific Android/data directory second, recording the path and the root's total and free
 * space.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Application;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class StorageUtils {

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取默认的外置存储路径
     */
    public static String getExternalStoragePath() {
        if (!isExternalStorageMounted()) {
            // When nothing is mounted, the empty result can never equal a mount-table field, since
            // every candidate field contains a slash.
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 默认路径附属路径
     *
     * @param sd 为true时使用.waqu目录，否则使用应用的Android/data目录
     */
    public static String getStorageSubPath(boolean sd) {
        // Only the suffix is returned and callers prepend a volume root. For example, root
        // /storage/sdcard1 with sd false gives /storage/sdcard1/Android/data/<package>/files.
        String subPath;
        if (sd) {
            subPath = "/.waqu/.waqu_" + AppConfig.STORAGE_SUFFIX;
        } else {
            subPath = "/Android/data/" + Application.getInstance().getPackageName() + "/files";
        }
        return subPath;
    }

    @SuppressLint("NewApi")
    public static ArrayList<StorageInfo> getStorageVolumes() {
        ArrayList<StorageInfo> volumes = getReflectedVolumes();
        // In this branch the reflected list is discarded and rebuilt from the mount table.
        if (ToastUtils.isEmpty(volumes) || volumes.size() > 2) {
            //反射获取的路径过多时上报
            if (!ToastUtils.isEmpty(volumes) && (volumes.size() > 2)) {
                // Reports the reflected count as "rp:<n>" with the bigSize type tag.
                Analytics.getInstance().onEvent("rp_set", new String[]{
                        "rp:" + String.valueOf(volumes.size()),
                        "rp_type:bigSize"
                });
            }
            String externalStoragePath = getExternalStoragePath();
            volumes = new ArrayList<>(2);
            Runtime runtime = Runtime.getRuntime();
            // Results are keyed by mount point, so a path seen on several lines is added only
            // once.
            Map<String, StorageInfo> accessableAllStorageMap = new ArrayMap<>(2);
            Process proc = null;
            BufferedReader br = null;
            try {
                // Reads the kernel mount table through a shell process; each line holds
                // space-separated fields such as device, mount point and filesystem type.
                proc = runtime.exec("cat /proc/mounts");
                InputStream is = proc.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                br = new BufferedReader(new InputStreamReader(bis));
                String line;
                String[] strings = null;
                // A line is kept when it names a card-like filesystem or storage path and contains
                // none of the excluded words. Each field of a kept line is then scanned.
                while ((line = br.readLine()) != null) {
                    //获取sd卡挂载
                    if ((line.contains("fat") || line.contains("sdcardfs")
                            || line.contains("fuse") || line.contains("storage"))
                            && !line.contains("secure") && !line.contains("asec")
                            && !line.contains("firmware") && !line.contains("shell") && !line.contains("obb")
                            && !line.contains("legacy") && !line.contains("data") && !line.contains("mapper")
                            && !line.contains("tmpfs")) {
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length != 0) {
                            strings = columns;
                        }
                    }

                    if (strings != null) {
                        if (strings.length == 0) {
                            continue;
                        }
                        // A field is a candidate if it contains a slash and neither "data" nor
                        // "Data". It is accepted when it equals the default external path or
                        // measures at least 50 * 10 * 1024 * 1024 = 524,288,000 bytes.
                        for (String string : strings) {
                            //获取sd卡挂载路径
                            if (string.contains("/") && !string.contains("data")
                                    && !string.contains("Data") && !accessableAllStorageMap.containsKey(string)) {
                                //与默认外置存储路径一致 或者 空间不小于500M
                                if (string.equals(externalStoragePath) || getStorageSize(string) >= 50 * 10 * 1024 * 1024) {
                                    StorageInfo info = new StorageInfo();
                                    info.path = string + getStorageSubPath(true);
                                    // If neither directory can be created, the mount point is
                                    // skipped but stays out of the map, so a later line naming it
                                    // is tried again.
                                    if (!ApkInstaller.makeDirs(info.path)) {
                                        info.path = string + getStorageSubPath(false);
                                        if (!ApkInstaller.makeDirs(info.path)) {
                                            continue;
                                        }
                                    }
                                    File file = new File(string);
                                    if (file.exists()) {
                                        // Sizes come from the mount root, not the created
                                        // subdirectory, and stay 0 if the root does not exist.
                                        info.totalSpace = file.getTotalSpace();
                                        info.freeSpace = file.getFreeSpace();
                                    }

                                    info.source = "mount";
                                    LogUtils.d("-----path mount = " + info.path);
                                    accessableAllStorageMap.put(string, info);
                                }
                            }
                        }
                    }
                }

                // These closes run only on success; the finally block repeats them quietly, so an
                // exception mid-read still releases the reader.
                br.close();
                is.close();

                Set<Map.Entry<String, StorageInfo>> entries = accessableAllStorageMap.entrySet();
                for (Map.Entry<String, StorageInfo> entry : entries) {
                    volumes.add(entry.getValue());
                }

            } catch (IOException ex) {
                LogUtils.e(ex);
            } finally {
                IOUtils.closeQuietly(br);
                // All three process streams are closed and the process is destroyed, so no child
                // shell or pipe outlives the call.
                if (proc != null) {
                    IOUtils.closeQuietly(proc.getInputStream());
                    IOUtils.closeQuietly(proc.getOutputStream());
                    IOUtils.closeQuietly(proc.getErrorStream());
                    proc.destroy();
                }
            }

            //若未获取到
            if (ToastUtils.isEmpty(volumes)) {
                // Fallback path under the app cache directory, not created here; its total and
                // free space stay 0.
                StorageInfo info = new StorageInfo();
                //沙盒路径
                info.path = Application.getInstance().getCacheDir() + getStorageSubPath(true);
                info.source = "mount";
                volumes.add(info);
            }
        }
        return volumes;
    }

    private static ArrayList<StorageInfo> getReflectedVolumes() {
        final ArrayList<StorageInfo> volumes = new ArrayList<>(2);
        try {
            // getVolumePaths is a hidden method, so it is reached by reflection. If lookup or
            // invocation throws, the catch returns whatever was collected so far.
            StorageManager storageManager = (StorageManager) Application.getInstance().getSystemService(Application.getInstance().STORAGE_SERVICE);
            Method getPathArray = storageManager.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) getPathArray.invoke(storageManager);
            if (paths != null) {
                for (String path : paths) {
                    if (StringUtils.isEmpty(path)) {
                        continue;
                    }
                    if (volumes.size() == 2) {
                        break;
                    }
                    File file = new File(path);
                    // Only existing directories with nonzero total space that the app can write to
                    // are used.
                    if (file.isDirectory() && file.exists()) {
                        //判断当前目录是否可用
                        if (file.getTotalSpace() <= 0 || !file.canWrite()) {
                            continue;
                        }

                        StorageInfo info = new StorageInfo();
                        // The name is the last path segment, such as "sdcard1" for
                        // /storage/sdcard1; mount-table entries leave it null.
                        info.name = new File(path).getName();
                        info.path = path + getStorageSubPath(true);
                        if (!ApkInstaller.makeDirs(info.path)) {
                            info.path = path + getStorageSubPath(false);
                            if (!ApkInstaller.makeDirs(info.path)) {
                                continue;
                            }
                        }
                        if (file.exists()) {
                            info.totalSpace = file.getTotalSpace();
                            info.freeSpace = file.getFreeSpace();
                        }
                        info.source = "reflect";
                        LogUtils.d("-----path invoke = " + info.path);
                        volumes.add(info);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }

        return volumes;
    }

    private static long getStorageSize(String path) {
        // Stays 0 when any step throws or the path is not a directory, which makes the 500 MiB
        // test fail.
        long size = 0;
        try {

            File file = new File(path);
            // A missing path is created with mkdirs before it is measured, so this check changes
            // the file system.
            if (!file.exists()) {
                file = new File(path);
                file.mkdirs();
            }
            if (file.exists() && file.isDirectory()) {
                StatFs stats = new StatFs(file.getPath());
                // getTotalBytes exists from API 18 on; older releases multiply the block count by
                // the block size, both held as long.
                if (Build.VERSION.SDK_INT >= 18) {
                    size = stats.getTotalBytes();
                } else {
                    long blockSize = stats.getBlockSize();
                    long totalBlocks = stats.getBlockCount();
                    size = totalBlocks * blockSize;
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return size;
    }

    /**
     * One usable location. path is the writable directory including the suffix, and source is
     * "reflect" or "mount". The space fields are bytes of the volume root, or 0 when not read.
     */
    public static class StorageInfo {
        public String path;
        public String source;
        public long totalSpace;
        public long freeSpace;
        public String name;
    }
}
