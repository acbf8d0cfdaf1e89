/*
 * Reads banner ad settings from a PlayAdContent, treating a missing content or banner as no banner
 * and falling back to default timings.
 */
package unnamed;

import com.belvilor.android.general_child.content.PlayAdContent;

public class PlayAdHelper {

    public static final String SOURCE_BAIDU = "baidu";

    public static boolean isBaiduSource(String source) {
        if (StringUtils.isEmpty(source)) return false;
        return SOURCE_BAIDU.equals(source);
    }

    /**
     * True only when the banner is switched on, its source is exactly "baidu" and it has a
     * non-empty id.
     */
    public static boolean hasBaiduBanner(PlayAdContent content) {
        return content != null
                && content.banner != null
                && content.banner.bannerOn
                && isBaiduSource(content.banner.source)
                && StringUtils.isNotEmpty(content.banner.id)
                ? true
                : false;
    }

    public static String getBannerId(PlayAdContent content) {
        return content != null
                && content.banner != null
                && StringUtils.isNotEmpty(content.banner.id)
                ? content.banner.id
                : "";
    }

    /**
     * Start delay in milliseconds. It defaults to 120 s (120000 ms) only when content or banner is
     * missing; a present banner's value is used as it is, including 0.
     */
    public static int getStartMillis(PlayAdContent content) {
        int startSec = content != null && content.banner != null ? content.banner.startSec : 120;
        return startSec * 1000;
    }

    /**
     * Display duration in milliseconds, defaulting to 10 s (10000 ms) when content or banner is
     * missing.
     */
    public static int getKeepMillis(PlayAdContent content) {
        int keepSec = content != null && content.banner != null ? content.banner.keepSec : 10;
        return keepSec * 1000;
    }
}
