package unnamed;

/**
 * Broadcast actions sent inside the app.
 */
public class Actions {
	/** A video was kept for download; the extra "video" holds the KeepVideo. */
	public static final String VIDEO_KEEPED = "com.belvilor.android.general_child.action.VIDEO_KEEPED";
}
