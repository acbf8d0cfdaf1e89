/*
 * Hosts a login dialog that other screens open for a result. Callers use start or startWithLive,
 * which pack the display type, refer, spos, tip text and optionally a Live into the intent.
 * onCreate reads these extras back, then uses showType to decide whether the dialog view is shown.
 * Results from third-party sign-in screens are forwarded to TencentAuth or SinaAuth, depending on
 * the login type the dialog reports. finish returns RESULT_OK only when the session ends up logged
 * in.
 */
package com.belvilor.android.general_child.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.general_child.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.general_child.ui.logincontrollerview.LoginDialogView;

import unnamed.Analytics;

public class LoginControllerActivity extends BaseActivity implements View.OnClickListener{

    //默认方式展示
    public static final int SHOW_TYPE_DEFAULT = 0x0;

    //Panel 方式展示
    public static final int SHOW_TYPE_PANEL = 0x1;

    //全屏方式展示，从右侧滑入
    public static final int SHOW_TYPE_FULL = 0x2;

    //Slide 方式展示，从右侧滑入
    public static final int SHOW_TYPE_SLIDE = 0x3;

    /**
     * Only SHOW_TYPE_DEFAULT and SHOW_TYPE_PANEL make the dialog view visible; FULL and SLIDE only
     * change the enter animation.
     */
    private int showType;
    private LoginDialogView loginDialogView;
    /**
     * These "" defaults are overwritten in readIntentExtras, and getStringExtra returns null for a
     * missing extra, so these fields can hold null.
     */
    public String refer = "";
    public String spos = "";
    public String loginTip = "";
    public Live live;

    /**
     * Request code 119 is how the caller matches this screen's result in its own onActivityResult.
     * overridePendingTransition must come right after the start call to affect this transition:
     * FULL and SLIDE slide in from the right, all other types appear with no animation.
     */
    public static void start(Activity activity, int showType, String refer, String loginTip, String spos){
        Intent intent = new Intent(activity, LoginControllerActivity.class);
        intent.putExtra("show_type", showType);
        intent.putExtra("refer", refer);
        intent.putExtra("spos", spos);
        intent.putExtra("login_tip", loginTip);
        activity.startActivityForResult(intent, 119);
        if(showType == LoginControllerActivity.SHOW_TYPE_FULL
                || showType == LoginControllerActivity.SHOW_TYPE_SLIDE){
            activity.overridePendingTransition(R.anim.slide_from_right, 0);
        }else{
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Same as start, but also carries a Live. It must be Serializable, because readIntentExtras
     * reads it back with getSerializableExtra.
     */
    public static void startWithLive(Activity activity, int showType, String refer, Live live, String loginTip, String spos){
        Intent intent = new Intent(activity, LoginControllerActivity.class);
        intent.putExtra("show_type", showType);
        intent.putExtra("refer", refer);
        intent.putExtra("spos", spos);
        intent.putExtra("login_tip", loginTip);
        intent.putExtra("live", live);
        activity.startActivityForResult(intent, 119);
        if(showType == LoginControllerActivity.SHOW_TYPE_FULL
                || showType == LoginControllerActivity.SHOW_TYPE_SLIDE){
            activity.overridePendingTransition(R.anim.slide_from_right, 0);
        }else{
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);
        setContentView(R.layout.layer_login_controller);
        // Extras must be read before initViews, because dispatchShowType reads showType.
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            showType = intent.getIntExtra("show_type", SHOW_TYPE_DEFAULT);
            refer = intent.getStringExtra("refer");
            spos = intent.getStringExtra("spos");
            loginTip = intent.getStringExtra("login_tip");
            live = (Live) intent.getSerializableExtra("live");
        }
    }

    public String getSpos(){
        return spos;
    }

    /**
     * super is not called, so no view or fragment state is saved; a recreated instance rebuilds
     * everything from its intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    private void initViews(){
        loginDialogView = (LoginDialogView) findViewById(R.id.view_login_dialog);
        dispatchShowType();
    }

    /**
     * 根据 showType 进行不同的展示页面
     */
    private void dispatchShowType(){
        // FULL, SLIDE and unknown values leave the dialog view as the layout declares it.
        switch (showType){
            case SHOW_TYPE_DEFAULT:
            case SHOW_TYPE_PANEL:
                showLoginView();
                break;
            case SHOW_TYPE_FULL:
                break;
            case SHOW_TYPE_SLIDE:
                break;
            default:
                break;
        }
    }

    public void hideLoginView(){
        loginDialogView.setVisibility(View.GONE);
    }

    public void showLoginView(){
        hideLoginView();
        loginDialogView.setVisibility(View.VISIBLE);
        loginDialogView.init();
        // Each call, including a repeated show, reports a page-show event with the refer source,
        // the refer sequence and spos.
        Analytics.getInstance().report("ps", new String[] { "refer:lgtip", "source:" + refer, "rseq:" + this.getReferSeq(), "spos:" + spos });
    }

    public int getShowType() {
        return showType;
    }

    public boolean isFullShowType(){
        return showType == SHOW_TYPE_FULL;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while finishing are ignored, including the super call.
        if(!isFinishing()){
            // A RESULT_OK for request 143 makes the dialog retry login with the saved Tencent
            // data. Any other request is routed by the dialog's current login type: 2 goes to
            // TencentAuth, 3 to SinaAuth.
            if (requestCode == 143) {
                if(resultCode == RESULT_OK && loginDialogView != null){
                    loginDialogView.loginWithSavedTencent();
                }
            }else{
                if(loginDialogView != null){
                    if(loginDialogView.getLoginType() == 2){
                        TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
                    }else if(loginDialogView.getLoginType() == 3){
                    	SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onBackPressed() {	
    	// Back skips the default handling and calls finish, so the logged-in check in finish still
    	// runs.
    	finish();
    }

    @Override
    public void finish() {
        // When not logged in, no result is set, so the caller gets the platform default
        // (RESULT_CANCELED).
        if(Session.getInstance().isLogined()){
            setResult(RESULT_OK);
        }
        super.finish();
        // Called after super.finish so that the exit animation is suppressed.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getPageRefer() {
        return "lgtip";
    }
}
