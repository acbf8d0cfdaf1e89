package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers: reading a picked image at a bounded size, the feedback screenshot files in the
 * temp folder, and a notification thumbnail with an icon drawn over it.
 */
public class BitmapUtils {

	// A picked image is read at no more than about this many pixels on its longer side.
	private static final int MAX_SIDE = 1280;

	/**
	 * The image at uri, sampled down by powers of two until its longer side is at most 1280
	 * pixels; null when it can't be read as an image.
	 */
	public static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			closeQuietly(in);
		}
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes the bitmap as "<time>.jpg" in the temp folder; null when it can't be written.
	 */
	public static File saveJpeg(Bitmap bitmap, long time) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		File file = new File(ApkInstaller.getTempDir() + time + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				return file;
			}
		} catch (IOException e) {
			LogUtils.logError(e);
		} finally {
			closeQuietly(out);
		}
		ApkInstaller.deleteFile(file.getAbsolutePath());
		return null;
	}

	/**
	 * The screenshot saved as "<time>.jpg" is kept for the stored feedback with that id, to be
	 * sent with it later.
	 */
	public static boolean renameToFeedback(long time, long feedbackId) {
		File screenshot = new File(ApkInstaller.getTempDir() + time + ".jpg");
		return screenshot.isFile() && screenshot.renameTo(getFeedbackImage(feedbackId));
	}

	/**
	 * Where the screenshot of a stored feedback is kept.
	 */
	public static File getFeedbackImage(long feedbackId) {
		return new File(ApkInstaller.getTempDir() + "feedback_" + feedbackId + ".jpg");
	}

	/**
	 * A copy of base with overlay drawn in its centre; base itself when either is missing.
	 */
	public static Bitmap overlayThumbnail(Bitmap base, Bitmap overlay) {
		if (base == null || overlay == null) {
			return base;
		}
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		if (result == null) {
			return base;
		}
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(overlay, (result.getWidth() - overlay.getWidth()) / 2f,
				(result.getHeight() - overlay.getHeight()) / 2f, null);
		return result;
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
