/*
 * Plays a one-shot GIF and a spoken clip when a travel photo card is obtained; tapping the content
 * hands the same photo to a new TravelPhotoDialog. showPhoto stores the photo, starts the
 * animation and the sound, shows the dialog and logs a "card_get" event. The GifDrawable and
 * TtsSpeecher are created on first use and kept, and dismiss stops both. The chain can continue
 * from there, since TravelPhotoDialog may open TravelGuideDialog when it closes.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class XiaowaBackDialog extends Dialog implements View.OnClickListener {

    private GifImageView gifImage;
    private Activity activity;
    private String referrer;
    /**
     * Decoded once and reused. The listener added at creation stops it at the end of a loop, so
     * each play shows the GIF once.
     */
    private GifDrawable backAnimation;
    private TtsSpeecher ttsSpeecher;
    private TravelPhoto photo;

    public XiaowaBackDialog(@NonNull Activity activity, String referrer) {
        super(activity, R.style.all_screen_dialog_style);
        this.referrer = referrer;
        this.activity = activity;
        initViews();
    }

    private void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // An outside tap cancels, which only dismisses; just the content tap opens the photo
        // dialog.
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        setContentView(R.layout.layer_xiaowa_back_dialog);
        applyWindowLayout();

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentLayout.setOnClickListener(this);

        gifImage = (GifImageView) findViewById(R.id.giv_back);
    }

    public void showPhoto(TravelPhoto photo) {
        // The photo must be non-null, since picId is read below, and it is kept for the later tap.
        this.photo = photo;
        playBackAnimation();
        show();
        Analytics.getInstance().trackEvent("card_get", new String[]{
                "pic:" + photo.picId,
                "audio:" + photo.audioId});
    }

    private void playBackAnimation() {
        try {
            if (backAnimation == null) {
                backAnimation = new GifDrawable(activity.getResources(), R.drawable.ic_xiaowa_back);
                backAnimation.addAnimationListener(loopNumber -> {
                    if (backAnimation != null) {
                        backAnimation.stop();
                    }
                });
            }
            // A run still in progress is stopped before the drawable is set and started again.
            backAnimation.stop();
            gifImage.setImageDrawable(backAnimation);
            backAnimation.start();
        } catch (IOException | LinkageError e) {
            // A decoding failure, or a device without the GIF decoder's native library, is only
            // logged. The sound below still plays without the animation.
            LogUtils.e(e);
        }
        // The sound is set up whether or not the GIF was decoded.
        if (ttsSpeecher == null) {
            ttsSpeecher = new TtsSpeecher(activity);
        }
        ttsSpeecher.stop();
        ttsSpeecher.play(0,
                "tts_xiaowa_comeback.mp3");
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (ttsSpeecher != null) {
            ttsSpeecher.stop();
        }
        if (backAnimation != null) {
            backAnimation.stop();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The content tap closes this dialog first and then opens the photo dialog with the
            // stored photo.
            case R.id.ll_content:
                dismiss();
                new TravelPhotoDialog(activity, referrer).showPhoto(photo);
                break;
        }
    }
}
