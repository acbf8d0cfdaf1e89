/*
 * Starts and stops two upload services, the general UploadService and the child-circle
 * WaquUploadService, checking whether each is running first. It also defines the message codes
 * that upload handlers use. Both start methods catch a failing startService, log it, and show a
 * toast asking the user to enable the service.
 */
package unnamed;

import android.content.Intent;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.upload.service.UploadService;
import com.belvilor.android.general_child.upload.service.WaquUploadService;

public class UploadServiceController {

	public final static int MSG_TYPE_1 = 1;
	public final static int MSG_TYPE_2 = 2;
	public final static int MSG_TYPE_3 = 3;
	public final static int MSG_TYPE_4 = 4;
	public final static int MSG_TYPE_8= 8;
	public final static int MSG_TYPE_10 = 10;
	public final static int MSG_TYPE_11 = 11;
	public final static int MSG_TYPE_12 = 12;
	public final static int MSG_TYPE_13 = 13;
	public final static int MSG_TYPE_0 = 0;
	public final static int MSG_TYPE_14 = 14;
	public final static int MSG_TYPE_20 = 20;
	public final static int MSG_TYPE_21 = 21;
	public final static int MSG_TYPE_22 = 22;
	
	public final static int MSG_TYPE_100 = 100;
	
	/**
	 * Sent by UploadManager when no credential is obtained, and checked by its handler before
	 * deleting the local file.
	 */
	public final static int UPLOAD_FAILED = 101;
	
	public final static int MSG_TYPE_90 = 90;
	public final static int MSG_TYPE_99 = 99;
	
	/**
	 * Created lazily in getInstance without locking.
	 */
	private static UploadServiceController instance;

	public static UploadServiceController getInstance() {
		if (instance == null) {
			instance = new UploadServiceController();
		}
		return instance;
	}

	/**
	 * 开启上传服务
	 */
	public void startUploadService() {
		// The general service starts only when a network is available and it is not already
		// running.
		if (NetworkUtils.isNetworkAvailable()) {
			if (!Application.isServiceRunning(Application.getContext(), UploadService.class.getName())) {
				Intent service = new Intent(Application.getContext(), UploadService.class);
				try {
					Application.getContext().startService(service);
				} catch (Exception e) {
					ToastUtils.showToast(Application.getContext(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
					LogUtils.error(e);
				}
			}
		}
	}


	/**
	 * 关闭上传服务
	 */
	public void stopUploadService() {
		// The running check goes through WaquApplication, while the Intent and stop call use
		// Application's context.
		if (WaquApplication.isServiceRunning(WaquApplication.getInstance(), UploadService.class.getName())) {
			Intent service = new Intent(Application.getContext(), UploadService.class);
			Application.getContext().stopService(service);
		}
	}
	
	/**
	 * 关闭上传服务
	 */
	public void stopChildUploadService() {
		if (WaquApplication.isServiceRunning(WaquApplication.getInstance(), WaquUploadService.class.getName())) {
			Intent service = new Intent(Application.getContext(), WaquUploadService.class);
			Application.getContext().stopService(service);
		}
	}
	
	/**
	 * 开启上传服务---儿童圈
	 */
	public void startChildUploadService() {
			LogUtils.debug("---服务开启   上传----");
			// Unlike startUploadService, this method does not check the network.
			if (!Application.isServiceRunning(Application.getContext(), WaquUploadService.class.getName())) {
				LogUtils.debug("---上传服务开启---");
				Intent service = new Intent(Application.getContext(), WaquUploadService.class);
				try {
					Application.getContext().startService(service);
				} catch (Exception e) {
					LogUtils.error(e);
					ToastUtils.showToast(WaquApplication.getInstance(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
				}
			}
	}
	/**
	 * 关闭上传服务
	 */
	public void stopUploadService(int type) {
		// Stops the general service with the same steps as stopUploadService().
		if (WaquApplication.isServiceRunning(WaquApplication.getInstance(), UploadService.class.getName())) {
			Intent service = new Intent(Application.getContext(), UploadService.class);
			Application.getContext().stopService(service);
		}
	}
}
