package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stands in for the image picker library's image loading (ImageSelector's ImgSelConfig.loader):
 * uses the loader given to ImagePicker, else decodes the file scaled down to the view.
 */
public class PickerImageLoader {
	private static final PickerImageLoader instance = new PickerImageLoader();

	public static PickerImageLoader getInstance() {
		return instance;
	}

	public void displayImage(Context context, String path, ImageView imageView) {
		ImagePicker.ImageLoader loader = ImagePicker.getInstance().getImageLoader();
		if (loader != null) {
			loader.displayImage(context, path, imageView);
			return;
		}
		int size = Math.max(imageView.getWidth(), imageView.getHeight());
		imageView.setImageBitmap(ImagePickerActivity.decodeSampled(path, size > 0 ? size : 480));
	}
}
