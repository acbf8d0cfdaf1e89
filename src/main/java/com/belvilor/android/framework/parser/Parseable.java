package com.belvilor.android.framework.parser;

/**
 * Something whose play address VideoUrlAuther can resolve.
 */
public interface Parseable {
	String getParseId();

	long getSequenceId();

	String getParseSource();
}
