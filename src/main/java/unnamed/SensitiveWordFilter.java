/*
 * Keeps static word lists for sensitive-word checks: forbidden words, nickname words, and
 * replacement groups indexed by word length. They are loaded from JSON in a file in the app files
 * dir, or from a bundled asset when that file is absent. Each check starts a background load when
 * its list is empty and waits at most 100 ms. It then scans under the class lock, which the loader
 * also holds while parsing, so a late load only helps later calls. updateWordsFromNetwork
 * downloads a fresh file through a temp file and reloads the forbidden words. getInstance must run
 * before the static lists are used, since it creates them.
 */
package unnamed;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.WaquApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensitiveWordFilter {

    /**
     * The type codes tell loadWordsFromFile which JSON section to parse.
     */
    private static final int TYPE_NICKNAME = 1;
    private static final int TYPE_FORBIDDEN = 2;

    private static SensitiveWordFilter instance;
    public static List<String> forbiddenWords;
    public static List<String> nicknameWords;
    /**
     * Index i holds candidates for forbidden words of length i + 1. Groups are stored in the order
     * repalceList.keys() returned them, not sorted by key value.
     */
    public static List<List<String>> replaceWordGroups;

    private SensitiveWordFilter() {
    }

    /**
     * Not synchronized; the first call replaces all three lists with new empty ones.
     */
    public static SensitiveWordFilter getInstance() {
        if (instance == null) {
            instance = new SensitiveWordFilter();
            forbiddenWords = new ArrayList<>();
            replaceWordGroups = new ArrayList<>();
            nicknameWords = new ArrayList<>();
        }
        return instance;
    }

    public void clearNicknameWords() {
        if (nicknameWords != null) {
            // After clearing, the list is null, so checks return false until a load recreates it
            // in parseNicknameJson.
            nicknameWords.clear();
            nicknameWords = null;
        }
    }

    public void clearWords() {
        if (forbiddenWords != null) {
            forbiddenWords.clear();
            forbiddenWords = null;
        }
        if (replaceWordGroups != null) {
            replaceWordGroups.clear();
            replaceWordGroups = null;
        }
    }

    /**
     * Plain substring match: text "abcd" against the list ["bc"] returns true. text must be
     * non-null.
     */
    public boolean containsNicknameWord(String text) {
        if (ToastUtils.isEmpty(nicknameWords)) {
            loadWordsInThread(TYPE_NICKNAME);
        }
        synchronized (SensitiveWordFilter.class) {
            if (nicknameWords == null) {
                return false;
            }
            for (String word : nicknameWords) {
                if (text.contains(word)) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean containsForbiddenWord(String text) {
        if (ToastUtils.isEmpty(forbiddenWords)) {
            loadWordsInThread(TYPE_FORBIDDEN);
        }
        synchronized (SensitiveWordFilter.class) {
            if (forbiddenWords == null) {
                return false;
            }
            for (String word : forbiddenWords) {
                if (text.contains(word)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Only the first forbidden word found, in list order, counts, and the whole text is replaced,
     * not just that word. Example: "so bad" matching "bad" (length 3) reads group index 2 and
     * returns one of its strings. With no group at that index, orgText comes back unchanged.
     * Random.nextInt requires the group to be non-empty.
     */
    public String replaceForbiddenWords(String orgText) {
        String replaceStr = orgText;
        if (ToastUtils.isEmpty(forbiddenWords)) {
            loadWordsInThread(TYPE_FORBIDDEN);
        }
        synchronized (SensitiveWordFilter.class) {
            if (forbiddenWords == null) {
                return replaceStr;
            }
            for (String word : forbiddenWords) {
                if (orgText.contains(word)) {
                    int len = word.length();
                    len = len - 1;
                    if (replaceWordGroups != null && len < replaceWordGroups.size()) {
                        List<String> replaceWords = replaceWordGroups.get(len);
                        Random random = new Random();
                        int index = random.nextInt(replaceWords.size());
                        replaceStr = replaceWords.get(index);
                    }
                    break;
                }
            }
        }
        return replaceStr;
    }

    private void loadWordsInThread(final int type) {
        try {
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    loadWordsFromFile(type);
                }
            });
            thread.start();
            // join(100) bounds the caller's wait. The thread keeps running past it and fills the
            // lists for later calls.
            thread.join(100);
        } catch (InterruptedException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs off the calling thread. The forbidden list is reloaded whether or not the download
     * succeeds, so a failed download falls back to the file already stored or the asset.
     */
    public void updateWordsFromNetwork() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadWordFile();
                    loadWordsFromFile(TYPE_FORBIDDEN);
                } catch (Exception e) {
                    LogUtils.logError(e);
                    loadWordsFromFile(TYPE_FORBIDDEN);
                }
            }
        }).start();
    }

    /**
     * A downloaded file takes priority over the bundled asset. Lines are joined without newlines,
     * which the JSON parser tolerates between tokens.
     */
    private void loadWordsFromFile(int type) {
        InputStream is = null;
        BufferedReader br = null;
        File file = new File(WaquApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt");
        boolean loadOutterFile = false;
        if (file.exists()) {
            loadOutterFile = true;
        }
        StringBuilder wordJson = new StringBuilder();
        try {
            if (loadOutterFile) {
                is = new FileInputStream(file);
            } else {
                is = Application.getInstance().getAssets().open("waqu_word_filter.txt");
            }
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                wordJson.append(line);
            }
            String jsonStr = wordJson.toString();
            // Empty content leaves the current lists untouched.
            // Parsed under the lock the checks hold, so a check never walks a list being refilled.
            if(StringUtils.isNotEmpty(jsonStr)) {
                synchronized (SensitiveWordFilter.class) {
                    if (TYPE_FORBIDDEN == type) {
                        parseForbiddenJson(jsonStr);
                    } else if (TYPE_NICKNAME == type) {
                        parseNicknameJson(jsonStr);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
        }
    }

    /**
     * The two sections are parsed in separate try blocks, so a missing or bad "forbidenlist" still
     * lets "repalcelist" load. An empty array leaves the existing forbidden list unchanged.
     */
    private void parseForbiddenJson(String wordJson) {
        JSONObject wordsObj = null;
        try {
            wordsObj = new JSONObject(wordJson);
            JSONArray forbiddenList = wordsObj.getJSONArray("forbidenlist");
            if (forbiddenList != null) {
                if (forbiddenList.length() > 0) {
                    if (forbiddenWords == null) {
                        forbiddenWords = new ArrayList<>();
                    }
                    forbiddenWords.clear();

                    for (int i = 0; i < forbiddenList.length(); i++) {
                        forbiddenWords.add(forbiddenList.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.logError(e);
        }
        try {
            if (wordsObj == null) {
                wordsObj = new JSONObject(wordJson);
            }
            // An empty replacement object leaves the current groups as they are. A non-empty one
            // clears them before they are refilled.
            JSONObject repalceList = wordsObj.getJSONObject("repalcelist");
            if (repalceList != null) {
                if (repalceList.length() > 0) {
                    if (replaceWordGroups == null) {
                        replaceWordGroups = new ArrayList<>();
                    }
                    replaceWordGroups.clear();
                }
                Iterator iter = repalceList.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    JSONArray group = repalceList.getJSONArray(key);
                    List<String> words = new ArrayList<>();
                    for (int i = 0; i < group.length(); i++) {
                        words.add(group.getString(i));
                    }
                    // replaceForbiddenWords looks groups up by position. The key iteration order
                    // therefore decides which group serves each word length.
                    replaceWordGroups.add(words);
                }
            }
        } catch (JSONException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Same rules as the forbidden list: a missing key is logged, and an empty array keeps the
     * current words.
     */
    private void parseNicknameJson(String wordJson) {
        try {
            JSONObject wordsObj = new JSONObject(wordJson);
            JSONArray nicknameList = wordsObj.getJSONArray("nickname_forbidenlist");
            if (nicknameList != null) {
                if (nicknameList.length() > 0) {
                    if (nicknameWords == null) {
                        nicknameWords = new ArrayList<>();
                    }
                    nicknameWords.clear();

                    for (int i = 0; i < nicknameList.length(); i++) {
                        nicknameWords.add(nicknameList.getString(i));
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Only a 200 response writes anything; other codes return quietly and leave the stored file as
     * it was. The body goes to a ".tmp" file that is renamed over the old one, so
     * loadWordsFromFile never reads a half-written download. A 5 s connect timeout is set.
     */
    private void downloadWordFile() throws Exception {
        String path = WaquApplication.getInstance().getFilesDir().getAbsolutePath() + "/sensitive_word.txt";
        URL url = new URL(AppUrls.getInstance().sensitiveWordUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(5 * 1000);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                File tempFile = new File(path + ".tmp");
                fileOutputStream = new FileOutputStream(tempFile);
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                File destFile = new File(path);
                if (destFile.exists()) {
                    destFile.delete();
                }
                tempFile.renameTo(destFile);
            }
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtils.logError(e);
            }
            conn.disconnect();
        }
    }
}
