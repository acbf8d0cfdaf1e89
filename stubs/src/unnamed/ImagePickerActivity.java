package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the image picker library's ImgSelActivity (ImageSelector). It has no grid of its
 * own: it asks the system's document picker for images, copies each into the app's cache (cropped
 * to the configured aspect and size when needCrop is set, as JPEG when needCompress is set) and
 * answers with their paths in the "result" string list.
 */
public class ImagePickerActivity extends Activity {
	public static final String INTENT_RESULT = "result";
	private static final int REQUEST_PICK = 1;
	private static final int MAX_SIDE = 1280;

	private ImagePickerConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = ImagePicker.getInstance().config;
		if (config == null) {
			config = new ImagePickerConfig.Builder().build();
		}
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
			startActivityForResult(Intent.createChooser(pick, config.title), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final List<Uri> uris = new ArrayList<>();
		ClipData clip = data.getClipData();
		if (clip != null) {
			for (int i = 0; i < clip.getItemCount() && (uris.isEmpty() || config.multiSelect && uris.size() < config.maxNum); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
		} else if (data.getData() != null) {
			uris.add(data.getData());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<String> paths = new ArrayList<>();
				for (Uri uri : uris) {
					try {
						paths.add(copyImage(uri, paths.size()));
					} catch (IOException | RuntimeException e) {
						LogUtils.log(e);
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SelectedImages.paths.clear();
						SelectedImages.paths.addAll(paths);
						if (paths.isEmpty()) {
							setResult(RESULT_CANCELED);
						} else {
							setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, paths));
						}
						finish();
					}
				});
			}
		}).start();
	}

	private String copyImage(Uri uri, int index) throws IOException {
		File dir = new File(getCacheDir(), "imgsel");
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("can't create " + dir);
		}
		String name = System.currentTimeMillis() + "_" + index;
		if (!config.needCrop && !config.needCompress) {
			File target = new File(dir, name);
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) throw new IOException("can't open " + uri);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return target.getAbsolutePath();
		}

		Bitmap bitmap = decodeSampled(uri, config.needCrop ? Math.max(config.outputX, config.outputY) : MAX_SIDE);
		if (bitmap == null) throw new IOException("not an image: " + uri);
		if (config.needCrop) {
			bitmap = crop(bitmap, config.aspectX, config.aspectY, config.outputX, config.outputY);
		}
		File target = new File(dir, name + ".jpg");
		OutputStream out = new FileOutputStream(target);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, config.needCompress ? 80 : 100, out);
		} finally {
			out.close();
		}
		return target.getAbsolutePath();
	}

	/**
	 * The largest centred part of the given aspect, scaled to outputX by outputY.
	 */
	private static Bitmap crop(Bitmap source, int aspectX, int aspectY, int outputX, int outputY) {
		int width = source.getWidth(), height = source.getHeight();
		int cropWidth = width, cropHeight = width * aspectY / aspectX;
		if (cropHeight > height) {
			cropHeight = height;
			cropWidth = height * aspectX / aspectY;
		}
		Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
	}

	private Bitmap decodeSampled(Uri uri, int size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("can't open " + uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options, size);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		if (in == null) throw new IOException("can't open " + uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	static Bitmap decodeSampled(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, size);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The largest power of two that keeps the shorter side at least size.
	 */
	private static int sampleSize(BitmapFactory.Options options, int size) {
		int sample = 1;
		int shorter = Math.min(options.outWidth, options.outHeight);
		while (shorter / (sample * 2) >= size) {
			sample *= 2;
		}
		return sample;
	}
}
