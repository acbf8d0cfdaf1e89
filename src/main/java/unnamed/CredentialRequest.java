/*
 * Requests an upload credential for one file from the upload-create URL and reports the outcome
 * through CredentialCallback. The URL carries the file name and size, a type and, for the two
 * voice kinds, the upload's data string. Both failure paths show a toast and call
 * onCredentialFailed. Success calls onCredentialReady only when the response has data.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_child.content.STData;
import com.belvilor.android.general_child.upload.model.UploadData;

public class CredentialRequest extends BaseApiTask {

	private CredentialCallback listener;
	private Context context;
	private String fileName;
	private long fileSize;
	private UploadData uploadData;

	public CredentialRequest(Context context, String fileName, long fileSize, UploadData uploadData, CredentialCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.uploadData = uploadData;
	}

	@Override
	protected String generalUrl() {
		RequestParams params = new RequestParams();
		params.addParam("filename", fileName);
		params.addParam("filesize", fileSize);
		// Voice uploads are typed "voice" and sound messages "imvoice"; anything else is "image"
		// and sends no data parameter. With null uploadData, no type is sent at all.
		if (uploadData != null) {
			String type = "";
			if (uploadData.type == UploadData.UPLOAD_CHILD_VOICE) {
				type = "voice";
				params.addParam("data", uploadData.data);
			} else if(uploadData.type == UploadData.UPLOAD_CHILD_SOUND_MSG) {
				type = "imvoice";
				params.addParam("data", uploadData.data);
			}else {
				type = "image";
			}
			if (StringUtils.isNotEmpty(type)) {
				params.addParam("type", type);
			}
		}
		return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().uploadCreateUrl);
	}

	@Override
	protected void onAuthFailure(int what) {
		ToastUtils.showToast(context, "获取凭证失败", Toast.LENGTH_LONG);
		if (listener != null) {
			listener.onCredentialFailed();
		}
	}

	@Override
	protected void onError(int what, ApiError error) {
		ToastUtils.showToast(context, "获取凭证失败", Toast.LENGTH_LONG);
		if (listener != null) {
			listener.onCredentialFailed();
		}
	}

	@Override
	protected void onSuccess(Object obj) {
		// The cast relies on the task being started with STData.class, as UploadManager does.
		handleResult((STData) obj);		
	}
	
	protected void handleResult(STData sts) {
		if (listener != null) {
			// A response without data counts as a failure. With no listener, the result is
			// dropped.
			if(sts != null && sts.data!=null){
				listener.onCredentialReady(sts.data);
			}else{
				listener.onCredentialFailed();
			}
		}
	}
	
	public interface CredentialCallback {
		public void onCredentialFailed();
		public void onCredentialReady(STSData stsData);
	}
}
