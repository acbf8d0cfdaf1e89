/*
 * Static helpers that build and show an AlertDialog in one call and return it. Each overload
 * returns null without showing anything when it is given an Activity that is finishing, so callers
 * must check the result; other contexts skip this check. Three overloads add a confirm button that
 * runs the caller's listener and a cancel button that only closes the dialog. The message-only
 * overload has just the confirm button and no title.
 */
package com.belvilor.android.general_child.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvilor.android.general_child.R;

public class MAlertDialog {

	/**
	 * This is the only overload that sets an icon; iconId goes straight to the builder.
	 */
	public static AlertDialog showAlert(Context context, String title, String msg, int iconId, final DialogInterface.OnClickListener listener) {
		AlertDialog dialog = null;
		if (context instanceof Activity && ((Activity)context).isFinishing())
			return dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(iconId);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.app_sure, listener);
		builder.setNegativeButton(R.string.app_cancel, null);
		dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * The message is a string resource id, which the builder resolves.
	 */
	public static AlertDialog showAlert(Context context, String title, int message, final DialogInterface.OnClickListener listener) {
		AlertDialog dialog = null;
		if (context instanceof Activity && ((Activity)context).isFinishing())
			return dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.app_sure, listener);
		builder.setNegativeButton(R.string.app_cancel, null);
		dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	public static AlertDialog showAlert(Context context,  String title,String message, final DialogInterface.OnClickListener listener) {
		AlertDialog dialog = null;
		if (context instanceof Activity && ((Activity)context).isFinishing())
			return dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.app_sure, listener);
		builder.setNegativeButton(R.string.app_cancel, null);
		dialog = builder.create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * There is no title and no cancel button; the listener on the confirm button is the only
	 * callback.
	 */
	public static AlertDialog showAlert(Context context, String message, final DialogInterface.OnClickListener listener) {
		AlertDialog dialog = null;
		if (context instanceof Activity && ((Activity)context).isFinishing())
			return dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.app_sure, listener);
		dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
