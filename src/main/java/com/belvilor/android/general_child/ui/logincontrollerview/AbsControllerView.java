/*
 * Base class for views hosted by LoginControllerActivity. Both constructors store the host
 * activity and then call the subclass's initView. canDismiss lets each subclass report whether it
 * may be dismissed.
 */
package com.belvilor.android.general_child.ui.logincontrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.ui.LoginControllerActivity;

public abstract class AbsControllerView extends RelativeLayout {
    public LoginControllerActivity activity;

    public AbsControllerView(Context context) {
        super(context);
        init();
    }

    public AbsControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The context must be a LoginControllerActivity or this cast throws. initView then runs
        // inside the superclass constructor, before any subclass field initializers.
        activity = (LoginControllerActivity) getContext();
        initView();
    }

    public abstract boolean canDismiss();

    public abstract void initView();
}
