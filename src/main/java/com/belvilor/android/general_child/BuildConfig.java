package com.belvilor.android.general_child;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
