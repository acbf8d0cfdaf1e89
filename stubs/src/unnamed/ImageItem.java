package unnamed;

/**
 * Stands in for the image picker library's Image (ImageSelector): one picked or listed image file.
 */
public class ImageItem {
	public String path;

	public ImageItem(String path) {
		this.path = path;
	}
}
