/*
 * A LinearLayout base that keeps the hosting BaseActivity and a title for subclasses. Only the
 * (Context, String) constructor fills them; the XML constructor leaves both null.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvilor.android.general_child.ui.BaseActivity;

public class BaseLayout extends LinearLayout{
	public BaseActivity activity;
	public String title;

	public BaseLayout(Context context, String title) {
		super(context);
		this.activity = (BaseActivity) context;
		this.title = title;
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
