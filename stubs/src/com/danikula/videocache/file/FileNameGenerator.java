package com.danikula.videocache.file;

/**
 * Stands in for AndroidVideoCache's FileNameGenerator (com.danikula.videocache.file.FileNameGenerator):
 * maps a url to the name of its cache file.
 */
public interface FileNameGenerator {
	String generate(String url);
}
