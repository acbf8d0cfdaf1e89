package com.belvilor.android.framework.store.model;

import android.graphics.drawable.Drawable;

/**
 * An app shown in a share list.
 */
public class AppInfo {

	public Drawable icon;
	public String label;

	public AppInfo(Drawable icon, String label) {
		this.icon = icon;
		this.label = label;
	}
}
