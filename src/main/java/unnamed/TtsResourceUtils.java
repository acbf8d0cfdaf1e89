/*
 * Prepares a folder for TTS model files and copies bundled assets into it. getModelDir prefers a
 * tts_temp folder under the session root path. It falls back to the app's external files dir and
 * throws IOException if neither is usable. copyAsset then streams an asset into a destination
 * path.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import com.belvilor.android.framework.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TtsResourceUtils {

	/**
	 * Computed once, when the class is first loaded, from Session's root path at that moment; the
	 * path ends with a separator.
	 */
	private static String ttsTempDir = Session.getInstance().getRootPath() + File.separator + "tts_temp" + File.separator;
	
	public static String getModelDir(Context context) throws IOException {
		String modelDir = ttsTempDir;
		
		File externalDir = new File(modelDir);
		
		// The primary path is returned as soon as it exists or can be created; only existence is
		// checked, not that it is a directory.
		if (externalDir.exists() || ensureDir(ttsTempDir))
			return modelDir;
		
		// getExternalFilesDir returns null when shared storage is unavailable, which is why it is
		// checked before use.
		externalDir = context.getExternalFilesDir("tts_temp");
		if (externalDir == null)
			throw new IOException("create model resources dir failed :" + modelDir);
		modelDir = externalDir.getAbsolutePath();
		
		if (externalDir.exists() || ensureDir(modelDir))
			return modelDir;
		else
			throw new IOException("create model resources dir failed :" + modelDir);
	}
	
	public static boolean isReadable(String filename) {
		return new File(filename).canRead();
	}
	
	public static boolean ensureDir(String dirname) {
		File dirFile = new File(dirname);
		
		if(!dirFile.exists())
			return dirFile.mkdirs();
		else
			return true;
	}
	
	/**
	 * 复制asset 文件进TTS模型文件夹
	 * @param assets
	 * @param filename
	 * @param destination
	 * @param overwrite
	 * @throws IOException
	 */
	public static void copyAsset(AssetManager assets, String filename, String destination, boolean overwrite) throws IOException {
		InputStream is=null;
		File destFile = new File(destination);
		
		// Reduces to overwrite or a missing destination; with overwrite false, an existing file is
		// left untouched.
		if (overwrite || (!overwrite && !destFile.exists())) {
			FileOutputStream os = null;
			
			try {
				is=assets.open(filename);
				os=new FileOutputStream(destination);
				byte[] buffer=new byte[1024];
				int length=0;
				
				// read returns -1 at end of stream; a read of 0 bytes writes nothing and loops
				// again.
				while((length = is.read(buffer, 0, buffer.length)) >= 0)
					os.write(buffer, 0, length);
			}
			finally {
				// io output stream close
				if (os != null) {
					// The nested finally closes the input even if closing the output throws. An
					// exception from either close replaces any earlier exception from the copy.
					try {
						os.close();
					} finally {
						// io input stream close
						if (is != null) {
							is.close();
						}
					}
				} else if (is != null) {
					is.close();
				}
			}
		}
		
	}
	
}
