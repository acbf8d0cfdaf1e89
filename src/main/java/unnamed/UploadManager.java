/*
 * Queues child-circle voice, sound-message and avatar uploads and sends each one through a
 * credential request. Each upload method checks that the file exists, queues an UploadData,
 * attaches a state handler and starts the child upload service. uploadNext takes the head of the
 * queue and requests a credential; the callbacks either start the transfer on a new thread or
 * report UPLOAD_FAILED. currentUpload is shared by the callbacks, the upload thread and the
 * deleting handler. When the queue is empty, the child service is stopped and the general upload
 * service is started.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.STData;
import com.belvilor.android.general_child.semantic.IatResult;
import com.belvilor.android.general_child.upload.model.UploadData;
import com.belvilor.android.general_child.upload.service.WaquUploadService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager extends UploadTaskBase<UploadData> implements CredentialRequest.CredentialCallback{

	private static UploadManager instance;
	
	private Handler handler;
	
	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}
	
	@Override
	public void sendStateMessage(int type,UploadData uploadData) {
		if (uploadHandler!=null) {
			Message message = new Message();
			message.what = type;
			Bundle bundle = new Bundle();
			// The bundle carries currentUpload under "upload_path", whatever UploadData is passed
			// in.
			bundle.putSerializable("upload_path",currentUpload);
			message.setData(bundle);
			uploadHandler.sendMessage(message);
		}
	}
	
	@Override
	public void uploadNext() {
		if (ToastUtils.isEmpty(pendingUploads)) {
			UploadServiceController.getInstance().stopChildUploadService();
			UploadServiceController.getInstance().startUploadService();
		} else {
			currentUpload = pendingUploads.get(0);
			pendingUploads.remove(0);
			// The remote name is the current time in milliseconds plus an extension for the kind,
			// e.g. 1234 with a voice upload gives "1234.pcm".
			new CredentialRequest(WaquApplication.getInstance(), System.currentTimeMillis()+ getFileExtension(currentUpload), ApkInstaller.getFileSize(new File(currentUpload.path)), currentUpload, this).start(STData.class);
		}
	}
	
	@Override
	public void startUpload(final STSData stsData) {
		// The transfer starts only while WaquUploadService is running; otherwise the credential is
		// dropped.
		if (WaquApplication.isServiceRunning(WaquApplication.getInstance(), WaquUploadService.class.getName())) {
			LogUtils.debug("------开始上传-----"+currentUpload.pos);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Client creation and the upload run off the caller's thread, and progress
					// goes to uploadHandler.
					uploadTask = new UploadTask(createClient(WaquApplication.getInstance(), stsData), stsData);
					uploadTask.setUploadData(currentUpload);
					uploadTask.setHandler(uploadHandler);
					uploadTask.upload();
				}
			}).start();
			
		}
	}
	
	@Override
	public void onCredentialFailed() {
		sendStateMessage(UploadServiceController.UPLOAD_FAILED, currentUpload);
	}
	
	@Override
	public void onCredentialReady(STSData stsData) {
		startUpload(stsData);
	}
	
	/**
	 * 上传儿童圈听写语音文件
	 * @param iatResult
	 */
	public void uploadVoice(IatResult iatResult){
		if(iatResult != null && StringUtils.isNotEmpty(iatResult.pcmPath) && new File(iatResult.pcmPath).exists()){
			UploadData data = new UploadData();
			data.type = UploadData.UPLOAD_CHILD_VOICE;
			data.path = iatResult.pcmPath;
			// The whole dictation result is serialized as JSON and sent as the credential
			// request's data.
			data.data = JsonUtils.toJson(iatResult);
			addUpload(data);
			this.initHandler();
			// Attaches the handler that deletes the local file once the upload ends.
			setUploadHandler(handler);
			UploadServiceController.getInstance().startChildUploadService();
		}
	}
	
	/**
	 * 上传儿童圈发送语音消息文件
	 * @param path
	 * @param from
	 * @param to
	 */
	public void uploadSoundMessage(String path, String from, String to){
		if(StringUtils.isNotEmpty(path) && new File(path).exists()){
			UploadData data = new UploadData();
			data.type = UploadData.UPLOAD_CHILD_SOUND_MSG;
			data.path = path;
			JSONObject json = new JSONObject();
			try {
				json.put("from",StringUtils.isNotEmpty(from)?from:"");
				json.put("to",StringUtils.isNotEmpty(to)?to:"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data.data = json.toString();
			addUpload(data);
			this.initHandler();
			// Passes null rather than the deleting handler that uploadVoice attaches.
			setUploadHandler(null);
			UploadServiceController.getInstance().startChildUploadService();
		}
	}
	
	/**
	 * 上传儿童圈头像文件
	 * @param path
	 * @param handler
	 */
	public void uploadAvatar(String path, Handler handler){
		if(StringUtils.isNotEmpty(path) && new File(path).exists()){
			UploadData data = new UploadData();
			data.type = UploadData.UPLOAD_CHILD_AVATAR;
			data.path = path;
			data.pos = 0;
			addUpload(data);
			// Uses the caller's handler, so the local avatar file is not deleted by initHandler's
			// handler.
			setUploadHandler(handler);
			UploadServiceController.getInstance().startChildUploadService();
		}
	}
	
	private String getFileExtension(UploadData uploadData){
		if(uploadData.type == UploadData.UPLOAD_CHILD_VOICE){
			return ".pcm";
		}
		if(uploadData.type == UploadData.UPLOAD_CHILD_SOUND_MSG){
			return ".mp3";
		}
		return".jpg";
	}
	
	/**
	 * Created once. It deletes the current local file when the state is UPLOAD_FAILED or UPLOAD_SUCCESS.
	 */
	private void initHandler(){
		if(handler == null){
			handler = new Handler(){

				@Override
				public void handleMessage(
						Message msg) {
					super.handleMessage(msg);
					// 上传结束后删除本地文件
					if (msg.what  ==UploadServiceController.UPLOAD_FAILED||
							msg.what  ==UploadTaskBase.UPLOAD_SUCCESS) {
						if (currentUpload != null && new File(currentUpload.path).exists()) {
							new File(currentUpload.path).delete();
						}
					} 
				}
			};
		}
	}
}
