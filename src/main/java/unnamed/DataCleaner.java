/*
 * Deletes and measures the app's own storage. The clear methods empty a directory one level deep
 * through deleteChildren, while deleteFile removes a whole tree depth-first. getFolderSize sums
 * file lengths recursively, and formatSize turns the byte count into two-decimal text in steps of
 * 1024. External-storage work runs only while storage is mounted.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用数据清除管理器
 * 
 */
public class DataCleaner {

	/**
	 * 清除本应用内部缓存(/data/data/<包名>/cache)<br>
	 * 
	 * @param context
	 */
	public static void clearInternalCache(Context context) {
		deleteChildren(context.getCacheDir());
	}

	/**
	 * 清除本应用临时存储的配置文件(/data/data/<包名>/shared_prefs)<br>
	 * 
	 * @param context
	 */
	public static void clearSharedPrefs(Context context) {
		// The path is built by hand from the package name rather than through a Context directory
		// call.
		deleteChildren(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
	}

	/**
	 * 清除本应用存储的目录(/data/data/<包名>/files)<br>
	 * 
	 * @param context
	 */
	public static void clearFilesDir(Context context) {
		deleteChildren(context.getFilesDir());
	}

	/**
	 * 清除外部cache下的内容(/mnt/sdcard/android/data/<包名>/cache)<br>
	 * 
	 * @param context
	 */
	public static void clearExternalCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteChildren(context.getExternalCacheDir());
		}
	}
	/**
	 * 清除自定义路径下的文件
	 * 
	 * @param path 文件路径
	 */
	public static void clearDirectory(String path) {
		deleteChildren(new File(path));
	}
	/**
	 * 清除应用所有数据
	 * 
	 * @param context
	 */
	public static void clearAppData(Context context, String... paths) {
		// The internal cache, external cache, shared preferences and files directory are emptied
		// first, then each extra path in order.
		clearInternalCache(context);
		clearExternalCache(context);
		clearSharedPrefs(context);
		clearFilesDir(context);
		if (paths != null) {
			for (String path : paths) {
				clearDirectory(path);
			}			
		}
	}

	/**
	 * 删除方法 这里只递归删除一层
	 * 
	 * @param directory
	 */
	private static void deleteChildren(File directory) {
		// Only direct children are deleted. File.delete removes files and empty subdirectories, so
		// a non-empty subdirectory stays.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			File[] files = directory.listFiles();
			for (File file : files) {
				file.delete();
			}
		}
	}
	
	// 获取文件夹大小
	public static long getFolderSize(File file) throws Exception {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// 如果下面还有文件
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			// The error is printed and the bytes summed so far are returned.
			e.printStackTrace();
		}
		return size;
	}

	/**
	 * 删除指定目录下文件及目录
	 * 
	 * @param filePath
	 * @param deleteThisPath
	 */
	public static void deleteFile(String filePath, boolean deleteThisPath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				File file = new File(filePath);
				if (file.isDirectory()) {// 如果下面还有文件
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						// Children are always deleted with deleteThisPath true, so the flag only
						// decides whether the top directory itself is kept.
						deleteFile(files[i].getAbsolutePath(), true);
					}
				}
				if (deleteThisPath) {
					if (!file.isDirectory()) {// 如果是文件，删除
						file.delete();
					} else {// 目录
						// A directory is removed only once it is empty, which holds after all its
						// children were deleted.
						if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
							file.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static String formatSize(double size) {
		double kiloByte = size / 1024;
		// Below 1024 the raw double is printed, e.g. 512 gives "512.0Byte". 1536 gives 1.5 KB,
		// which rounds half-up to "1.50KB".
		if (kiloByte < 1) {
			return size + "Byte";
		}

		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
			return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}

		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
			return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}

		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
			return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		BigDecimal result4 = new BigDecimal(teraBytes);
		return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}

	public static String getFormattedFolderSize(File file) throws Exception {
		double size = getFolderSize(file);
		return formatSize(size);
	}

	public static String getCacheSize(Context context) {
		double cacheSize = 0;
		try {
			cacheSize = getFolderSize(context.getCacheDir());
			// The external cache is added only while storage is mounted. On an error, the size
			// counted so far is formatted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				cacheSize += getFolderSize(context.getExternalCacheDir());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		clearInternalCache(context);
		clearExternalCache(context);
	}
	
}
