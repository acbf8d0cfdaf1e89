package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

/**
 * Stands in for the image picker library's ImgSelActivity.startActivity / ImageLoader (ImageSelector),
 * which no registry serves. open starts ImagePickerActivity, which answers the request with the
 * picked paths in the "result" string list.
 */
public class ImagePicker {
	private static final ImagePicker instance = new ImagePicker();

	private ImageLoader imageLoader;
	ImagePickerConfig config;

	public static ImagePicker getInstance() {
		return instance;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	ImageLoader getImageLoader() {
		return imageLoader;
	}

	public void open(Activity activity, ImagePickerConfig config, int requestCode) {
		this.config = config;
		SelectedImages.paths.clear();
		activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class), requestCode);
	}

	public interface ImageLoader {
		void displayImage(Context context, String path, ImageView imageView);
	}
}
