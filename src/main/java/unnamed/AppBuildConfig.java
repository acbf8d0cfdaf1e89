/*
 * Fixes release build values: application id, build type, version code and name, an empty flavor
 * and four boolean flags.
 */
package unnamed;

/**
 * 应用构建配置.
 */
public final class AppBuildConfig {
    // Fields from build type: release
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.belvilor.android.general_child";
    public static final String BUILD_TYPE = "release";
    /**
     * An empty flavor means the build has no product flavor.
     */
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 785;
    public static final String VERSION_NAME = "5.3.5";
    public static final boolean FLAG_G = true;
    public static final boolean FLAG_H = false;
    public static final boolean FLAG_I = true;
    public static final boolean FLAG_J = true;
}
