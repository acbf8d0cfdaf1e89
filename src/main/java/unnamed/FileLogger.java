/*
 * Static logging helper that prints messages to Android's Log and, when file output is on, appends
 * each line to a per-day text file under the directory set by init. Every warn, error, debug, info
 * and verbose overload narrows to the one log method, filling in the default tag and a null
 * throwable where they are not given. Shared static switches decide whether anything is printed
 * and whether lines are written to a file. init must run before any file write or cleanup, because
 * both build their paths from logDir.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志记录
 */
public class FileLogger {
    /**
     * Set only by init and null until then; new File(logDir) throws NullPointerException while it
     * is still null.
     */
    private static String logDir;
    private static String logFilePrefix;
    private static Boolean enabled = true;// 日志打印开关
    private static Boolean writeToFile = false;// 日志文件输出开关
    private static String defaultTag = "TAG";
    /**
     * One of 'v', 'd', 'w' or 'e'; with 'v' every branch in log matches its own level.
     */
    private static char logLevel = 'v';// 默认日志等级
    /**
     * Age in days of the single daily file that deleteOldLogs removes.
     */
    private static int keepDays = 7;// 日志保留天数

    /**
     * timeFormat stamps each line, and dateFormat names the daily file, so one file holds one
     * calendar day.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void init(Context context) {
        logDir = ApkInstaller.getLogDir(context);
        logFilePrefix = "Log";
    }

    public static void warn(Object object) {
        warn(defaultTag, object);
    }

    public static void warn(String tag, Object object) {
        warn(tag, object, null);
    }

    public static void warn(String tag, Object object, Throwable tr) {
        // object must not be null, since toString is called on it directly; the same holds for
        // every overload.
        log(tag, object.toString(), tr, 'w');
    }

    public static void error(Object object) {
        error(defaultTag, object);
    }

    public static void error(String tag, Object object) {
        error(tag, object, null);
    }

    public static void error(String tag, Object object, Throwable tr) {
        log(tag, object.toString(), tr, 'e');
    }

    public static void debug(Object object) {
        debug(defaultTag, object);
    }

    public static void debug(String tag, Object object) {
        debug(tag, object, null);
    }

    public static void debug(String tag, Object object, Throwable tr) {
        log(tag, object.toString(), tr, 'd');
    }

    public static void info(Object object) {
        info(defaultTag, object);
    }

    public static void info(String tag, Object object) {
        info(tag, object, null);
    }

    public static void info(String tag, Object object, Throwable tr) {
        log(tag, object.toString(), tr, 'i');
    }

    public static void verbose(Object object) {
        verbose(defaultTag, object);
    }

    public static void verbose(String tag, Object object) {
        verbose(tag, object, null);
    }

    public static void verbose(String tag, Object object, Throwable tr) {
        log(tag, object.toString(), tr, 'v');
    }

    /**
     * Nothing is printed or written when enabled is false. The Log call is picked by matching
     * level against logLevel, and the file write that follows runs whichever Log branch was taken.
     */
    private static void log(String tag, String msg, Throwable tr, char level) {
        if (enabled) {
            if ('e' == level && ('e' == logLevel || 'v' == logLevel)) {// 输出错误信息
                Log.e(tag, msg, tr);
            } else if ('w' == level && ('w' == logLevel || 'v' == logLevel)) {
                Log.w(tag, msg, tr);
            } else if ('d' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.d(tag, msg, tr);
            } else if ('i' == level && ('d' == logLevel || 'v' == logLevel)) {
                Log.i(tag, msg, tr);
            } else {
                Log.v(tag, msg, tr);
            }

            // Any stack trace goes on the lines after the message, so one file entry can span
            // several lines.
            if (writeToFile) {
                writeToFile(String.valueOf(level), tag, msg + (tr == null ? "" : "\n"
                        + Log.getStackTraceString(tr)));
            }
        }
    }

    /**
     * 打开日志文件并写入日志
     **/
    private synchronized static void writeToFile(String level, String tag, String msg) {
        // One Date feeds both formats, so the file name and the line's timestamp always agree on
        // the day.
        Date now = new Date();
        String date = dateFormat.format(now);
        // Entries read time:level:tag:msg, so a warning with the default tag holds the timestamp,
        // then :w:TAG:, then the message.
        String logInfo = timeFormat.format(now) + ":" + level + ":" + tag + ":" + msg;
        File dir = new File(logDir);
        // Creates logDir and any missing parents on first use; the result of mkdirs is not
        // checked.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(logDir, logFilePrefix + date);
        // Append mode keeps the earlier entries of the same day; the file name is the prefix
        // followed by the yyyy-MM-dd date.
        try (FileWriter filerWriter = new FileWriter(file, true);// 后面这个参数代表是不是要接上文件中原来的数据，不进行覆盖
             BufferedWriter bufWriter = new BufferedWriter(filerWriter)) {
            bufWriter.write(logInfo);
            bufWriter.newLine();
            bufWriter.close();
            filerWriter.close();
        } catch (IOException e) {
            // A failed write is only printed, never rethrown, so logging does not break the
            // caller.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 删除过期的日志文件
     */
    public static void deleteOldLogs() {
        // Only the one file named for the day exactly keepDays ago is looked up; files from
        // earlier days are left as they are.
        String expiredDate = dateFormat.format(getExpiredDate());
        File oldFile = new File(logDir, logFilePrefix + expiredDate);
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    private static Date getExpiredDate() {
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        // The lenient Calendar carries a day-of-month below 1 back into the prior month, so day 3
        // minus 7 days, which gives -4, becomes a day near the end of the month before.
        c.set(Calendar.DATE, c.get(Calendar.DATE) - keepDays);
        return c.getTime();
    }
}
