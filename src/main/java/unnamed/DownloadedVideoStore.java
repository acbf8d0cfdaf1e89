/*
 * Stores downloaded video records as files, one per video id, in a downloaded-JSON directory. Each
 * file holds the record's JSON text written as a serialized Java String, and its name carries a
 * suffix marking an adult or child user. saveVideo writes these files and isNotDownloaded checks
 * for them by name prefix. cleanVideoFiles deletes a record in the current directory and then in
 * the matching directory under the other stored root. getDownloadedVideos reads up to four
 * directories, keeping only records tagged for the given user; the reader accepts only String
 * objects.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 已下载的视频管理(Json)
public class DownloadedVideoStore {

    // 增加后缀“用户年龄区分信息”，以区分是否成人版
    private static String appendUserSuffix(String fileName) {
        String result = "";
        try {
            UserInfo uInfo = Session.getInstance().getUserInfo();
            if (uInfo.isAdult()) {
                // Example: wid "v1" for an adult user gives "v1_general_adult", and for a child
                // user "v1_general_child".
                result = fileName + "_general_adult";
            } else {
                result = fileName + "_general_child";
            }
        } catch (SessionException e) {
            // Catch 后被赋空字符串。
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * Null input is skipped. A file is written only when nothing exists at the target path, so an
     * existing record is never overwritten. The file name is the directory path joined directly to
     * the suffixed wid.
     */
    public static void saveVideo(KeepVideo wv) {
        if (wv != null) {
            String path = ApkInstaller.getDownloadedJsonDir();
            File file = new File(path + appendUserSuffix(wv.wid));
            try {
                if (!file.exists() && !file.isDirectory()) {
                    if (!file.createNewFile()) {
                        file.createNewFile();
                    }
                    FileOutputStream fis = new FileOutputStream(file);
                    try {
                        ObjectOutputStream oos = new ObjectOutputStream(fis);
                        // The JSON is written as a String object because readVideosFromDir
                        // deserializes through openStringInput, which rejects every class but
                        // String.
                        oos.writeObject(JsonUtils.toJson(wv));
                        oos.flush();
                        oos.close();
                    } finally {
                        fis.close();
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Unlike appendUserSuffix, this returns a tag with no leading underscore and falls back to
     * "general_adult" when the session lookup fails. cleanFilesInDir matches it with contains.
     */
    private static String getUserTypeTag() {
        String result;
        try {
            UserInfo uInfo = Session.getInstance().getUserInfo();
            if (uInfo.isAdult()) {
                result = "general_adult";
            } else {
                result = "general_child";
            }
        } catch (SessionException e) {
            LogUtils.logException(e);
            result = "general_adult";
        }
        return result;
    }

    /**
     * 清理已下载列表
     */
    public static boolean cleanVideoFiles(String wid) {
        // The other root is cleaned only if the current directory's clean returns true. Example:
        // if _path equals the external root plus "/downloaded_json/", the internal root's
        // directory is cleaned next and its result is returned. If _path matches neither root, the
        // result is true.
        boolean result = false;
        String _path = ApkInstaller.getDownloadedJsonDir();
        if (cleanFilesInDir(wid, _path)) {
            String key = "external_root_file_path";
            String default_value1 = "";
            String rootPath1 = PrefUtils.getString(key, default_value1);
            rootPath1 += "/downloaded_json/";
            String key2 = "internal_root_file_path";
            String default_value2 = "";
            String rootPath2 = PrefUtils.getString(key2, default_value2);
            rootPath2 += "/downloaded_json/";

            if (_path.equals(rootPath1)) {
                result = cleanFilesInDir(wid, rootPath2);
            } else if (_path.equals(rootPath2)) {
                result = cleanFilesInDir(wid, rootPath1);
            } else {
                result = true;
            }
        }
        return result;
    }

    private static boolean cleanFilesInDir(String wid, String dir) {
        // The result stays true when the directory is missing or empty, when no name matches, or
        // when an exception is thrown. It becomes false only when more than one file name matches
        // wid.
        boolean result = true;
        try {
            File path = new File(dir);
            if (path.exists() && path.isDirectory()) {
                File[] files = path.listFiles();
                if (files != null && files.length > 0) {
                    ArrayMap<File, String> fileMap = new ArrayMap<>();
                    for (File f : files) {
                        // Only file names that start with wid followed by a user tag are
                        // collected.
                        if (f.getName().startsWith(wid + "_general_")) {
                            fileMap.put(f, wid);
                        }
                    }
                    // Every collected entry has wid as its value, so this holds whenever at least
                    // one file matched.
                    if (fileMap.containsValue(wid)) {
                        String userTag = getUserTypeTag();
                        for (Map.Entry<File, String> entry : fileMap.entrySet()) {
                            File f = entry.getKey();
                            // Only the current user's file is deleted. Example: with
                            // "v1_general_adult" and "v1_general_child" present, an adult user
                            // deletes only the first. The map size is 2, so the result is false.
                            if (f.getName().contains(userTag)) {
                                if (!f.delete()) {
                                    ApkInstaller.forceDelete(f);
                                }
                            }
                        }

                        // True only when exactly one file name in this directory matches wid;
                        // files are still deleted when there are more.
                        if (fileMap.size() == 1) result = true;
                        else result = false;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * The result is false if any file name starts with fileName plus "_general_", whichever user
     * tag follows. A directory that cannot be listed leaves the result true.
     */
    public static boolean isNotDownloaded(String fileName) {
        boolean isNotContains = true;
        try {
            String path = ApkInstaller.getDownloadedJsonDir();
            File file = new File(path);
            if (file.exists() || file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        if (f.getName().startsWith(fileName + "_general_")) {
                            isNotContains = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return isNotContains;
    }

    /**
     * 获取已下载视频列表
     */
    public static List<KeepVideo> getDownloadedVideos(UserInfo uInfo) {
        // A root whose preference is empty is skipped. Lists are appended in a fixed order:
        // internal legacy path, internal app-files path, external legacy path, external app-files
        // path. Duplicates are not removed.
        String internalRootPath = PrefUtils.getString("internal_root_file_path", "");
        String externalRootPath = PrefUtils.getString("external_root_file_path", "");
        String jsonRoot = "/.waqu/.waqu_" + AppConfig.STORAGE_SUFFIX + "/downloaded_json/";
        String jsonRoot2 = "/Android/data/" + Application.getInstance().getPackageName() + "/files/downloaded_json/";

        List<KeepVideo> allVideos = new ArrayList<>();
        if (StringUtils.isNotEmpty(internalRootPath)) {
            String path = ApkInstaller.resolveRootPath(internalRootPath);

            List<KeepVideo> vList = readVideosFromDir(uInfo, path + jsonRoot);
            if (!ToastUtils.isEmpty(vList)) allVideos.addAll(vList);

            List<KeepVideo> vList2 = readVideosFromDir(uInfo, path + jsonRoot2);
            if (!ToastUtils.isEmpty(vList2)) allVideos.addAll(vList2);
        }
        if (StringUtils.isNotEmpty(externalRootPath)) {
            String path = ApkInstaller.resolveRootPath(externalRootPath);

            List<KeepVideo> vList = readVideosFromDir(uInfo, path + jsonRoot);
            if (!ToastUtils.isEmpty(vList)) allVideos.addAll(vList);

            List<KeepVideo> vList2 = readVideosFromDir(uInfo, path + jsonRoot2);
            if (!ToastUtils.isEmpty(vList2)) allVideos.addAll(vList2);
        }
        return allVideos;
    }

    private static ObjectInputStream openStringInput(InputStream in) throws IOException {
        // resolveClass rejects any class descriptor other than java.lang.String, and every proxy
        // class is rejected. Reading any other object therefore throws InvalidClassException.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("Unexpected proxy class");
            }
        };
    }

    /**
     * Returns null for an empty path, a missing directory or an empty listing. Otherwise it
     * returns a list, which may be empty. Only records tagged for uInfo's age group are added.
     */
    private static List<KeepVideo> readVideosFromDir(UserInfo uInfo, String path) {
        List<KeepVideo> videoList = null;

        if (!StringUtils.isEmpty(path)) {
            File videoDir = new File(path);
            // This is true only when the path exists and is a directory. The non-short-circuit |
            // evaluates both checks.
            if (!(!videoDir.exists() | !videoDir.isDirectory())) {
                File files[] = videoDir.listFiles();
                int length;
                if (files == null || (length = files.length) == 0)
                    return videoList;

                videoList = new ArrayList<>(length);

                try {
                    for (File file : files) {
                        String name = file.getName();
                        // 文件名不含用户标记的视为无效文件，删除
                        if (StringUtils.isEmpty(name) || !name.contains("general_")) {
                            if (!file.delete()) {
                                ApkInstaller.forceDelete(file);
                            }
                            continue;
                        }
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            ObjectInputStream ois = openStringInput(fis);

                            // A file whose content is not a String, or whose JSON yields no wid,
                            // adds nothing.
                            KeepVideo wv = JsonUtils.fromJson((String) ois.readObject(), KeepVideo.class);
                            if (wv != null && wv.wid != null) {
                                // The tag is taken from the last "general_". Example:
                                // "v1_general_child" gives "general_child", which is added only
                                // when uInfo is not adult.
                                String userTag = name.substring(name.lastIndexOf("general_"));
                                if (uInfo.isAdult()) {
                                    if (userTag.contains("general_adult"))
                                        videoList.add(wv);
                                } else {
                                    if (userTag.contains("general_child"))
                                        videoList.add(wv);
                                }

                                // ois is closed only after a record with a wid is parsed. fis is
                                // closed in the finally block in every case.
                                ois.close();
                            }
                        } finally {
                            fis.close();
                        }
                    }
                } catch (Exception e) {
                    // The try wraps the whole loop, so an exception from one file stops the loop
                    // and the videos read so far are returned.
                    LogUtils.logException(e);
                }
            }
        }
        return videoList;
    }
}
