/*
 * Routes an ad click and hashes strings to MD5 hex. A click launches the ad's app when it is
 * installed. Otherwise, depending on the ad's action and download status, it shows the ad URL in
 * the in-app web view or hands the ad to the APK download manager.
 */
package unnamed;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ad.SystemUtil;
import com.belvilor.android.general_child.ad.manager.DownloadApkManager;
import com.belvilor.android.general_child.ad.model.WaquAdvertisement;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.web.ui.CommonWebviewActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdUtils {

	public static void handleAdClick(final BaseActivity cmp, final WaquAdvertisement advertisement, String refer) {
		if (advertisement == null || StringUtils.isEmpty(advertisement.url)) {
			return;
		}
		int status = SystemUtil.getAppStatus(cmp, advertisement);
		if (SystemUtil.STATUS_INSTALLED == status) {
			// 打开
			SystemUtil.runApp(WaquApplication.getInstance(), advertisement.packageName);
		} else {
			// With a package name and a download action, an ongoing download only shows a toast,
			// and any status other than none restarts the download. Status none falls through, and
			// a download action then reaches the download branch below anyway.
			if (StringUtils.isNotEmpty(advertisement.packageName)) {
				if (advertisement.action == WaquAdvertisement.TYPE_ACTION_DOWNLOAD) {
					if (status == SystemUtil.STATUS_DOWNLOADING) {
						ToastUtils.showToast("正在下载...");
						return;
					} else if (status != SystemUtil.STATUS_NONE) {
						DownloadApkManager.startApkDownLoadService();
						DownloadApkManager.getInstance().startApkDownLoad(advertisement);
						return;
					}
				}
			}
			// Web ads open in CommonWebviewActivity, with the title, ad id and the caller's refer
			// carried as message fields.
			if (advertisement.action == WaquAdvertisement.TYPE_ACTION_WAP) {
				Message adMsg = new Message();
				adMsg.url = advertisement.url;
				adMsg.title = advertisement.title;
				adMsg.refer = "pgamedetail";
				adMsg.source = refer;
				adMsg.info = advertisement.adid;
				CommonWebviewActivity.start(cmp, adMsg);
			} else {
				DownloadApkManager.startApkDownLoadService();
				DownloadApkManager.getInstance().startApkDownLoad(advertisement);
			}
		}
	}

	public static String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			return toHex(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (byte b : bytes) {
			// %02x prints a byte as two lowercase hex digits treated as unsigned: -1 gives "ff"
			// and 10 gives "0a", so a 16-byte digest becomes 32 characters.
			buf.append(String.format("%02x", b));
		}
		return buf.toString();
	}
}
