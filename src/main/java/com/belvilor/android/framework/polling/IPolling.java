package com.belvilor.android.framework.polling;

/**
 * A job run again and again by the polling of the older framework.
 */
public interface IPolling {

	void doPolling();
}
