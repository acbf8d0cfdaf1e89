package com.badlogic.gdx.backends.android;

/**
 * Stands in for libGDX's AndroidApplicationConfiguration
 * (com.badlogic.gdx.backends.android.AndroidApplicationConfiguration).
 */
public class AndroidApplicationConfiguration {
	public boolean useAccelerometer = true;
	public boolean useCompass = true;
	public boolean useWakelock = false;
	public int r = 5, g = 6, b = 5, a = 0;
}
