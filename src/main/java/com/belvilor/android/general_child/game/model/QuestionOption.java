/*
 * Holds one answer option with Gson-exposed fields, and passes picture pre-download and GIF cache
 * checks on to its optional XiaowaPhoto, answering false when no picture is set.
 */
package com.belvilor.android.general_child.game.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QuestionOption implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String optionId;
	@Expose
	public boolean isRight;
	@Expose
	public XiaowaPhoto pic;
	
	public void preDownloadPic() {
		if(pic != null) {
			pic.preDownloadPic();
		}
	}
	
	public boolean isUseGifCache(String path) {
		if(pic != null) {
			return pic.isUseGifCache(path);
		}
		
		return false;
	}
}
