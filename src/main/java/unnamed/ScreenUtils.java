/*
 * Screen helpers: the short and long side in pixels, from the screenHeight and screenWidth fields
 * referenced via AppBootstrap, plus a check whether the screen is on and unlocked.
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenUtils extends AppBootstrap {

    /**
     * Calls initScreenSize whenever either stored dimension is zero. Taking the minimum makes the
     * result the same in either orientation.
     */
    public static int getMinSide(Context ctx) {
        if ((screenHeight == 0) || (screenWidth == 0)) {
            initScreenSize(ctx);
        }
        return Math.min(screenHeight, screenWidth);
    }

    /**
     * A length given in dp of a 360 dp wide design, scaled to this screen's short side. On a
     * 1080 px wide screen 12 gives 36 px.
     */
    public static int getMinSide(Context ctx, float designDp) {
        return Math.round(getMinSide(ctx) * designDp / 360f);
    }

    public static int getMaxSide(Context ctx) {
        if ((screenHeight == 0) || (screenWidth == 0)) {
            initScreenSize(ctx);
        }
        return Math.max(screenHeight, screenWidth);
    }

    /**
     * Starts as true. A missing PowerManager counts as screen on and a missing KeyguardManager as
     * unlocked; an exception is logged and leaves the last value set.
     */
    public static boolean isScreenInteractive(Context context) {
        boolean interactive = true;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isPowerScreenOn = powerManager != null ? powerManager.isScreenOn() : true;
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            boolean isPhoneLocked = keyguardManager != null ? keyguardManager.inKeyguardRestrictedInputMode() : false;
            interactive = isPowerScreenOn && !isPhoneLocked;
        } catch (Exception e) {
            LogUtils.logError(e);
        }
        return interactive;
    }

}
