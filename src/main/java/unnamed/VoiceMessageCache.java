/*
 * A singleton disk cache for IM voice clips keyed by message id. It is backed by an
 * LruResDiskCache that uses MD5 file names in the app cache's im_audio directory and is also given
 * ImVoicePlayer's audio directory. Every method checks diskCache first. If the constructor's
 * IOException leaves it null, save returns false, getFile returns null, getPath returns an empty
 * string, and remove and clear do nothing.
 */
package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.game.cache.LruResDiskCache;

import java.io.File;
import java.io.IOException;

public class VoiceMessageCache {
    private LruResDiskCache diskCache;
    private static VoiceMessageCache instance;

    public static VoiceMessageCache getInstance() {
        if (instance == null) {
            instance = new VoiceMessageCache();
        }
        return instance;
    }


    private VoiceMessageCache() {
        try {
            File oldDir = new File(ImVoicePlayer.getAudioDir());
            File dir = new File(WaquApplication.getInstance().getCacheDir(), "im_audio/");
            diskCache = new LruResDiskCache(oldDir, dir, new Md5FileNameGenerator(), 0L, 300);

        } catch (IOException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Returns the absolute path only when the key is non-empty and the cached file exists; every
     * other case yields an empty string, never null.
     */
    public String getPath(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        File file = getFile(key);
        return file != null && file.exists() ? file.getAbsolutePath() : "";
    }

    public boolean save(String key, String path) {
        return save(key, new File(path));
    }

    public boolean save(String key, File file) {
        boolean result = false;
        if (diskCache != null) {
            try {
                result = diskCache.save(key, file, null);
            } catch (IOException e) {
                LogUtils.logError(e);
            }
        }

        return result;
    }

    public File getFile(String key) {
        File file = null;
        if (!StringUtils.isEmpty(key) && diskCache != null) {
            file = diskCache.get(key);
        }
        return file;
    }


    public void remove(String key) {
        if (diskCache != null) {
            diskCache.remove(key);
        }
    }

    public void clear() {
        if (diskCache != null) {
            diskCache.clear();
        }
    }

}
