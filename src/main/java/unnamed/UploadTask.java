package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_child.upload.model.CallbackServerReturn;
import com.belvilor.android.general_child.upload.model.UploadData;

import java.io.File;

/**
 * Uploads one file with its credentials, on the calling thread, then sends UPLOAD_FAILED (101)
 * or UPLOAD_SUCCESS (102) with the UploadData, filled with the storage's answer, under "upload_path".
 */
public class UploadTask {

	private final UploadClient client;
	private UploadData uploadData;
	private Handler handler;

	public UploadTask(UploadClient client, STSData stsData) {
		this.client = client;
	}

	public void setUploadData(UploadData uploadData) {
		this.uploadData = uploadData;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void upload() {
		boolean success = false;
		if (uploadData != null && StringUtils.isNotEmpty(uploadData.path)) {
			CallbackServerReturn result = client.putObject(new File(uploadData.path), uploadData.data);
			if (result != null) {
				uploadData.success = result.success;
				uploadData.msg = result.msg;
				uploadData.bigUrl = StringUtils.isNotEmpty(result.bigUrl) ? result.bigUrl : result.url;
				uploadData.smallUrl = StringUtils.isNotEmpty(result.smallUrl) ? result.smallUrl : uploadData.bigUrl;
				success = result.success;
			}
		}
		if (handler != null) {
			Message message = Message.obtain(handler, success ? UploadTaskBase.UPLOAD_SUCCESS : UploadServiceController.UPLOAD_FAILED);
			Bundle bundle = new Bundle();
			bundle.putSerializable("upload_path", uploadData);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}
