/*
 * A full-screen, non-cancelable hint dialog that sizes its content to the screen, pulses a rotated
 * guide image and plays a spoken prompt. Tapping the content opens KnowledgeAtlasActivity and
 * closes the dialog. Sizing happens in two steps: the square content is sized at construction, and
 * 20 ms later the iv_xiaowa image is sized from the measured width of action_view. Each dismiss
 * stops the audio and the animators and writes false to "sp_xw_travel_photo_guide", the flag
 * TravelPhotoDialog checks before creating this dialog.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.semantic.TtsSpeecher;

public class TravelGuideDialog extends Dialog {

    private Activity activity;
    private ImageView travelGuideImage;
    /**
     * Created on the first show and reused after that.
     */
    private TtsSpeecher ttsSpeecher;
    private String referrer;
    /**
     * Kept so that a later start and dismiss can cancel both animators.
     */
    private ObjectAnimator bounceAnimX;
    private ObjectAnimator bounceAnimY;

    public TravelGuideDialog(@NonNull Activity activity, String referrer) {
        super(activity, R.style.all_screen_dialog_style);
        this.referrer = referrer;
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_travel_guide);
        applyWindowLayout();

        final View contentView = findViewById(R.id.content_view);
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // The content is a square four fifths the size of the shorter screen side; a 1080-pixel
        // side gives 864.
        int min = ScreenUtils.getMinSide(activity) * 4 / 5;
        params.width = min;
        params.height = min;

        // Delayed so that action_view has had a chance to lay out. Before that its measured width
        // is zero, and the fallback below covers that case.
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //去实测宝宝和小蛙宽度
                ViewGroup.LayoutParams xwParams = findViewById(R.id.iv_xiaowa).getLayoutParams();
                // The image is three fifths the width of action_view.
                int xwLen = findViewById(R.id.action_view).getMeasuredWidth() * 3 / 5;
                if (xwLen <= 0) {
                    // With an 864 square the fallback is 864 / 3 = 288.
                    xwLen = min / 3;
                }
                xwParams.width = xwLen;
                // The height keeps a 300:398 width-to-height ratio; 288 wide gives 288 * 398 / 300
                // = 382 after integer division.
                xwParams.height = xwLen * 398 / 300;
                findViewById(R.id.iv_xiaowa).setLayoutParams(xwParams);
            }
        }, 20);

        travelGuideImage = (ImageView) findViewById(R.id.iv_travel_guide);
        // The guide image is drawn rotated by 220 degrees.
        ViewHelper.setRotation(travelGuideImage, 220);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转知识图谱页面
                KnowledgeAtlasActivity.start(activity, referrer);
                dismiss();
            }
        });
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
        setCancelable(false);
    }

    private void startBounceAnimation(View view) {
        // Any view animation and any earlier animator pair are stopped first, so repeated show()
        // calls do not stack animators on the same view.
        view.clearAnimation();
        cancelBounceAnimation();
        // Each 500 ms cycle holds at 0.8, grows to 1.2 and shrinks back to 0.8 in three equal
        // steps of about 167 ms, then restarts until it is cancelled.
        ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.8F, 0.8f, 1.2f, 0.8f});
        ObjectAnimator animY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.8F, 0.8f, 1.2f, 0.8f});
        animX.setDuration(500);
        animY.setDuration(500);
        animX.setRepeatCount(ValueAnimator.INFINITE);
        animY.setRepeatCount(ValueAnimator.INFINITE);
        animX.setRepeatMode(ValueAnimator.RESTART);
        animY.setRepeatMode(ValueAnimator.RESTART);
        animX.start();
        animY.start();
        bounceAnimX = animX;
        bounceAnimY = animY;
    }

    private void cancelBounceAnimation() {
        if (bounceAnimX != null) {
            bounceAnimX.cancel();
        }
        if (bounceAnimY != null) {
            bounceAnimY.cancel();
        }
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        startBounceAnimation(travelGuideImage);
        if (ttsSpeecher == null) {
            ttsSpeecher = new TtsSpeecher(activity);
        }
        // Whatever is still speaking is stopped before the prompt starts.
        ttsSpeecher.stop();
        ttsSpeecher.play(0,
                "tts_travel_photo_guide.mp3");
        super.show();
    }

    @Override
    public void dismiss() {
        if (ttsSpeecher != null) {
            ttsSpeecher.stop();
        }
        cancelBounceAnimation();
        // Written before the finishing check, so the flag is cleared even while the activity is
        // closing.
        PrefUtils.putBoolean("sp_xw_travel_photo_guide", false);
        if (activity == null || activity.isFinishing()) {
            super.dismiss();
            return;
        }
        // This also cancels a view Animation on the image; the bounce itself uses animators, which
        // were cancelled above.
        Animation animation = travelGuideImage.getAnimation();
        if (animation != null && animation.hasStarted()) {
            animation.cancel();
        }
        super.dismiss();
    }
}
