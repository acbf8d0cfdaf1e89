/*
 * Builds the shared key-value parameters that API requests carry: platform, app name, sid,
 * partner, app version, device brand and model, and SDK level, plus uid when a non-sid user is
 * logged in. createCommonParams wraps fillCommonParams in a fresh map. FavoriteHelper calls
 * fillCommonParams after adding its own fields.
 */
package unnamed;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;

public class CommonParams {
	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;

	public static final int VALUE_3 = 3;
	public static final int VALUE_4 = 4;
	public static final int VALUE_5 = 5;

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_SID = "sid";
    public static final String KEY_UID = "uid";





    public static final String KEY_PARTNER = "partner";
    public static final String KEY_APP_VERSION = "appVersion";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_MODEL = "model";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_IS_WIFI = "isWifi";

    /**
     * create common params arrayMap
     */
    public static ArrayMap<String, String> createCommonParams() {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        fillCommonParams(arrayMap);
        return arrayMap;
    }

    /**
     * fill common params to arrayMap
     * @param arrayMap arrayMap
     */
    public static void fillCommonParams(ArrayMap<String, String> arrayMap) {
        // ArrayMap.put replaces an existing value, so any caller entry already stored under one of
        // these keys is overwritten.
        arrayMap.put(KEY_PLATFORM, AppConfig.platform);
        arrayMap.put(KEY_APP_NAME, AppConfig.appName);
        arrayMap.put(KEY_SID, DeviceHelper.getSid());
        UserInfo user = null;
        // A SessionException only prints its stack trace. The map is still filled, just without
        // uid.
        try {
            user = Session.getInstance().getUserInfo();
        } catch (SessionException e) {
        	ThrowableExtension.printStackTrace(e);
        }
        if (user != null && !user.isSidUser()) {
            arrayMap.put(KEY_UID, user.uid);
        }
        arrayMap.put(KEY_PARTNER, AppConfig.PARTNER);
        arrayMap.put(KEY_APP_VERSION, Application.getInstance().getVersionName());
        arrayMap.put(KEY_BRAND, Build.BRAND);
        arrayMap.put(KEY_MODEL, Build.MODEL);
        // The SDK level is sent as a number string such as "28". isWifi is not added here, unlike
        // in RequestParams's constructor.
        arrayMap.put(KEY_OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
    }
}
