package unnamed;

import android.util.Log;

/**
 * App log. Strings go out at debug level, throwables at error level with their stack trace.
 */
public class LogUtils {

    private static final String TAG = "general_child";

    public static void log(Object msg) {
        if (msg instanceof Throwable) {
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(Object msg) {
        log(msg);
    }

    public static void debug(Object msg) {
        log(msg);
    }

    public static void logDebug(Object msg) {
        log(msg);
    }

    public static void print(Object msg) {
        log(msg);
    }

    public static void info(Object msg) {
        if (msg instanceof Throwable) {
            log(msg);
        } else {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(Object msg) {
        if (msg instanceof Throwable) {
            log(msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void error(Object msg) {
        e(msg);
    }

    public static void error(Throwable t, String msg) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logError(Object msg) {
        e(msg);
    }

    public static void logException(Object msg) {
        e(msg);
    }

    public static void printError(Object msg) {
        e(msg);
    }

    public static void printException(Object msg) {
        e(msg);
    }

    public static void printStackTrace(Object msg) {
        e(msg);
    }
}
