package com.belvilor.android.general_child.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.belvilor.android.framework.ServiceManager;
import unnamed.ApkInstaller;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PrefUtils;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.config.ParamBuilder;
import com.belvilor.android.general_child.config.WaquAPI;

import java.io.File;

import org.json.JSONObject;

public class ForceGeneralApkTask extends Thread {

	@Override
	public void run() {
		try{
			// 获取本地最新APK版本号
			int maxVersionCode = getMaxVersionCode();

			ParamBuilder parm = new ParamBuilder();
			parm.append("version", maxVersionCode);
			parm.append("launchCount", PrefUtils.getIntPrefs("flag_app_launch_count", 0));

			String content = ServiceManager.getNetworkService().getSync(WaquAPI.parseGetUrl(parm.getParamList(), WaquAPI.host("url_old_api", "http://update.example/v2/and/update")));
			if (!TextUtils.isEmpty(content)) {
				JSONObject obj = new JSONObject(content);
				
				// 服务端APK版本号
				int version = obj.optInt("version");  
				String targetUrl = obj.optString("apkUrl");
				// 下载地址不为空且版本号有效
				if (!TextUtils.isEmpty(targetUrl) && version != 0) {
					PrefUtils.saveStringPrefs("force_install_tag", content);
					if (NetworkUtils.isWifiAvailable()) {
						deleteAllApk();
						ForceGeneralApkDownload.download(obj.optString("apkUrl"), ApkInstaller.getAppDir(), ForceGeneralApkDownload.generateFileName(version));
					}
				}
			}
		}catch(Exception ex){
			LogUtils.e(ex);
		}
	}
	
	private void deleteAllApk(){
		ApkInstaller.deleteDir(ApkInstaller.getAppDir());
	}

	private int getMaxVersionCode() {
		int maxVersionCode = 0;
		File file = new File(ApkInstaller.getAppDir());
		File[] files = file.listFiles();
		if (files != null && files.length != 0) {
			for (File f : files) {
				String name = f.getName();
				int oldCode = 0;
				int index = name.indexOf("_");
				int lastIndex = name.lastIndexOf("_");
				if(index != lastIndex){
					String _oldCode = name.substring(name.indexOf("_") + 1, name.lastIndexOf("_"));
					oldCode = Integer.parseInt(_oldCode);	
				}
				if (maxVersionCode < oldCode) {
					maxVersionCode = oldCode;
				}
			}
		}
		return maxVersionCode;
	}

	/**
	 * 强制安装软件。
	 * @param context
	 */
	public static void forceInstallMainApp(final Activity context){
		// 需要安装的软件
		String installApp = PrefUtils.getStringPrefs("force_install_tag", "");
		if (!TextUtils.isEmpty(installApp)) {
			final File file = SystemUtil.availableApkFile();
			if (file != null) {
				// 检查本地是否包含该软件
				try {
					JSONObject obj = new JSONObject(installApp);
					// 包名
					String pkg = obj.optString("pkg");
					String desc = obj.optString("desc");
					
					if(!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(desc)){
						// 安装该软件
						if (!SystemUtil.checkApkExist(context, pkg)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("提示");
							builder.setMessage(desc);
							builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SystemUtil.installApk(context, file.getAbsolutePath());
								}
							});

							builder.setNegativeButton(R.string.action_cancel, null);

							if (!context.isFinishing()) {
								builder.show();
							}
						}	
					}
					
				} catch (Exception ex) {
					LogUtils.e(ex);
				}
			}
		}
	}
}
