/*
 * Gson model wrapping a list of code strings under the key code.
 */
package com.belvilor.android.general_child.ui.invite.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class CodeContent {
	@Expose
	public List<String> code;
}
