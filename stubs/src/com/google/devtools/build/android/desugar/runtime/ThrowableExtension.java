// Stand-in for the desugar runtime's ThrowableExtension (Android build tooling, not served by a
// registry): on this Java level the Throwable methods exist, so each call is delegated.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
