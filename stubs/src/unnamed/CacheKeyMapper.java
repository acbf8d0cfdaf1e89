package unnamed;

/**
 * Stands in for AndroidVideoCache's FileNameGenerator (com.danikula.videocache.file.FileNameGenerator):
 * maps a url to the name of its cache file.
 */
public interface CacheKeyMapper {
	String stripVideoId(String url);
}
