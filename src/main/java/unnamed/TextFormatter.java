/*
 * Formats millisecond durations as clock strings and removes literal substrings from text.
 */
package unnamed;

public class TextFormatter {

    /**
     * Milliseconds are truncated and hours appear only when at least one. Example: 3,725,000 ms
     * gives "01:02:05" and 125,000 ms gives "02:05". Hours do not wrap at 24.
     */
    public static String formatDuration(long duration) {
        String obj = "";
        int totalSeconds = (int) (duration / 1000);//总时长
        int seconds = totalSeconds % 60;//截取秒
        int minutes = (totalSeconds / 60) % 60; //截取分
        int hours = totalSeconds / 3600; //截取小时数
        if (hours > 0) {
            obj = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            obj = String.format("%02d:%02d", minutes, seconds);
        }
        return obj;
    }

    /**
     * subString is removed as a literal; any failure is logged and text is returned
     * unchanged.
     */
    public static String removeSubstring(String text, String subString) {
        String result = text;
        try {
            if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(subString) && text.contains(subString)) {
                // Every occurrence is removed, not just the first.
                result = text.replace(subString, "");
            }
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return result;
    }
}
