// Stand-in for the Tencent IM SDK's TIMSoundElem (com.tencent.imsdk, not served by a registry): a
// voice clip. Sending uploads the file's bytes to the in-process IM service; getSoundToFile
// downloads them again, to any side of the conversation.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TIMSoundElem extends TIMElem {

	static final int ERR_NO_SOUND = 6004;
	static final int ERR_FILE = 6006;

	private String path;
	private long duration;
	private byte[] uploaded;

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	/** In seconds. */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	void setUploaded(byte[] data) {
		uploaded = data;
	}

	public void getSoundToFile(final String target, final TIMCallBack callback) {
		final byte[] data = uploaded;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String desc = null;
				if (data == null) {
					code = ERR_NO_SOUND;
					desc = "sound not uploaded";
				} else {
					try {
						File file = new File(target);
						File dir = file.getParentFile();
						if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
							throw new IOException("cannot create " + dir);
						}
						OutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
						} finally {
							out.close();
						}
					} catch (IOException e) {
						code = ERR_FILE;
						desc = e.getMessage();
					}
				}
				final int errCode = code;
				final String errDesc = desc;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (errCode == 0) {
							callback.onSuccess();
						} else {
							callback.onError(errCode, errDesc);
						}
					}
				});
			}
		}, "im-sound-download").start();
	}

	@Override
	TIMElem copyForReceiver() {
		TIMSoundElem copy = new TIMSoundElem();
		copy.duration = duration;
		copy.uploaded = uploaded;
		return copy;
	}
}
