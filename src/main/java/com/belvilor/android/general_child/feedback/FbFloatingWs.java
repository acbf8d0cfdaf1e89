/*
 * Floating overlay added to an activity's window, holding a count badge, a mute icon and a bubble
 * icon. The constructor inflates the layout and attaches it at once, with every child hidden.
 * Callers then reveal parts through setCount, showMuteIv and showBubbleTv, and take the view off
 * with remove. The mute icon mirrors the preference flag_pre_view_mute, which is read again on
 * each refreshMuteIv call.
 */
package com.belvilor.android.general_child.feedback;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.AppBootstrap;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.ManageActivity;

public class FbFloatingWs {

    private Activity mActivity;
    private RelativeLayout mFloatLayout;
    private TextView mTipSizeTv;
    private ImageView mMuteIv,  mBubbleIv;
    private WindowManager mWindowManager;

    public FbFloatingWs(Activity activity) {
    	mActivity = activity;
        createView();
    }

    private void createView() {
        mWindowManager = mActivity.getWindowManager();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = 1;
        // Because the overlay is not focusable, key input keeps going to the activity's own
        // window.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With right-bottom gravity, x and y are offsets from the right and bottom edges: 10dp and
        // 80dp, converted to pixels.
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = AppBootstrap.dip2px(mActivity, 10);
        lp.y = AppBootstrap.dip2px(mActivity, 80);
        
        mFloatLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.include_fb_floating_ws, null);
        mTipSizeTv = (TextView) mFloatLayout
                .findViewById(R.id.tv_tip_size);
        mMuteIv = (ImageView) mFloatLayout.findViewById(R.id.iv_mute);
        mBubbleIv = (ImageView) mFloatLayout.findViewById(R.id.iv_bubble);
        
        // The mute image is set before the icon is hidden, so it is already correct when
        // showMuteIv reveals it.
        refreshMuteIv();
        mMuteIv.setVisibility(View.GONE);
        mTipSizeTv.setVisibility(View.GONE);
        mBubbleIv.setVisibility(View.GONE);
        mWindowManager.addView(mFloatLayout, lp);
    }
    
    public void refreshMuteIv() {
    	// The preference defaults to true, which selects ic_unmute; false selects ic_mute.
    	mMuteIv.setImageResource(PrefUtils.getBooleanPrefs("flag_pre_view_mute", true) ? 
    			R.drawable.ic_unmute : R.drawable.ic_mute);
    }
    
    public ImageView getMuteIv() {
    	return mMuteIv;
    }
    
    public ImageView getBubbleTv() {
    	return mBubbleIv;
    }
    
    public void setCount(int count) {
        // Zero hides the badge; any other value, for example 3, shows its text "3".
        if (count == 0) {
            mTipSizeTv.setVisibility(View.GONE);
        } else {
        	mTipSizeTv.setVisibility(View.VISIBLE);
        	mTipSizeTv.setText(String.valueOf(count));
        }
    }
    
    public void setVisibility(int visibility) {
    	mFloatLayout.setVisibility(visibility);
    }
    
    public void showMuteIv() {
    	// The icon is visible only if ManageActivity.previewable() returns true at the moment of
    	// the call.
    	mMuteIv.setVisibility(ManageActivity.previewable() ? View.VISIBLE : View.GONE);
    }
    
    public void showBubbleTv() {
    	mBubbleIv.setVisibility(View.VISIBLE);
    }
    
    /**
     * A failure from removeView, such as on a repeated call, is logged rather than thrown;
     * mFloatLayout is not cleared after removal.
     */
    public void remove() {
    	if (mFloatLayout != null) {
    		try {
    			mWindowManager.removeView(mFloatLayout);
    		} catch (Exception e) {
    			LogUtils.e(e);
    		}
    	}
    }
}
