package unnamed;

/**
 * Stands in for libGDX's AndroidApplicationConfiguration
 * (com.badlogic.gdx.backends.android.AndroidApplicationConfiguration).
 */
public class AndroidConfig {
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public boolean useWakelock = false;
	public int redBits = 5, greenBits = 6, blueBits = 5, alphaBits = 0;
}
