package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvilor.android.framework.store.model.UserInfo;

/**
 * Key-value settings over SharedPreferences. The preference file name and the database name are
 * kept in a small file of their own, so they hold from the first read of the next start.
 */
public class PrefUtils {

    private static final String CONFIG_FILE = "pref_config";
    private static final String KEY_PREF_NAME = "pref_name";
    private static final String KEY_DB_NAME = "db_name";
    private static final String KEY_PROFILE = "profile";
    private static final String KEY_APK_TYPE = "apk_type";
    private static final String KEY_LIKED_PLAYLIST_IDS = "liked_playlist_ids";

    private static String prefName;

    private static Context getContext() {
        return ContextUtils.getContext();
    }

    private static SharedPreferences getConfig() {
        return getContext().getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs() {
        if (prefName == null) {
            prefName = getConfig().getString(KEY_PREF_NAME, getContext().getPackageName());
        }
        return getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void setPrefName(String name) {
        prefName = name;
        getConfig().edit().putString(KEY_PREF_NAME, name).apply();
    }

    public static String getAppTag() {
        getPrefs();
        return prefName;
    }

    public static void setDbName(String name) {
        getConfig().edit().putString(KEY_DB_NAME, name).apply();
    }

    public static String getDatabaseName() {
        return getConfig().getString(KEY_DB_NAME, null);
    }

    public static String getProfile() {
        return getString(KEY_PROFILE, "");
    }

    public static void setProfile(String profile) {
        putString(KEY_PROFILE, profile);
    }

    public static String getApkType() {
        return getString(KEY_APK_TYPE, "");
    }

    public static String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).apply();
    }

    /**
     * Per-user values are stored under the key followed by "_" and the user's uid. Without a
     * uid the plain key is used.
     */
    private static String userKey(UserInfo user, String key) {
        if (user == null || StringUtils.isEmpty(user.uid)) {
            return key;
        }
        return key + "_" + user.uid;
    }

    public static String getString(UserInfo user, String key, String def) {
        return getString(userKey(user, key), def);
    }

    public static void putString(UserInfo user, String key, String value) {
        putString(userKey(user, key), value);
    }

    public static boolean getBoolean(UserInfo user, String key, boolean def) {
        return getBoolean(userKey(user, key), def);
    }

    public static boolean getUserBoolean(UserInfo user, String key, boolean def) {
        return getBoolean(user, key, def);
    }

    public static String getLikedPlaylistIds(UserInfo user) {
        return getString(user, KEY_LIKED_PLAYLIST_IDS, "");
    }

    public static void saveLikedPlaylistIds(UserInfo user, String ids) {
        putString(user, KEY_LIKED_PLAYLIST_IDS, ids);
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static String getStringPrefs(String key, String def) {
        return getString(key, def);
    }

    public static void saveStringPrefs(String key, String value) {
        putString(key, value);
    }

    public static boolean getBooleanPrefs(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static void saveBooleanPrefs(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getIntPrefs(String key, int def) {
        return getInt(key, def);
    }

    public static long getLongPrefs(String key, long def) {
        return getLong(key, def);
    }

    public static void saveLongPrefs(String key, long value) {
        putLong(key, value);
    }

    public static void delete(String key) {
        remove(key);
    }
}
