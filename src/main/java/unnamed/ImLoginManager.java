/*
 * Owns the app's single IM SDK session. Creating the instance initialises the SDK with the app id
 * and account type from ImAppIds. login then signs in with the device identifier and a ticket that
 * TlsSigFetcher supplies. LoginCallback and UserStatusListener keep the loggedIn flag current. A
 * failed login or an expired signature asks a new TlsSigFetcher for a fresh ticket, and that
 * fetch's success calls login again.
 */
package unnamed;

import android.os.Handler;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.belvilor.android.general_child.WaquApplication;

public class ImLoginManager {

    private boolean loggedIn;   // 是否已登录
    /**
     * Counts login attempts in the current cycle. It starts at 1 and goes back to 1 after a
     * success or after giving up.
     */
    private int retryCount = 1;  // 重试次数

    private static ImLoginManager instance;

    public static ImLoginManager getInstance() {
        if (instance == null) {
            instance = new ImLoginManager();
        }
        return instance;
    }

    /**
     * The SDK init lives here, so it runs when getInstance first creates the instance.
     */
    private ImLoginManager() {
        TIMSdkConfig config = new TIMSdkConfig(ImAppIds.getAppId());
        config.enableCrashReport(false);
        config.enableLogPrint(AppConfig.isDebug);
        config.setLogLevel(AppConfig.isDebug ? TIMLogLevel.DEBUG : TIMLogLevel.OFF);
        config.setAccoutType(ImAppIds.getAccountType());
        config.setAppidAt3rd(String.valueOf(ImAppIds.getAppId()));
        boolean result = TIMManager.getInstance().init(WaquApplication.getInstance(), config);
        LogUtils.log("----------- im sdk init flag = " + result);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void login(String tlsSig) {
        if (!NetworkUtils.isNetworkAvailable(WaquApplication.getInstance())) {
            loggedIn = false;
            return;
        }

        // A session that is already logged in is left alone: no user config is reset and no new
        // login is sent.
        if (!loggedIn) {
            TIMUserConfig userConfig = new TIMUserConfig();
            userConfig.setUserStatusListener(new UserStatusListener());
            TIMManager.getInstance().setUserConfig(userConfig);
            TIMManager.getInstance().login(DeviceHelper.getIdentifier(), tlsSig, new LoginCallback());
        }
    }

    class LoginCallback implements TIMCallBack {
        @Override
        public void onError(int errCode, String errMsg) {
            loggedIn = false;

            // Traced from 1: the first error makes it 2 and the second makes it 3, each fetching a
            // new ticket. The third makes it 4, which gives up and resets to 1, so a cycle makes
            // at most two re-fetches.
            retryCount++;
            if (retryCount <= 3) {
                new TlsSigFetcher().requestTlsSig();
            } else {
                retryCount = 1;
            }
        }

        @Override
        public void onSuccess() {
            loggedIn = true;
            retryCount = 1;
            Handler handler = WaquApplication.getInstance().getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(10);
            }
        }
    }

    class UserStatusListener implements TIMUserStatusListener {
        @Override
        public void onForceOffline() {
            loggedIn = false;
        }

        @Override
        public void onUserSigExpired() {
            loggedIn = false;
            new TlsSigFetcher().requestTlsSig();
        }
    }
}
