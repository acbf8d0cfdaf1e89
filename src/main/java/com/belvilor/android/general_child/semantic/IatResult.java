/*
 * Holds one speech-recognition result for upload. Only the @Expose fields are written when Gson is
 * set to skip fields without that annotation, so pcmPath stays local. getIatPcmPath returns the
 * msc directory under the session root and creates it when it is missing.
 */
package com.belvilor.android.general_child.semantic;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.session.Session;

import java.io.File;

/**
 * 语音结果
 */
public class IatResult {

	@Expose
	public String vendor;//结果来源

	@Expose
	public String result;//结果数据

	@Expose
	public String qid;//结果与问题关联id

	@Expose
	public String type;//上传类型

	public String pcmPath;

	public static final String IAT_VENDOR_XF = "xf";
	public static final String IAT_VENDOR_BAIDU = "baidu";

	//上传语音类型
	public static final String TYPE_SEARCH = "search";
	public static final String TYPE_ANSWER = "answer";
	public static final String TYPE_ASK_TOY = "askToy";
	public static final String TYPE_COLLECT_AGE = "collectAge";
	public static final String TYPE_COLLECT_NICK = "collectNick";


	public IatResult(String vendor){
		this.vendor = vendor;
	}

	/**
	 * The path ends with a slash so a file name can be appended directly; for example, root
	 * "/sdcard/app" gives "/sdcard/app/msc/".
	 */
	public static String getIatPcmPath() {
		String path = Session.getInstance().getRootPath()+"/msc/";
		File pcmDir = new File(path);
		if(!pcmDir.exists()) {
		  //目录不存在 则创建
			pcmDir.mkdirs();
		}
		return path;
	}
}
