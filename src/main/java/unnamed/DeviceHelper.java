package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id (sid) the app sends with its requests and events. Once stored it is used from
 * then on; before that it is made from the Android id, or a random id for this run.
 */
public class DeviceHelper {

    private static final String KEY_SID = "device_sid";
    // Android id that a batch of old devices all report.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
    // Placeholder MAC that newer Android versions give to apps.
    private static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

    private static String runtimeSid;

    public static String getStoredSid() {
        return PrefUtils.getString(KEY_SID, "");
    }

    public static void storeSid(String sid) {
        PrefUtils.putString(KEY_SID, sid);
    }

    @SuppressLint("HardwareIds")
    public static String getSid() {
        String stored = getStoredSid();
        if (StringUtils.isNotEmpty(stored)) {
            return stored;
        }
        synchronized (DeviceHelper.class) {
            if (runtimeSid == null) {
                String androidId = null;
                Context context = ContextUtils.getContext();
                if (context != null) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
                if (StringUtils.isEmpty(androidId) || BROKEN_ANDROID_ID.equals(androidId)) {
                    runtimeSid = UUID.randomUUID().toString().replace("-", "");
                } else {
                    runtimeSid = androidId;
                }
            }
            return runtimeSid;
        }
    }

    public static String getDeviceId() {
        return getSid();
    }

    public static String getDeviceUid() {
        return getSid();
    }

    public static String getIdentifier() {
        return getSid();
    }

    /**
     * The Wi-Fi MAC address where the system still gives it out, else the sid.
     */
    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        try {
            Context context = ContextUtils.getContext();
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            if (StringUtils.isNotEmpty(mac) && !PLACEHOLDER_MAC.equals(mac)) {
                return mac;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return getSid();
    }
}
