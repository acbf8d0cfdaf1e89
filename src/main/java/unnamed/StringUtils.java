/*
 * Static string helpers: emptiness checks, joining, stream reading, hex and Base64 conversion,
 * JSON and query-string parsing into maps, placeholder formatting and duration formatting. The
 * single emptiness check underlies defaultIfEmpty, isNotEmpty, isNull and isNotNull.
 */
package unnamed;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    public static boolean isEmpty(String input) {
        if (TextUtils.isEmpty(input)) {
            return true;
        }
        // The literal text "null" in any letter case counts as empty, so "NULL" is empty but " "
        // is not.
        if ("null".equalsIgnoreCase(input)) {
            return true;
        }
        return false;
    }

    /**
     * 返回第二个参数，如果第一个为空的话
     */
    public static String defaultIfEmpty(String str, String defaultStr) {
        return isEmpty(str) ? defaultStr : str;
    }

    public static boolean isNotEmpty(String input) {
        return !isEmpty(input);
    }

    public static boolean isNull(String input) {
        return isEmpty(input);
    }

    public static boolean isNotNull(String input) {
        return !isEmpty(input);
    }

    /**
     * 数组拼成字符串
     *
     * @param separator 拼接字符串
     */
    public static String join(Object[] array, CharSequence separator) {
        // The array must be non-null, since Arrays.asList rejects null; a null Iterable in the
        // overload below yields "" instead.
        return join(Arrays.asList(array), separator);
    }

    public static String join(Iterable<? extends Object> elements, CharSequence separator) {
        StringBuilder sb = new StringBuilder();
        if (elements != null) {
            Iterator<? extends Object> iterator = elements.iterator();
            if (iterator.hasNext()) {
                // Elements go through String.valueOf, so a null element becomes "null". The
                // separator appears only between elements, giving "a,b", not "a,b,".
                sb.append(String.valueOf(iterator.next()));
                while (iterator.hasNext()) {
                    sb.append(separator).append(String.valueOf(iterator.next()));
                }
            }
        }
        return sb.toString();
    }

    public static String readLines(InputStream is) throws IOException {
        String line;
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = br.readLine()) != null) {
                // Every line, the last included, gets a trailing newline, and CR LF endings become
                // LF. The stream is closed afterwards and is decoded with the default charset.
                builder.append(line + "\n");
            }
        } finally {
            br.close();
        }
        return builder.toString();
    }

    public static String readFully(InputStream reader) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(reader));
        StringBuilder builder = new StringBuilder();
        char buffer[] = new char[40 * 1024];
        int i = 0;
        try {
            // Unlike readLines, this keeps line endings exactly as read, 40K chars at a time.
            while ((i = br.read(buffer, 0, buffer.length)) > 0) {
                builder.append(buffer, 0, i);
            }
        } finally {
            br.close();
        }
        return builder.toString();
    }

    public static String bytesToHex(byte[] b) {
        StringBuffer buf = new StringBuffer("");
        for (int i = 0; i < b.length; i++) {
            int val = b[i];
            if (val < 0) {
                // Shifts signed bytes into 0..255; for example, -1 becomes 255 and prints "ff".
                val += 256;
            }

            if (val < 16) {
                // Pads small values so each byte takes two lowercase hex chars; for example, 10
                // prints "0a".
                buf.append("0");
            }
            buf.append(Integer.toHexString(val));
        }
        return buf.toString();
    }

    public static JSONObject toJsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            LogUtils.e(e);
            // Malformed JSON yields an empty object instead of an exception.
            return new JSONObject();
        }
    }

    public static ArrayMap<String, Object> jsonToMap(String json) {
        JSONObject jsonObject = toJsonObject(json);
        Iterator<String> keys = jsonObject.keys();
        ArrayMap<String, Object> resultMap = new ArrayMap<>();
        try {
            for (; keys.hasNext(); ) {
                String key = keys.next();
                // Only top-level keys are copied; nested values stay JSONObject or JSONArray.
                resultMap.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
        return resultMap;
    }

    public static ArrayMap<String, Object> queryToMap(String params) {
        ArrayMap<String, Object> resultMap = new ArrayMap<>();
        String[] namevebules = params.split("&");
        for (String value : namevebules) {
            // Skips pieces with no "=" or with a leading "=", so "a=1&b=&=x&c" gives a=1 and b="".
            // Values are not URL-decoded, and a second "=" cuts the value, so "k=1=2" stores "1".
            if (value.indexOf("=") <= 0) {
                continue;
            }
            String[] vals = value.split("=");
            resultMap.put(vals[0], vals.length > 1 ? vals[1] : "");
        }
        return resultMap;
    }

    public static String format(String string, Object... params) {
        // The -1 limit keeps trailing empty pieces, so a "%s" at the end still counts as a
        // placeholder.
        String[] paradigm = string.split("%s", -1);
        if (paradigm.length >= 2) {
            StringBuilder builder = new StringBuilder();
            int paramCount = params.length;
            for (int i = 0; i < paradigm.length; i++) {
                builder.append(paradigm[i]);
                // Placeholders beyond the supplied params are dropped and extra params are
                // ignored; for example, format("%s-%s", 1) gives "1-".
                if (i < paramCount && i < paradigm.length - 1) {
                    builder.append(params[i]);
                }
            }
            return builder.toString();
        } else {
            return string;
        }
    }


    public static String formatDuration(long duration) {
        // Input is milliseconds. 3,725,000 ms is 3725 s and shows as "01:02:05"; 65,000 ms has no
        // hour part and gives "01:05".
        int totalSeconds = (int) (duration / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }


    public static String base64Decode(String encodedKey) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        byte[] b64 = Base64.decode(encodedKey, Base64.DEFAULT);
        String string = null;
        try {
            string = new String(b64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }
}
