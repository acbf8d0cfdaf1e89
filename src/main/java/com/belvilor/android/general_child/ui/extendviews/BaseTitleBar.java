/*
 * Generic title bar that inflates a shared layout and exposes each part as a public field: back
 * area, logo, title, navigation area, several action buttons and texts. Activities show, hide or
 * wire up these parts themselves. Only the back area gets a listener here, and it finishes the
 * hosting activity. All other controls do nothing until the caller sets their listeners and
 * visibility.
 */
package com.belvilor.android.general_child.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.general_child.R;

public class BaseTitleBar extends LinearLayout implements View.OnClickListener {
    public View backView;
    public ImageView logoImage;
    public TextView titleText;
    public View naviArea;
    public ImageButton searchButton;
    public ImageButton myVideoButton;
    public ImageButton actionButton;
    public ImageButton action2Button;
    public TextView actionText;
    public TextView action3Text;
    public TextView attentionText;
    public View titleBarView;
    public RelativeLayout centerButtonLayout;
    public BaseTitleBar(Context context) {
        super(context);
        initViews();
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.include_base_title_bar, this);
        titleBarView = findViewById(R.id.v_title_bar);
        backView = findViewById(R.id.v_back);
        logoImage = (ImageView)findViewById(R.id.img_logo);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        naviArea = findViewById(R.id.v_navi_area);
        searchButton = (ImageButton)findViewById(R.id.img_search);
        myVideoButton = (ImageButton) findViewById(R.id.img_myvideo);
        actionButton = (ImageButton) findViewById(R.id.img_action);
        action2Button = (ImageButton) findViewById(R.id.img_action2);
        actionText = (TextView) findViewById(R.id.btn_action);
        action3Text = (TextView) findViewById(R.id.btn_action3);
        attentionText = (TextView) findViewById(R.id.btn_action_attention);
        centerButtonLayout = (RelativeLayout) findViewById(R.id.rl_center_button);

        // backView is the only view registered, so onClick treats every call as a back press and
        // never checks which view was clicked.
        backView.setOnClickListener(this);
    }

    public void setTitle(String title){
        titleText.setText(title);
    }

    /**
     * The background goes on the inner bar view found by id, not on this outer layout.
     */
    public void setBgResouce(int resourceId) {
        titleBarView.setBackgroundResource(resourceId);
    }

    @Override
    public void onClick(View v) {
        // Because onClick is public and ignores its argument, the enabled check also covers direct
        // calls. When the context is not an Activity, nothing happens.
        if(backView.isEnabled()){
            if(getContext() instanceof Activity){
                ((Activity)getContext()).finish();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the navigation area also gives up its space in the layout.
     */
    public void setNaviViewHide() {
        naviArea.setVisibility(View.GONE);
    }

    /**
     * Hiding uses GONE, so the action text stops taking up room; showing it again restores its
     * space.
     */
    public void setActionVisible(boolean visible) {
        if (visible) {
            actionText.setVisibility(VISIBLE);
        } else {
            actionText.setVisibility(GONE);
        }
    }
}
