/*
 * Static helpers that show a ProgressDialog in one call, plus a dismiss that tolerates null and
 * failures. The cancelDialog and dialog families differ only in the fourth argument to
 * ProgressDialog.show, which is the indeterminate flag: true for cancelDialog and false for
 * dialog. Neither family changes whether the dialog can be cancelled.
 */
package com.belvilor.android.general_child.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class MProgressDialog {

	public static ProgressDialog cancelDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message, true);
	}
	
	public static ProgressDialog cancelDialog(Context context, String title, String message) {
		 return ProgressDialog.show(context, title, message, true);
	}
	
	/**
	 * Resource ids are resolved with context.getString, and a null title shows no title.
	 */
	public static ProgressDialog cancelDialog(Context context, int message){
		 return ProgressDialog.show(context, null, context.getString(message), true);
	}

	public static ProgressDialog cancelDialog(Context context, int title, int message){
		return ProgressDialog.show(context, context.getString(title), context.getString(message), true);
	}
	
	public static ProgressDialog dialog(Context context, String message) {
		return ProgressDialog.show(context, null, message, false);
	}
	
	public static ProgressDialog dialog(Context context, String title, String message) {
		 return ProgressDialog.show(context, title, message, false);
	}

	public static ProgressDialog dialog(Context context, int message){
		 return ProgressDialog.show(context, null, context.getString(message), false);
	}
	
	public static ProgressDialog dialog(Context context, int title, int message){
		return ProgressDialog.show(context, context.getString(title), context.getString(message), false);
	}
	
	/**
	 * Null is ignored, and any exception thrown by dismiss is printed instead of propagated.
	 */
	public static void dismiss(ProgressDialog progress){
		if(null != progress){
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
