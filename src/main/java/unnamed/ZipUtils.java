/*
 * Reads a text asset into a string and extracts a zip archive into a folder. unzip walks the
 * entries in archive order. It writes each regular file, creates directory entries, and skips any
 * entry whose resolved path leaves the target folder. It returns the last file it wrote.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * zip文件解压
 * 
 */

public class ZipUtils {
	/**
	 * 读取assets资源文件
	 * 
	 * @param context
	 *            上下文环境
	 * @param filename
	 *            文件名
	 * @return 输出结果
	 */
	public static String readAssetText(Context context, String filename) {
		// Line breaks are dropped, because readLine strips them and nothing is appended between
		// lines. The reader decodes with the platform default charset. On an IOException, whatever
		// was read so far, possibly nothing, is returned.
		StringBuilder buf = new StringBuilder();
		try {
			AssetManager am = context.getAssets();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(am.open(filename)));
			try {
				String line="";
				while ((line=bufferedReader.readLine()) != null) {
					buf.append(line);
				}
			} finally {
				bufferedReader.close();
			}
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return buf.toString();
	}

	/**
	 * 解压zip包
	 * 
	 * @param srcFile
	 *            源文件全名
	 * @param destDir
	 *            目标文件目录
	 * @return 输出文件
	 * @throws ZipException
	 * @throws IOException
	 */
	public static File unzip(File srcFile, String destDir)
			throws ZipException, IOException {
		File outFile = null;
		File file = new File(destDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The trailing separator stops a sibling folder whose name starts with the same text, such
		// as out2 next to out, from passing the prefix check.
		String destCanonical = file.getCanonicalPath() + File.separator;
		// The archive is closed in the finally block even when writing an entry fails.
		ZipFile zipFile = new ZipFile(srcFile);
		try {
		Enumeration<?> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			if (!entry.isDirectory()) {
				InputStream in = zipFile.getInputStream(entry);
				String tempStr = destDir + File.separator + entry.getName();
				// The joined path is used as is; ZipFile has already decoded the entry name.
				String outPath = tempStr;
				// 跳过解压到目标目录之外的条目
				if (!new File(outPath).getCanonicalPath().startsWith(destCanonical)) {
					in.close();
					continue;
				}
				outFile = new File(outPath);
				if (!outFile.exists()) {
					// Parent folders are created here as well, since not every archive lists
					// directory entries.
					File parent = outFile.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					outFile.createNewFile();
				}
				// An existing file at this path is truncated and overwritten.
				OutputStream out = new FileOutputStream(outFile);
				try {
					byte[] buf1 = new byte[1024];
					int length = 0;
					while ((length = in.read(buf1)) > 0) {
						out.write(buf1, 0, length);
						out.flush();
					}
				} finally {
					out.close();
				}
				in.close();
			} else {
				String temp = destDir + File.separator + entry.getName();
				File file2 = new File(temp);
				// 跳过解压到目标目录之外的条目
				if (!file2.getCanonicalPath().startsWith(destCanonical)) {
					continue;
				}
				file2.mkdirs();
			}
		}
		} finally {
			zipFile.close();
		}
		// Returns null when the archive held no regular file inside the target. Otherwise it
		// returns the last file written, which depends on entry order.
		if(outFile==null||!outFile.exists()){
			return null;
		}
		return outFile;
	}

}
