/*
 * Downloads a URL to a local file on a background thread and reports progress through an Android
 * Handler. download starts a new thread that calls downloadInternal, which streams the response
 * body into filePath plus ".tmp" and then renames that file to filePath. Each stage posts a
 * Message whose what is one of the MSG_ codes and whose arg1 carries a percentage.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * http下载封装方法
 * 
 */
public class FileDownloader {
	/**
	 * These values go in Message.what. MSG_PROGRESS and MSG_FINISH put the percentage in arg1,
	 * while MSG_START and MSG_ERROR put 0.
	 */
	public static final int MSG_START = 0;
	public static final int MSG_PROGRESS = 1;
	public static final int MSG_FINISH = 2;
	public static final int MSG_ERROR = 3;
	
	private static int BUFFER_SIZE = 4096;

	public void download(final String url, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadInternal(url, filePath, handler);
				} catch (IOException e) {
					LogUtils.logException(e);
				}
			}
		}).start();
	}

	private void downloadInternal(String url, String filePath, Handler handler)
			throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection httpConnection = null;
		try {
			URL httpUrl = new URL(url);
			httpConnection = (HttpURLConnection) httpUrl.openConnection();
			httpConnection.connect();

			int totalSize = httpConnection.getContentLength();
			// Without a known length no percentage can be computed, so the download is reported as
			// an error. The finally block still disconnects.
			if (totalSize == -1) {
				// 无法获取文件长度
				sendProgressMessage(handler, 0, MSG_ERROR);
				return;
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(filePath+".tmp", false);
			byte[] buffer = new byte[BUFFER_SIZE];
			int current = 0;
			int percent = 0;
			int downloadSize = 0;
			int size = 0;
			
			sendProgressMessage(handler, 0, MSG_START);
			while ((size = is.read(buffer)) > 0) {
				downloadSize += size;
				current = (int) ((long) downloadSize * 100 / totalSize);
				fos.write(buffer, 0, size);
				// A message goes out on the first chunk, then whenever current is more than 2
				// above the counter. The counter rises by only 2 per message, so with 1000 total
				// bytes and 100-byte chunks every chunk reports (10, 20, ...).
				if (percent == 0 || current - 2 > percent) {
					percent += 2;
					sendProgressMessage(handler, current, MSG_PROGRESS);
				}
			}
			renameTempFile(filePath);
			sendProgressMessage(handler, (int) ((long) downloadSize * 100 / totalSize), MSG_FINISH);
		} catch (Exception e) {
			LogUtils.logException(e);
			sendProgressMessage(handler, 0, MSG_ERROR);
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	private void sendProgressMessage(Handler handler, int percent, int msgType) {
		if (handler != null) {
			Message msg = new Message();
			msg.what = msgType;
			msg.arg1 = percent;
			handler.sendMessage(msg);
		}
	}
	
	private void renameTempFile(String filePath) {
		String tempFilePath = filePath + ".tmp";
		File file = new File(tempFilePath);
		File targetFile = new File(filePath);
		if(file.exists()) {
			// A failed rename is tried a second time before the method returns.
			if(!file.renameTo(targetFile)) {
				file.renameTo(targetFile);
			}
		}
	}
}
