/*
 * Picks which storage volume the session root path points at when the app starts. It combines the
 * current session path, the "pre_root_file_path" preference holding the previously chosen path,
 * and the volume list from StorageUtils. A path under the app cache dir counts as a fallback to be
 * replaced by a real volume. A stored previous path is restored when it is still one of the
 * volumes and exists on disk. A switch back to a stored path, or from the cache dir to the single
 * volume, calls ApkInstaller.moveToRootPath. Most switches are recorded as an "rpch" analytics
 * event with type, previous and current path. restoreRootPathRecords separately fills the internal
 * and external path preferences.
 */
package unnamed;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;

import java.io.File;
import java.util.List;

public class RootPathHelper {

    /**
     * True only when the root path is outside the cache dir and not changed from the stored one.
     * Example: root "/storage/sd/app" with an empty stored path makes isRootPathChanged false, so
     * this returns true. getRootPath must be non-null, since startsWith is called on it.
     */
    public static boolean isRootPathOutsideCache() {
        String rootPath = Session.getInstance().getRootPath();
        return !rootPath.startsWith(Application.getInstance().getCacheDir().getAbsolutePath()) && !isRootPathChanged();
    }

    /**
     * An empty stored path, as on first run, counts as unchanged; only two non-empty, different
     * paths count as changed.
     */
    public static boolean isRootPathChanged() {
        String rootPath = Session.getInstance().getRootPath();
        String pre_rootPath = PrefUtils.getString("pre_root_file_path", "");
        return StringUtils.isNotEmpty(rootPath)
                && StringUtils.isNotEmpty(pre_rootPath)
                && !rootPath.equals(pre_rootPath);
    }

    /**
     * True for a null or empty root path or one under the cache dir.
     */
    public static boolean isRootPathCacheOrBlank() {
        return StringUtils.isEmpty(Session.getInstance().getRootPath())
                || Session.getInstance().getRootPath().
                startsWith(Application.getInstance().getCacheDir().getAbsolutePath());
    }

    public static void resolveRootPathOnStartup() {
        // Nothing to fix when the path is already a real location matching the stored one.
        if (isRootPathOutsideCache()) {
            return;
        }
        // Computed before any branch below rewrites the session path or the stored path.
        boolean rootPathChanged = isRootPathChanged();
        List<StorageUtils.StorageInfo> volumes = StorageUtils.getStorageVolumes();
        String curRootPath = Session.getInstance().getRootPath();
        // Snapshot taken before any write. The "pre:" field of the events below reports this value
        // even after the preference is overwritten.
        String preRootPath = PrefUtils.getString("pre_root_file_path", "");
        if (curRootPath.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())) {
            // With one volume, that volume is always stored as the previous path. It is adopted as
            // root, with files moved, only when it is not itself under the cache dir; otherwise
            // the event is logged and the root path is left unchanged.
            if (volumes.size() == 1) {
                PrefUtils.putString("pre_root_file_path", volumes.get(0).path);
                if (!volumes.get(0).path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())) {
                    PrefUtils.putString("internal_root_file_path", volumes.get(0).path);
                    Session.getInstance().saveRootPath(volumes.get(0).path);
                    ApkInstaller.moveToRootPath();
                    Analytics.getInstance().record("rpch", new String[]{
                            "type:" + "path_cache_to_in", "pre:" + preRootPath,
                            "cur:" + Session.getInstance().getRootPath()});
                } else {
                    Analytics.getInstance().record("rpch", new String[]{
                            "type:" + "path_cache",
                            "pre:" + preRootPath, "cur:" + Session.getInstance().getRootPath()});
                }
            } else {
                // With more than one volume, only the first two entries are compared.
                StorageUtils.StorageInfo info0 = volumes.get(0);
                StorageUtils.StorageInfo info1 = volumes.get(1);
                // After a change, the cache path is left only for the stored path, and only if it
                // is one of those two volumes and exists on disk.
                if (rootPathChanged) {
                    if ((preRootPath.equals(info1.path) || preRootPath.equals(info0.path))
                            && new File(preRootPath).exists()) {
                        Session.getInstance().saveRootPath(preRootPath);
                        ApkInstaller.moveToRootPath();
                        Analytics.getInstance().record("rpch", new String[]{
                                "type:" + "path_cache_to_pre", "pre:" + preRootPath,
                                "cur:" + Session.getInstance().getRootPath()});
                    }
                } else {
                    // Without a change, the volume with more free space wins and ties go to info1.
                    // Example: info0 with 2 GB free and info1 with 5 GB free selects info1.path.
                    if (info0.freeSpace > info1.freeSpace) {
                        Session.getInstance().saveRootPath(info0.path);
                        Analytics.getInstance().record("rpch", new String[]{
                                "type:" + "path_cache_default0",
                                "pre:" + preRootPath, "cur:" + Session.getInstance().getRootPath()});
                        // The choice is stored as the previous path only when none exists, so an
                        // existing record is never overwritten here.
                        if (StringUtils.isEmpty(PrefUtils.getString("pre_root_file_path", ""))) {
                            PrefUtils.putString("pre_root_file_path", info0.path);
                        }
                    } else {
                        Session.getInstance().saveRootPath(info1.path);
                        Analytics.getInstance().record("rpch", new String[]{
                                "type:" + "path_cache_default1",
                                "pre:" + preRootPath, "cur:" + Session.getInstance().getRootPath()});
                        if (StringUtils.isEmpty(PrefUtils.getString("pre_root_file_path", ""))) {
                            PrefUtils.putString("pre_root_file_path", info1.path);
                        }
                    }
                }
            }
        } else {
            // Here the path is outside the cache dir, so reaching this point means
            // isRootPathChanged was true.
            if (volumes.size() == 1) {
                if (!volumes.get(0).path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())) {
                    // The current path equals the only volume. Storing it makes the stored and
                    // current paths equal, so isRootPathChanged is false on later starts.
                    if (curRootPath.equals(volumes.get(0).path)) {
                        PrefUtils.putString("pre_root_file_path", curRootPath);
                    } else if (preRootPath.equals(volumes.get(0).path) && new File(preRootPath).exists()) {
                        Session.getInstance().saveRootPath(volumes.get(0).path);
                        ApkInstaller.moveToRootPath();
                        Analytics.getInstance().record("rpch", new String[]{
                                "type:" + "path_change_to_pre1", "pre:" + preRootPath,
                                "cur:" + Session.getInstance().getRootPath()});
                    }
                }
            } else {
                // rootPathChanged is necessarily true in this branch. The "cur:" field uses
                // curRootPath, the value before the switch.
                for (StorageUtils.StorageInfo info : volumes) {
                    if (rootPathChanged && preRootPath.equals(info.path) && new File(preRootPath).exists()) {
                        Session.getInstance().saveRootPath(preRootPath);
                        ApkInstaller.moveToRootPath();
                        Analytics.getInstance().record("rpch", new String[]{
                                "type:" + "path_change_to_pre2", "pre:" + preRootPath, "cur:" + curRootPath});
                    }
                }
            }
        }
    }

    /**
     * Saves the internal and external storage root paths if either is not yet recorded.
     */
    public static void restoreRootPathRecords() {
        try {
            // Returns early only when both the internal and the external path are already
            // recorded.
            if (StringUtils.isNotEmpty(PrefUtils.getString("internal_root_file_path", ""))
                    && StringUtils.isNotEmpty(PrefUtils.getString("external_root_file_path", ""))) {
                return;
            }
            String curRootPath = Session.getInstance().getRootPath();
            List<StorageUtils.StorageInfo> volumes = StorageUtils.getStorageVolumes();
            if (!ToastUtils.isEmpty(volumes)) {
                for (StorageUtils.StorageInfo storageInfo : volumes) {
                    // Volumes under the cache dir are never recorded.
                    if (storageInfo.path.startsWith(Application.getInstance().getCacheDir().getAbsolutePath())) {
                        continue;
                    }
                    // The volume equal to the current root becomes internal. Every other volume
                    // overwrites the external key, so with several the last in list order wins.
                    // curRootPath must be non-null; any exception is logged below.
                    if (curRootPath.equals(storageInfo.path)) {
                        PrefUtils.putString("internal_root_file_path", storageInfo.path);
                    } else {
                        PrefUtils.putString("external_root_file_path", storageInfo.path);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

}
