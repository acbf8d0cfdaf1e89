/*
 * A title bar with back and lock buttons whose lock state decides whether the screen may be left.
 * While unlocked, back finishes the hosting activity. Once the lock button sets locked, both back
 * and the lock button instead bring up a password view, which is created on first need and added
 * over the activity's content area. Only a correct password from that view clears the lock and
 * switches the icon back. The context must be a BaseKeptActivity, since both constructors cast it
 * and the password view is built from its getPageRefer value.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.BaseKeptActivity;

public class BaseKeptTitleBar extends LinearLayout implements View.OnClickListener {
    public ImageView backButton;
    public View titleBarView;
    public ImageView lockButton;
    public TextView titleText;
    public TextView action1Text;
    public TextView action2Text;
    public TextView action3Text;

    /**
     * Starts false, so the bar begins unlocked. After any change, updateLockIcon must be called
     * for the icon to match.
     */
    public boolean locked = false;
    private SwitchLockView switchLockView;
    private BaseKeptActivity activity;

    public BaseKeptTitleBar(Context context) {
        super(context);
        activity = (BaseKeptActivity)context;
        initViews();
    }

    public BaseKeptTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (BaseKeptActivity)context;
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.include_kept_title, this);
        titleBarView = findViewById(R.id.rl_title_bar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        lockButton = (ImageView) findViewById(R.id.iv_manage_lock);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        action1Text = (TextView) findViewById(R.id.tv_action_1);
        action2Text = (TextView) findViewById(R.id.tv_action_2);
        action3Text = (TextView) findViewById(R.id.tv_action_3);
        // The icon is set from the current state before the button is hidden. The lock feature is
        // reachable only after a caller makes lockButton visible again.
        updateLockIcon();
        lockButton.setVisibility(View.GONE);

        backButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
    }

    private void updateLockIcon(){
        if(lockButton != null){
            if(locked){
                lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_lock));
            }else{
                lockButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_unlock));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backButton){
            handleBack();
        }else if(v == lockButton){
            toggleLock();
        }
    }

    public void setTitleText(String title){
        titleText.setText(title);
    }

    public void handleBack(){
        // A disabled back button turns back requests into no-ops, including calls that reach
        // handleBack directly rather than through a click.
        if(backButton.isEnabled()){
            if(locked){
                showLockTip();
            }else{
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }
            }
        }
    }

    private void toggleLock(){
        // Locking needs no password, but unlocking always goes through the password view.
        if(locked){
            showLockTip();
        }else{
            locked = true;
            updateLockIcon();
        }
    }

    private void createSwitchLockView(){
        // The first lock tip only creates and attaches the view. setLockTip and setVisibility are
        // applied only on later calls, when the view already exists.
        switchLockView = new SwitchLockView(activity, activity.getPageRefer());
        ((ViewGroup)activity.getWindow().findViewById(android.R.id.content)).addView(switchLockView);
        switchLockView.setOnCheckPwdListener(new SwitchLockView.CheckPwdListener() {
            @Override
            public void onWrong() {

            }

            @Override
            public void onCorrect() {
                hideSwitchLock();
                locked = false;
                updateLockIcon();
            }
        });
    }

    private void showLockTip(){
        if(switchLockView != null){
            switchLockView.setLockTip();
            switchLockView.setVisibility(View.VISIBLE);
        }else{
            createSwitchLockView();
        }
    }

    /**
     * The view is only hidden, not removed, so it stays attached to the content area and the next
     * showLockTip reuses it.
     */
    private void hideSwitchLock(){
        if(switchLockView != null){
            switchLockView.hide();
        }
    }
}
