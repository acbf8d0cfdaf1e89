package com.belvilor.android.general_child.ad;

import unnamed.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForceGeneralApkDownload {

	public static void download(String downloadUrl, String saveLocalPath, String saveName) {
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect(); // 发送请求
			InputStream in = con.getInputStream(); // 获取输入流
			saveToLocal(in, saveLocalPath, saveName);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	private static void saveToLocal(InputStream in, String saveLocalPath, String saveName) {
		FileOutputStream out = null;

		try {
			File file = new File(saveLocalPath);
			if (!file.exists()) {
				file.mkdirs(); // 路径不存在,创建
			}
			File saveFile = new File(file.getAbsolutePath() + File.separator + saveName + ".tmp");
			if (saveFile.exists()) {
				saveFile.delete(); // 存在,删除
			}
			saveFile.createNewFile(); // 创建

			out = new FileOutputStream(saveFile);
			byte[] b = new byte[2014];
			int size = 0;
			while ((size = in.read(b)) != -1) {
				out.write(b, 0, size);
			}
			out.flush();

			// 下载完成,重命名
			saveFile.renameTo(new File(file.getAbsolutePath() + File.separator + saveName));
		} catch (Exception e) {
			LogUtils.e(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {
				LogUtils.e(ex);
			}
		}

	}

	public static String generateFileName(int versionCode) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date()) + "_" + versionCode + "_" + ".apk";
	}
}
