/*
 * Full-width dialog that plays the frame animation held by the iv_record image of dialog_record.
 * The animation starts in show and stops in dismiss. show does nothing once the host activity is
 * finishing, and a tap on the root view or outside the dialog closes it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvilor.android.general_child.R;

/**
 * 封装Loading动画弹窗
 */
public class RecordLoadingDialog extends Dialog {
    private Activity activity;
    private ImageView recordImage;
    private AnimationDrawable recordAnimation;
    private String source;


    public RecordLoadingDialog(@NonNull Activity activity, String source) {
        super(activity, R.style.screen_dialog_style);
        this.source = source;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_record);

        configureWindow();
        recordImage = (ImageView) findViewById(R.id.iv_record);
        // The image's drawable in the layout must be an AnimationDrawable, or this cast throws
        // during construction.
        recordAnimation = (AnimationDrawable) recordImage.getDrawable();
        View rootView = findViewById(R.id.root_view);
        // Dismissal goes through the overridden dismiss, so the animation is stopped as well.
        rootView.setOnClickListener(view -> {
            dismiss();
        });

    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding plus MATCH_PARENT width let the layout span the full screen
            // width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        if (activity != null && !activity.isFinishing()) {
            recordAnimation.start();
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Runs even while finishing, so the animation is stopped and the dialog window is
        // removed before the activity goes away.
        if (activity != null) {
            recordAnimation.stop();
            super.dismiss();
        }
    }
}
