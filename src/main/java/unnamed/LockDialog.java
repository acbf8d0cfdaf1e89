/*
 * Full-width dialog that hosts a SwitchLockView password check. A tap on the root view, or outside
 * the lock view, closes it. When the lock view reports a correct password, the dialog closes and
 * ManageActivity is launched with the same pageSource, unless the activity is finishing. A wrong
 * password changes nothing here.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.ui.ManageActivity;
import com.belvilor.android.general_child.ui.extendviews.SwitchLockView;

public class LockDialog extends Dialog implements SwitchLockView.CheckPwdListener {

    private RelativeLayout rootView;
    private SwitchLockView lockView;
    private Activity activity;
    /**
     * Given both to the lock view and to ManageActivity.launch.
     */
    private String pageSource;

    public LockDialog(@NonNull Activity activity, String pageSource) {
        super(activity, R.style.screen_dialog_style);
        this.activity = activity;
        this.pageSource = pageSource;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_container_view);
        setupWindow();
        rootView = (RelativeLayout) findViewById(R.id.root_view);
        lockView = new SwitchLockView(activity, pageSource);
        lockView.setOnClickOnTouchOutside(view -> dismissDialog());
        rootView.addView(lockView);
        lockView.setOnCheckPwdListener(this);
        rootView.setOnClickListener(view -> dismissDialog());
    }

    public void showDialog() {
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void resetLockTip(){
        if(lockView != null){
            lockView.setLockTip();
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // Unlike AdDialog, this dialog is also cancelled by touches outside its window.
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onCorrect() {
        // Skipped while the activity is finishing, which leaves the dialog open and launches
        // nothing.
        if(!activity.isFinishing()){
            dismissDialog();
            ManageActivity.launch(activity,pageSource);
        }
    }

    @Override
    public void onWrong() {

    }
}
