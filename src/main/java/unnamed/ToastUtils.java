package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Toasts, empty checks and small format and input checks used all over the app. Toasts may be
 * asked for from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");
    private static final Pattern LANDLINE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static void show(final Context context, final CharSequence text, final int duration) {
        final Context ctx = context != null ? context.getApplicationContext() : ContextUtils.getContext();
        if (ctx == null || text == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, text, duration).show();
            return;
        }
        HttpEngine.postToMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, duration).show();
            }
        });
    }

    public static void show(Context context, int resId, int duration) {
        Context ctx = context != null ? context : ContextUtils.getContext();
        show(ctx, ctx.getText(resId), duration);
    }

    public static void show(CharSequence text) {
        show(null, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToastRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showText(CharSequence text) {
        show(text);
    }

    public static void toast(CharSequence text) {
        show(text);
    }

    /**
     * Counts under ten thousand are printed as they are; larger ones in units of 万 (10,000) with
     * one decimal, e.g. 12345 gives "1.2万".
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        long tenths = count / 1000;
        if (tenths % 10 == 0) {
            return (tenths / 10) + "万";
        }
        return (tenths / 10) + "." + (tenths % 10) + "万";
    }

    public static String getTopicLikeCount(long count) {
        return formatCount(count);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or "" when there is
     * none.
     */
    public static String getClientIp() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isQq(String text) {
        return text != null && QQ.matcher(text.trim()).matches();
    }

    /**
     * A mobile number or a landline number with its area code.
     */
    public static boolean isPhoneNumber(String text) {
        return isMobile(text) || (text != null && LANDLINE.matcher(text.trim()).matches());
    }

    /**
     * The attribute part of a scanned-video entry: position, offline, keep and auto-offline flags
     * joined by "_", e.g. 3, 1, 1, 0 gives "3_1_1_0".
     */
    public static String buildFlags(int position, int offlineable, int keepable, int autoOffline) {
        return position + "_" + offlineable + "_" + keepable + "_" + autoOffline;
    }

    public static String generalVideoAttr(int position, int offlineable, int keepable, int autoOffline) {
        return buildFlags(position, offlineable, keepable, autoOffline);
    }

    public static boolean isDebug() {
        return AppBuildConfig.DEBUG;
    }

    public static boolean isDevBuild() {
        return AppBuildConfig.DEBUG && "debug".equals(AppBuildConfig.BUILD_TYPE);
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
