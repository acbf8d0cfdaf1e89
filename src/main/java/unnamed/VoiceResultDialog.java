/*
 * A full-width dialog that reports whether a voice message was sent, showing matching images and
 * text and playing a matching audio clip through TtsSpeecher. The views are built in the
 * constructor but filled and voiced only when show() opens the dialog. The dialog closes itself
 * when playback ends or fails, and also on taps outside the content box.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.TtsSpeecher;

/**
 * 发送语音留言成功、失败的结果提示
 */
public class VoiceResultDialog extends ActivityDialog implements TtsSpeecher.ItsSpeechCallback {
    private Activity activity;
    private String referFrom;
    private boolean success;
    private TtsSpeecher speecher;
    private ImageView topImage;
    private ImageView bottomImage;
    private TextView resultText;

    public VoiceResultDialog(Activity activity, String refer, boolean success) {
        super(activity, R.style.all_screen_dialog_style);
        this.referFrom = refer;
        this.activity = activity;
        this.success = success;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.include_send_voice_result_diaolog);
        setupWindow();
        View contentView = findViewById(R.id.content_view);
        // The content box is 7/10 of the screen's longer side wide, e.g. 1920 px → 1344 px.
        contentView.getLayoutParams().width= ScreenUtils.getMaxSide(activity) * 7 / 10;

        topImage = (ImageView) findViewById(R.id.iv_status_top);
        bottomImage = (ImageView) findViewById(R.id.iv_status_bottom);
        resultText = (TextView) findViewById(R.id.tv_result);

        contentView.setOnClickListener((view) -> {
            //点击消除屏幕外点击效果
        });
        // Taps anywhere outside the content box reach this root listener and dismiss the dialog.
        findViewById(R.id.root_view).setOnClickListener((view) -> {
            dismiss();
        });
    }

    private void showResult() {

        if (success) {
            topImage.setImageResource(R.drawable.bg_send_voice_success);
            bottomImage.setImageResource(R.drawable.ic_send_voice_success);
            resultText.setText(R.string.send_success);
        } else {
            topImage.setImageResource(R.drawable.bg_send_voice_error);
            bottomImage.setImageResource(R.drawable.ic_send_voice_error);
            // A failed send is explained as a network problem when no network is available at
            // display time, and as a general send error otherwise.
            if (NetworkUtils.isNetworkAvailable(activity)) {
                resultText.setText(R.string.send_error);
            } else {
                resultText.setText(R.string.no_net_error);
            }
        }
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            // Zero decor padding plus a MATCH_PARENT width let the dialog span the screen edge to
            // edge.
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);
    }

    private void playSound() {

        // One TtsSpeecher is created lazily and reused. A repeat call stops the current clip
        // before starting the next, and this dialog receives its end and error callbacks.
        if (speecher == null) {
            speecher = new TtsSpeecher(activity);
            speecher.setTtsSpeechCallback(this);
        } else {
            speecher.stop();
        }

        String assetPath;
        if (success) {
            assetPath = "im_send_voice_success.mp3";
        } else {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                assetPath = "im_send_voice_fail.mp3";
            } else {
                assetPath = "tts_no_net.mp3";
            }

        }
        speecher.play(0, assetPath);
    }

    @Override
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Content and sound are set up only when the dialog is not already visible, so calling
        // show() again does not replay the clip.
        if (!isShowing()) {
            showResult();
            playSound();
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (speecher != null) {
            speecher.stop();
        }
        if (activity != null) {
            super.dismiss();
        }
    }

    @Override
    public void onStart(int type) {
    }

    @Override
    public void onEnd() {
        // The end of the clip closes the dialog, so it stays open only while the sound plays
        // unless it is dismissed earlier.
        dismiss();
    }

    @Override
    public void onError() {
        dismiss();
    }
}
