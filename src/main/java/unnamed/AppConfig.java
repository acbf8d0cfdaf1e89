package unnamed;

/**
 * Build-time settings of the app.
 */
public class AppConfig {

	public static final boolean isDebug = AppBuildConfig.DEBUG;

	public static final String platform = "and";
	public static final String appName = "general_child";
	public static final String channel = "0000";
	public static final String PARTNER = channel;

	/** Folder suffix of the app's files on storage, as in /.waqu/.waqu_general_child. */
	public static final String STORAGE_SUFFIX = appName;

	public static final boolean adEnabled = true;
	public static final boolean BAIDU_AD_ENABLED = false;
	public static final boolean umengEnabled = false;
}
