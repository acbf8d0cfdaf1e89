/*
 * Full-width reminder dialog built from dialog_study_remind, with an optional photo, a content
 * text, an optional action button and a close icon. Callers fill it through the setters after
 * construction, once initView has bound the views. Every click goes through onClick. Taps on the
 * content card or photo are swallowed, and the action tap runs the caller's listener, then closes
 * unless auto-dismiss is off. The close icon, the root backdrop or an outside touch close the
 * dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;

import com.belvilor.android.general_child.R;

/**
 * 封装学习提醒Dialog
 */
public class StudyRemindDialog extends Dialog implements View.OnClickListener{
    /**
     * Kept for resolving string resources in the Res setters.
     */
    private Context context;
    private RelativeLayout contentLayout;
    private ImageView photoView;
    private TextView contentText;
    private TextView actionText;
    private ImageView closeView;
    private String source;
    private View.OnClickListener actionListener;
    /**
     * Defaults to true, so an action tap closes the dialog unless setAutoDismiss(false) is called.
     */
    private boolean autoDismiss = true;

    public StudyRemindDialog(@NonNull Context context) {
        super(context, R.style.screen_dialog_style);
        initView(context);
    }

    public StudyRemindDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.screen_dialog_style);
        initView(context);
    }

    public StudyRemindDialog(@NonNull Context context,String source) {
        super(context, R.style.screen_dialog_style);
        this.source = source;
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        setContentView(R.layout.dialog_study_remind);
        configureWindow();

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        photoView = (ImageView) findViewById(R.id.iv_remind_photo);
        contentText = (TextView) findViewById(R.id.tv_content);
        actionText = (TextView) findViewById(R.id.tv_action);
        closeView = (ImageView) findViewById(R.id.iv_close);
        // The content card and photo get listeners too, so their taps are consumed by onClick
        // instead of falling through to root_view, whose tap dismisses.
        contentLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        actionText.setOnClickListener(this);
        closeView.setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
    }

    private void configureWindow() {
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding with MATCH_PARENT width stretches the dialog across the screen.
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
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void setContentRes(@StringRes int resId) {
        setContent(context.getString(resId));
    }
    public void setContentTextSize(float size) {
        contentText.setTextSize(size);
    }
    public void setContentTextSizeCompat(float size) {
        contentText.setTextSize(size);
    }

    /**
     * An empty URL hides the photo rather than leaving an empty frame.
     */
    public void setPhotoUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            photoView.setVisibility(View.VISIBLE);
            AvatarLoader.load(url, photoView);
        } else {
            photoView.setVisibility(View.GONE);
        }
    }

    public void setPhotoResource(@DrawableRes int resourceId) {
        // A resource id of 0 never names a real resource in Android, so it serves as the signal to
        // hide the photo.
        if (resourceId != 0) {
            photoView.setVisibility(View.VISIBLE);
            photoView.setImageResource(resourceId);
        } else {
            photoView.setVisibility(View.GONE);
        }
    }

    /**
     * The text is set before the visibility check, so an empty value both clears the button and
     * hides it.
     */
    public void setActionText(String actionText) {
        this.actionText.setText(actionText);
        if (StringUtils.isNotEmpty(actionText)) {
            this.actionText.setVisibility(View.VISIBLE);
        } else {
            this.actionText.setVisibility(View.GONE);
        }
    }

    public void setActionTextRes(@StringRes int resId) {
        setActionText(context.getString(resId));
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        // 点击内容区域和图片不关闭
        if (v == contentLayout) {
        } else if (v == photoView) {
        }  else if (v == actionText) {
            // The listener receives the action TextView and runs before any dismissal.
            if (actionListener != null) {
                actionListener.onClick(actionText);
            }
            if (autoDismiss) {
                dismiss();
            }
        }else if (v == closeView) {
            dismiss();
        }else {
            dismiss();
        }
    }
}
