package com.belvilor.android.general_child.player.ws;

/**
 * The small floating video window of the older player, which stayed over other pages. No page of
 * this version opens it, so it is never showing.
 */
public class VideoFloatingManager {

	public static boolean isWindowShowing() {
		return false;
	}
}
