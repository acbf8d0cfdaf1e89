/*
 * Serializable record of one upload: local path and data, a type code, a list position, and the
 * server's reply fields. Only bigUrl, msg and smallUrl carry @Expose, so a Gson set to expose-only
 * reads and writes just those three.
 */
package com.belvilor.android.general_child.upload.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadData implements Serializable{
	private static final long serialVersionUID = 5856278089705568718L;
	public static int UPLOAD_CHILD_VOICE = 7;
	public static int UPLOAD_CHILD_AVATAR = 8;
	public static int UPLOAD_CHILD_SOUND_MSG = 9;
	
	public String data;
	
	public String path;
	
	public int type;
	public int pos;
	
	@Expose
	public String bigUrl;
	
	@Expose
	public String msg;
	
	@Expose
	public String smallUrl;
	
	public boolean success;
	

}
