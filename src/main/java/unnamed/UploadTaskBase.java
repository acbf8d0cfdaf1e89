package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvilor.android.framework.store.model.STSData;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue of uploads done one at a time. State messages go through uploadHandler, which hands
 * them to the handler set by setUploadHandler and, once an upload has ended (failed or done),
 * starts the next one.
 */
public abstract class UploadTaskBase<T> {

	public static final int UPLOAD_SUCCESS = 102;

	protected T currentUpload;
	protected final List<T> pendingUploads = new ArrayList<T>();
	protected UploadTask uploadTask;
	protected final Handler uploadHandler;
	private Handler stateHandler;

	protected UploadTaskBase() {
		uploadHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Handler target = stateHandler;
				if (target != null) {
					// Handled at once, while currentUpload is still the upload the message is about.
					target.dispatchMessage(Message.obtain(msg));
				}
				if (msg.what == UploadServiceController.UPLOAD_FAILED || msg.what == UPLOAD_SUCCESS) {
					uploadNext();
				}
			}
		};
	}

	public void addUpload(T upload) {
		if (upload != null) {
			pendingUploads.add(upload);
		}
	}

	/**
	 * Receives the state messages of this and later uploads.
	 */
	public void setUploadHandler(Handler handler) {
		stateHandler = handler;
	}

	protected UploadClient createClient(Context context, STSData stsData) {
		return new UploadClient(stsData);
	}

	public abstract void sendStateMessage(int type, T upload);

	public abstract void uploadNext();

	public abstract void startUpload(STSData stsData);
}
