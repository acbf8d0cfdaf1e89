package com.belvilor.android.general_child.ad;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownload{

	private static final int DOWNLOAD_START = 1;

	private static final int DOWNLOAD_UPDATE = 2;

	private static final int DOWNLOAD_FINISH = 3;

	private static final int DOWNLOAD_ERROR = 4;

	private String mDownloadUrl;

	private String mSaveLocalPath;
	
	private String mSaveName;
	
	private String mSaveAbsoluteName;

	private DownloadListener mDownloadListener;
	
	private Message getMessage(int what, int tolSize, int cSize){
		Message msg = mHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = tolSize;
		msg.arg2 = cSize;
		return msg;
	}
	
	/**
	 * 下载状态监听接口
	 */
	public interface DownloadListener {
		
		public void start(String downloadUrl, String saveLocalName, int downloadTotalSize);
		
		public void update(int downloadTotalSize, int downloadSize);
		
		public void finish(String saveLocalName);

		public void error();
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_START:
				if(mDownloadListener != null){
					mDownloadListener.start(mDownloadUrl,mSaveAbsoluteName, msg.arg1);
				}
				break;
			case DOWNLOAD_UPDATE:
				if(mDownloadListener != null){
					mDownloadListener.update(msg.arg1, msg.arg2);
				}
				break;
			case DOWNLOAD_FINISH:
				if(mDownloadListener != null){
					mDownloadListener.finish(mSaveAbsoluteName);
				}
				break;
			case DOWNLOAD_ERROR:
				if(mDownloadListener != null){
					mDownloadListener.error();
				}
				break;
			}
		}
	};
	
	/**
	 * 从网络下载文件到本地
	 * @param downloadUrl
	 * @param saveLocalPath
	 * @param saveName
	 */
	public void download(String downloadUrl, String saveLocalPath, String saveName, DownloadListener ls){
		this.mDownloadUrl = downloadUrl;
		this.mSaveLocalPath = saveLocalPath;
		this.mSaveName = saveName;
		this.mSaveAbsoluteName = mSaveLocalPath + File.separator + mSaveName;
		this.mDownloadListener = ls;
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		}).start();
		
	}
	
	private void execute(){
		try {
			// 连接服务器
			URL url = new URL(mDownloadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// 发送请求
			con.connect();
			
			saveToLocal(con);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(getMessage(DOWNLOAD_ERROR,0,0));
		}
		
	}
	
	/**
	 * 从网络下载文件到本地
	 * 
	 * @param con
	 *            http连接对象
	 */
	private void saveToLocal(HttpURLConnection con) {
		FileOutputStream out = null;
		InputStream in =null;
		int publish = 0; // 百分比
		int currentSize = 0;
		int totalSize = 0;
		try {
			if (con != null) {
				// 确定后台目录,不存在创建
				File file = new File(mSaveLocalPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				
				// 读取并保存文件，先保存到临时文件
				File saveFile = new File(mSaveAbsoluteName + ".tmp");
				if (saveFile.exists()) {
					saveFile.delete();
				}
				saveFile.createNewFile();
				totalSize = con.getContentLength();
				mHandler.sendMessage(getMessage(DOWNLOAD_START, totalSize, currentSize));

				// 输入流
				in = con.getInputStream();
				// 输出的文件流
				out = new FileOutputStream(saveFile);

				// 开始下载
				byte[] b = new byte[10240];
				int size = -1;
				while ((size = in.read(b)) > 0) {
					out.write(b, 0, size);
					currentSize = currentSize + size;

					if(publish == 0 || totalSize <= 0 || (((currentSize*100L/totalSize)-8)>publish)){
						publish = publish + 8;
						mHandler.sendMessage(getMessage(DOWNLOAD_UPDATE, totalSize, currentSize));
					}
				}

				out.flush();
				// 下载完成,重命名
				saveFile.renameTo(new File(mSaveAbsoluteName));
				mHandler.sendMessage(getMessage(DOWNLOAD_FINISH, totalSize, currentSize));
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(getMessage(DOWNLOAD_ERROR,0,0));
		} finally {
			
			// 关闭流等
			try{
				if (out != null) {
					out.close();
				}

				if (in != null) {
					in.close();
				}
				if (con != null) {
					con.disconnect();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}

	}
	
}
