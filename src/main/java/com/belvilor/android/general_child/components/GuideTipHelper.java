package com.belvilor.android.general_child.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.PrefUtils;

/**
 * Shows a guide layout once over the whole page; a tap on it takes it away. The flag marks the
 * guide as seen, so it never shows again.
 */
public class GuideTipHelper {

	public static void tip(Context context, int layoutId, String flag) {
		if (!(context instanceof Activity) || PrefUtils.getBooleanPrefs(flag, false)) {
			return;
		}
		final ViewGroup root = (ViewGroup) ((Activity) context).getWindow().findViewById(android.R.id.content);
		if (root == null) {
			return;
		}
		final View tipView = LayoutInflater.from(context).inflate(layoutId, root, false);
		tipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				root.removeView(tipView);
			}
		});
		root.addView(tipView);
		PrefUtils.saveBooleanPrefs(flag, true);
	}
}
