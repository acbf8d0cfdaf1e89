package com.belvilor.android.framework.lib;

/**
 * Receives an asynchronous GET's status (0 when no answer came) and body on the main thread.
 */
public interface RequestListener {

	void onComplete(int status, String response);
}
