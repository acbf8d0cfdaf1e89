/*
 * Gson response for question requests: success and answerRs flags, a server message and the
 * questions themselves.
 */
package com.belvilor.android.general_child.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;

import java.util.List;

import unnamed.BaseContent;

public class QuestionContent extends BaseContent{
	
	@Expose
	public boolean success;
	@Expose
	public boolean answerRs;
	@Expose
	public String msg;
	@Expose
	public List<XiaowaQuestion> questions;
}
