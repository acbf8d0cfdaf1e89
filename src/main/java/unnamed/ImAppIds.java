/*
 * Chooses the IM app id and account type. The official pair is used only when the build is not in
 * debug mode and the API host equals offlineHost; every other case gets the test pair.
 */
package unnamed;

public class ImAppIds {

    private static final int appIdOfficial = 0;
    private static final String accountTypeOfficial = "YOUR_OFFICIAL_ACCOUNT_TYPE";

    private static final int appIdTest = 0;
    private static final String accountTypeTest = "YOUR_TEST_ACCOUNT_TYPE";

    public static int getAppId() {
        if (!AppConfig.isDebug && AppUrls.getInstance().offlineHost.equals(AppUrls.getInstance().getApiHost())) {
            return appIdOfficial;
        } else {
            return appIdTest;
        }
    }

    public static String getAccountType() {
        // This is the same rule as getAppId, split into two separate checks.
        if (AppConfig.isDebug) {
            return accountTypeTest;
        } else if (AppUrls.getInstance().offlineHost.equals(AppUrls.getInstance().getApiHost())) {
            return accountTypeOfficial;
        } else {
            return accountTypeTest;
        }
    }
}
