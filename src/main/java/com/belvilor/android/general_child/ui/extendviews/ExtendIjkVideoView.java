/*
 * IjkVideoView that swallows touches while the play screen's controller has gestures disabled.
 * onTouchEvent follows PlayActivity, then its playerHelper, then the controller. When all of them
 * exist and gesturesDisabled is set, it handles the event itself. In any other context, or when
 * one of those objects is missing, touches go to the base view as usual.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvilor.android.general_child.ui.PlayActivity;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ExtendIjkVideoView extends IjkVideoView {

    public ExtendIjkVideoView(Context context) {
        super(context);
    }

    public ExtendIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public ExtendIjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getContext() instanceof PlayActivity && ((PlayActivity)getContext()).playerHelper != null
                && ((PlayActivity)getContext()).playerHelper.getController() != null) {
            // Returning true marks the event as handled, so the base video view's own touch
            // handling never sees it.
            if (((PlayActivity) getContext()).playerHelper.getController().gesturesDisabled) {
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }
}
