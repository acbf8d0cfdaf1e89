package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing in the default time zone. Patterns follow SimpleDateFormat.
 */
public class DateUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(long millis) {
        return formatDate(millis, DATE_TIME_PATTERN);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    public static String format(long millis, String pattern) {
        return formatDate(millis, pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /**
     * Null when the text does not match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis(), DATE_PATTERN);
    }

    public static String getToday() {
        return getCurrentDate();
    }

    /**
     * Time left until updateTime + expire (both ms) as whole days, hours or minutes, e.g. "2天",
     * "5小时", "0分钟" once passed.
     */
    public static String leavingTime(long updateTime, long expire) {
        long left = Math.max(0, updateTime + expire - System.currentTimeMillis());
        if (left >= TimeUtils.MILLIS_PER_DAY) {
            return (left / TimeUtils.MILLIS_PER_DAY) + "天";
        }
        if (left >= TimeUtils.MILLIS_PER_HOUR) {
            return (left / TimeUtils.MILLIS_PER_HOUR) + "小时";
        }
        return (left / TimeUtils.MILLIS_PER_MINUTE) + "分钟";
    }
}
