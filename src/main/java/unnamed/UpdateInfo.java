package unnamed;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A newer version of the app offered by the update check.
 */
public class UpdateInfo implements Serializable {

	private static final long serialVersionUID = 4196735102840723517L;

	@Expose
	public int version;
	@Expose
	public boolean forceUpdate;
	@Expose
	public String description = "";
	/** Where the APK is downloaded from. */
	@Expose
	public String url;
}
