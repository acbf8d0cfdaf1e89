/*
 * Reads small JSON config files that describe actions, either from the app's bundled assets or
 * from an "action" folder under ApkInstaller's root directory, and reports whether an action's
 * files are all present on disk. Both JSON readers return an empty string instead of throwing when
 * a file is missing or malformed, so callers must treat "" as "no name". Every disk path is built
 * by plain string concatenation, so paths only resolve correctly if getRootDir() ends with a
 * separator.
 */
package unnamed;

import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belvilor.android.general_child.WaquApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置文件读取
 *
 */

public class ActionConfigReader {

    /**
     * 从配置文件中读取资源名字
     * @return 返回资源中的名字
     */
    public static String readAssetName(String assetPath) {
        // Stays empty when the asset cannot be opened, read or parsed, because both catch blocks
        // only log.
        String name = "";

        AssetManager am= WaquApplication.getInstance().getAssets();
        @SuppressWarnings("UnusedAssignment")
        InputStream is = null;
        @SuppressWarnings("UnusedAssignment")
        BufferedInputStream bis = null;
        try{
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            is=am.open(assetPath);
            bis=new BufferedInputStream(is);
            // Copies the stream into memory in 512-byte chunks, so the whole file is held in
            // memory before parsing.
            byte[] data=new byte[512];
            int len=-1;
            while((len=bis.read(data))!=-1){
                content.write(data, 0, len);
            }
            // toString() decodes the bytes with the platform default charset.
            String configContent = content.toString();
            JSONObject processObj = new JSONObject(configContent);
            // optString yields "" when the "name" key is absent, so a missing key and a failed
            // read look the same to callers.
            name = processObj.optString("name");
        }catch (IOException e){
            LogUtils.error(e);
        }catch (JSONException e){
            LogUtils.error(e);
        }finally {
            // Closing happens in finally so the asset stream is released even after a JSON error.
            try {
                if(is!=null){
                    is.close();
                }
                if(bis!=null){
                    bis.close();
                }
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }


        return name;
    }


    public static boolean isActionComplete(String actionName, String sceneName) {
        boolean result = false;
        // For example, actionName "wave" and sceneName "home" check root/action/home/config.json
        // plus action.json, action.png and action.atlas inside root/action/home/wave/.
        String basePath = ApkInstaller.getRootDir() + "action" + File.separator + sceneName+File.separator;
        // The && chain stops at the first missing file, so the result is true only when all four
        // files exist.
        result = new File(basePath + "config.json").exists() &&
                new File(basePath +  actionName + File.separator + "action.json").exists() &&
                new File(basePath +  actionName + File.separator + "action.png").exists() &&
                new File(basePath +  actionName + File.separator + "action.atlas").exists();

        return result;
    }

    /**
     * Same layout that isActionComplete checks; the result ends with a separator so file names can
     * be appended directly.
     */
    public static String getActionDir(String actionName, String sceneName) {
            return ApkInstaller.getRootDir() + "action" + File.separator + sceneName+File.separator + actionName+File.separator;
    }

    /**
     * Reads root/action/<katName>/config.json, a level with no scene directory, unlike
     * getActionDir.
     */
    public static String getActionName(String katName) {
        String name = "";
        String jsonContent = readConfigJson("action", katName);
        // readConfigJson returns null when the file is missing or unreadable; the empty check
        // covers that and returns "".
        if (StringUtils.isEmpty(jsonContent)) return name;
        try {
            JSONObject processObj = new JSONObject(jsonContent);
            name = processObj.optString("name");
        } catch (JSONException e) {
            // Parse errors are only printed, and the method then returns "".
            ThrowableExtension.printStackTrace(e);
        }
        return name;
    }

    /**
     * Returns the file's text, or null when the file does not exist or reading fails.
     */
    private static String readConfigJson(String rootPath, String dirName) {
        String result = null;
        File file = new File(ApkInstaller.getRootDir()+
                rootPath + File.separator + dirName + File.separator + "config.json");
        if (file.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so lines are joined with no separator, which
                    // JSON parsing tolerates.
                    text.append(line);
                }
                reader.close();
                result = text.toString();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }
}
