/*
 * Serializable Gson model of downloadable show resources. generalDataContent turns the action
 * entries into DownloadContent jobs. It skips any entry whose unpacked copy under the action
 * directory already records a matching version.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseContent;
import unnamed.ApkInstaller;
import unnamed.ToastUtils;
import unnamed.ShowResourceHelper;
import unnamed.StringUtils;

public class WaquShowContent extends BaseContent implements Serializable {

	private static final long serialVersionUID = 2055321063521756310L;

	@Expose
	public boolean success;

	@Expose
	public String msg;

	@Expose
	public int changeIntervalSec;

	@Expose
	public XiuContent xiu;

	@Expose
	public List<XiuContent> xiuList;

	@Expose
	public List<XiuContent> action;

	@Expose
	public List<XiuContent> role;

	@Expose
	public List<XiuContent> dress;

	/**
	 * Being non-static, each XiuContent instance is tied to an enclosing WaquShowContent.
	 */
	class XiuContent implements Serializable {
		@Expose
		String id;
		@Expose
		public String version;
		@Expose
		String downloadUrl;

		private XiuContent() {
		}
	}

	/**
	 * Only action is scanned; xiu, xiuList, role and dress are ignored. Null entries and empty
	 * downloadUrls are skipped, and every job targets the base dir plus "action".
	 */
	public List<DownloadContent> generalDataContent() {
		List<DownloadContent> list = new ArrayList<DownloadContent>();
		if (!ToastUtils.isEmpty(action)) {
			for (XiuContent active : action) {
				if (active != null) {
					if (StringUtils.isNotEmpty(active.downloadUrl)&& isNeedDownload(active, ApkInstaller.getBaseDir()+"action")) {
						DownloadContent downloadContent = new DownloadContent(
								active.downloadUrl, ApkInstaller.getBaseDir()
										+ "action");
						list.add(downloadContent);
					}
				}
			}
		}

		return list;
	}
	/**
	 * A download is needed unless dirPath/id/config.json exists, is non-empty and holds a version
	 * equal to xiuContent.version. The long is compared as a string, so a server version of "042"
	 * never matches a stored 42.
	 */
	private boolean isNeedDownload(XiuContent xiuContent,String dirPath){
		boolean result=true;
		File dir=new File(dirPath);
		if(!dir.exists()){
			return result;
		}
		String zipName =xiuContent.id+"";
		File file =new File(dirPath+"/"+zipName);
		if(!file.exists()){
			return result;
		}
		String json = ShowResourceHelper.readFileText(file.getAbsolutePath()+"/"+"config.json");
		if(StringUtils.isEmpty(json)){
			return result;
		}
		try {
			JSONObject object = new JSONObject(json);
			// getLong throws JSONException when the key is absent or not numeric, which falls into
			// the catch below.
			long version = object.getLong("version");
			String ver = String.valueOf(version);
			if(ver.equals(xiuContent.version)){
				result=false;
			}
		} catch (JSONException e) {
			// A config.json that fails to parse counts as stale, so a download is scheduled.
			result=true;
			e.printStackTrace();
		}
		
		return result;
	}

}
