package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;

/**
 * Device state checks.
 */
public class DeviceUtils {

    /**
     * A device the system marks as low on RAM, or whose per-app heap is under 64 MB.
     */
    public static boolean isLowDevice() {
        Context context = ContextUtils.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        return am.isLowRamDevice() || am.getMemoryClass() < 64;
    }

    public static boolean isHeadsetPlugged() {
        Context context = ContextUtils.getContext();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am != null && (am.isWiredHeadsetOn() || am.isBluetoothA2dpOn());
    }
}
