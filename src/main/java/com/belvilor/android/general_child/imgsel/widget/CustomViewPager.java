package com.belvilor.android.general_child.imgsel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. While locked, touches are neither intercepted nor
 * handled here, so they go on to the page's children.
 */
public class CustomViewPager extends ViewPager{
	
    private boolean locked = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */
    	if (!locked) {
            // An IllegalArgumentException from the base class is logged and treated as "don't
            // intercept", so the gesture is left to the child.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            
        }
        return false;
    }
    
    /**
     * Disables swiping the pager when locked
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (!locked) {
            return super.onTouchEvent(event);
        }

        
        return false;
    }
    public void toggleLocked() {
    	locked = !locked;
    }
    
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    
    public boolean isLocked() {
        return locked;
    }

}
