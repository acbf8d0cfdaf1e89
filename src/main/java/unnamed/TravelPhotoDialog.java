/*
 * Shows one travel photo card at a size taken from the screen, plays its audio, and offers close,
 * replay and, only when the referrer is "chapter", delete. showPhoto is the entry point: it stores
 * the photo, starts the image load and the audio, then shows the dialog. Tapping anywhere else
 * runs a close animation before dismissing. Deletion goes through a confirm dialog and
 * PhotoActionHelper, whose onDone closes this dialog. On dismiss with any other referrer, a
 * TravelGuideDialog opens while the "sp_xw_travel_photo_guide" preference is still true (its
 * default); that dialog writes false when it closes.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.semantic.TtsSpeecher;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

public class TravelPhotoDialog extends Dialog implements View.OnClickListener, PhotoActionHelper.ActionCallback {

    private ImageView closeButton;
    private ImageView deleteButton;
    private ImageView voiceButton;
    private Activity activity;
    private String referrer;
    /**
     * Set by showPhoto. playAudio, the delete action and the analytics all read it, so showPhoto
     * must have run with a non-null photo.
     */
    private TravelPhoto photo;
    private ImageView photoImage;
    private TtsSpeecher ttsSpeecher;
    private LinearLayout contentLayout;

    public TravelPhotoDialog(@NonNull Activity activity, String referrer) {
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
        // An outside tap cancels the dialog, and a cancel still goes through dismiss(), so the
        // audio stop and the guide check still run.
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        setContentView(R.layout.layer_photo_detail_diaolog);
        applyWindowLayout();

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        photoImage = (ImageView) findViewById(R.id.iv_card_photo);
        closeButton = (ImageView) findViewById(R.id.iv_photo_close);
        voiceButton = (ImageView) findViewById(R.id.iv_photo_voice);
        deleteButton = (ImageView) findViewById(R.id.iv_photo_del);

        adjustSizes();

        closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        findViewById(R.id.rl_content).setOnClickListener(this);

        // Delete is offered only for the "chapter" referrer, the same value that keeps the guide
        // dialog from opening on dismiss.
        if ("chapter".equals(referrer)) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void adjustSizes() {
        // The card is three fifths the length of the longer screen side and keeps a 920:620 shape;
        // a 1920 side gives 1152 by 776. The casts require ll_content to sit in a RelativeLayout
        // and the photo in a LinearLayout.
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        int pmax = ScreenUtils.getMaxSide(activity);
        int wid = pmax * 3 / 5;
        int hig = wid * 620 / 920;
        parentParams.width = wid;
        parentParams.height = hig;

        LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) photoImage.getLayoutParams();
        // The photo is 40 dp shorter than the card and 4:3 wide. If 40 dp is 120 px, its height is
        // 776 - 120 = 656 and its width 656 * 4 / 3 = 874.
        int padding = ScreenUtils.dipToPx(activity, 40.0F);
        int ph = hig - padding;
        int pw = ph * 4 / 3;
        photoParams.height = ph;
        photoParams.width = pw;
    }

    public void showPhoto(TravelPhoto photo) {
        this.photo = photo;
        AvatarLoader.loadImage(photo.bigPicAddress, photoImage, R.drawable.bg_default_photo);
        playAudio();
        // show() is skipped over a finishing activity, but the analytics event below is sent
        // either way.
        show();
        Analytics.getInstance().trackEvent("card_dis", new String[]{
                "refer:" + referrer,
                "pic:" + photo.picId,
                "audio:" + photo.audioId});
    }

    private void playAudio() {
        // On a cache miss this call only asks for a download and shows a toast; nothing plays
        // until playAudio runs again and finds the file.
        String audioPath = AudioFileCache.getInstance().getAudioPath(photo.audioUrl);
        if (StringUtils.isEmpty(audioPath)) {
            AudioFileCache.getInstance().downloadAudio(photo.audioUrl);
            ToastUtils.show("正在获取语音...");
        } else {
            if (ttsSpeecher == null) {
                ttsSpeecher = new TtsSpeecher(activity);
            }
            ttsSpeecher.stop();
            ttsSpeecher.play(0, audioPath);
        }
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
        // Each dismiss with a referrer other than "chapter" opens a new guide, until the guide
        // itself writes the flag false.
        if (!"chapter".equals(referrer) && PrefUtils.getBoolean("sp_xw_travel_photo_guide", true)) {
            new TravelGuideDialog(activity, referrer).show();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The voice and delete buttons return early. The close button and rl_content fall through
        // to the close animation.
        if (voiceButton == v) {
            playAudio();
            Analytics.getInstance().trackEvent("btncli", new String[]{
                    "refer:" + referrer,
                    "type:photo_play"});
            return;
        }
        if (deleteButton == v) {
            confirmDelete();
            return;
        }

        // The content is hidden and the dialog dismissed only when the animation ends, so the
        // close waits for it to finish.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.scale_to_close);
        contentLayout.clearAnimation();
        contentLayout.startAnimation(animation);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(View.GONE);
                TravelPhotoDialog.this.dismiss();
            }
        });
    }

    private void confirmDelete() {
        CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(activity);
        builder.setTitleRes(R.string.delete_photo);
        // The right button cancels and does nothing more; the left button deletes.
        builder.setRightButton(activity.getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setLeftButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The outcome comes back through onDone or onFail on this dialog.
                new PhotoActionHelper().deletePhoto(activity, photo, TravelPhotoDialog.this);
                Analytics.getInstance().trackEvent("btncli", new String[]{
                        "refer:" + referrer,
                        "type:photo_delete"});
            }
        });
        if (!activity.isFinishing()) {
            builder.create().show();
        }
    }

    @Override
    public void onDone() {
        // A successful delete closes the dialog. Delete is only offered for "chapter", so this
        // close never opens the guide.
        dismiss();
    }

    @Override
    public void onFail() {
    }
}
