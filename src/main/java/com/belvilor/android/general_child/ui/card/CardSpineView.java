/*
 * Card with eat, wash, play and study icons, entries that open KnowledgeAtlasActivity and
 * FindFriendActivity, and a first-run voice guide that runs over them. A game icon turns gray
 * after one use, and that state lives in preferences, so refreshGameIcons, restoreGameState and
 * onClick all read and write the same flag_game_* keys. The guide is a chain. playGuideVoice asks
 * the host to play a clip, and after the clip's length onGuideVoiceFinish either starts the next
 * clip or opens voice input through showCollectDialog, whose result returns via
 * onSuccess/onFailure. The busy state is kept in guideBusy, or, when the application has a
 * handler, sent to it as message 7 when a step begins and 8 when it ends.
 */
package com.belvilor.android.general_child.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.general_child.R;
import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.im.ui.FindFriendActivity;
import com.belvilor.android.general_child.im.ui.KnowledgeAtlasActivity;
import com.belvilor.android.general_child.ui.MainActivity;

import unnamed.Analytics;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.StringUtils;
import unnamed.VoiceInputHelper;
import unnamed.ImLoginManager;
import unnamed.TlsSigFetcher;
import unnamed.ImMessageUtils;
import unnamed.BabyInfoHelper;
import unnamed.RecordLoadingDialog;
import unnamed.StudyRemindDialog;
import unnamed.ScreenUtils;

public class CardSpineView extends AbstractCard<CardContent.Card> implements View.OnClickListener, VoiceInputHelper.RecogResultListener {
    private ImageView eatView, washView, playView, studyView, photoView, imNewMsgView;
    private LinearLayout imEntranceLayout;
    private ImageView playGuideView;
    /**
     * Scale animators of the blinking play-guide icon, kept so hideView can cancel them; both are
     * always set and cleared together.
     */
    private ObjectAnimator blinkAnim1, blinkAnim2;
    /**
     * Makes onClick ignore every tap while set; it only changes when the application has no
     * handler, otherwise messages 7 and 8 are sent and this field is left untouched.
     */
    private boolean guideBusy = false;
    /**
     * Built on the first reminder and reused afterwards.
     */
    private StudyRemindDialog studyRemindDialog;

    // 语音引导部分
    private VoiceInputHelper voiceGuideHelper;
    /**
     * The voice-input helper and its recording dialog are created lazily by showCollectDialog and
     * reused for both the nickname and the age questions.
     */
    private RecordLoadingDialog iatDialog;

    public CardSpineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CardSpineView(Context context, String refer) {
        super(context, refer);
        initViews();
    }

    // 首页卡片高度宽度
    private int getCardHeight() {
        // Screen's shorter side minus 106 dp; for example, 1080 px at density 3 gives 1080 - 318 =
        // 762 px.
        return ScreenUtils.getMinSide(activity) - ScreenUtils.dpToPx(activity, 106f);
    }

    // 首页卡片高度宽度
    private int getCardWidth() {
        // Keeps a 360:450 ratio with integer division, so a height of 762 px gives 762 * 360 / 450
        // = 609 px wide.
        return getCardHeight() * 360 / 450;
    }

    private void initViews() {
        // Inflates with this view as the parent, so the layout's children are attached here and
        // the findViewById calls below can reach them.
        LayoutInflater.from(activity).inflate(R.layout.list_item_card_spine, this);

        eatView = (ImageView) findViewById(R.id.iv_eat);
        washView = (ImageView) findViewById(R.id.iv_wash);
        playView = (ImageView) findViewById(R.id.iv_play);
        studyView = (ImageView) findViewById(R.id.iv_study);
        photoView = (ImageView) findViewById(R.id.iv_photo_pkg);
        playGuideView = (ImageView) findViewById(R.id.iv_play_guide);
        imEntranceLayout = (LinearLayout) findViewById(R.id.llayout_im_entrance);
        imNewMsgView = (ImageView) findViewById(R.id.iv_im_new_msg);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the width is fixed to the derived card width; the height stays MATCH_PARENT.
        lp.width = getCardWidth();
        setLayoutParams(lp);

        // The card itself and the badge view also route into onClick, where neither matches a
        // specific branch, so both fall to the final branch that calls onXiaowaTapped.
        setOnClickListener(this);
        eatView.setOnClickListener(this);
        washView.setOnClickListener(this);
        playView.setOnClickListener(this);
        studyView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        imEntranceLayout.setOnClickListener(this);
        imNewMsgView.setOnClickListener(this);

        // The guide preferences are checked on every construction, so any step whose flag is still
        // pending starts again.
        startGuide();
    }

    @Override
    public void setCardContent(CardContent.Card card, int position) {
        // The card argument is not used; each bind only stores the position and refreshes the
        // unread badge.
        this.position = position;
        refreshImNewMsgBadge();
    }

    private void startGuide() {
        // Icons are drawn from the stored flags first, so grays saved in an earlier session show
        // at once.
        refreshGameIcons();
        // 首次进入，昵称收取引导
        if (PrefUtils.getBoolean("sp_xw_robot_collect_nickname", true)) {
            playGuideVoice("sp_xw_robot_collect_nickname");
        } else {
            startPlayGuide();
        }
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).onTabChanged();
        }
    }

    public void refreshGameIcons() {
        // Each flag defaults to true, which means usable and colored; false means the icon was
        // used and shows its gray drawable.
        if (PrefUtils.getBoolean("flag_game_eat", true)) {
            eatView.setImageResource(R.drawable.ic_eat);
        } else {
            eatView.setImageResource(R.drawable.ic_eat_gray);
        }
        if (PrefUtils.getBoolean("flag_game_wash", true)) {
            washView.setImageResource(R.drawable.ic_wash);
        } else {
            washView.setImageResource(R.drawable.ic_wash_gray);
        }
        if (PrefUtils.getBoolean("flag_game_play", true)) {
            playView.setImageResource(R.drawable.ic_play);
        } else {
            playView.setImageResource(R.drawable.ic_play_gray);
        }
    }

    public void restoreGameState() {
        // flag_game_gray records the icon last tapped while gray: 1 eat, 2 wash, 3 play, and 0
        // after a study tap. That icon is re-enabled; for 0 or any other value, the first grayed
        // icon in eat, wash, play order is re-enabled. At most one icon is restored per call.
        int gray = PrefUtils.getInt("flag_game_gray", 0);
        if (gray == 1) {
            PrefUtils.putBoolean("flag_game_eat", true);
            eatView.setImageResource(R.drawable.ic_eat);
        } else if (gray == 2) {
            PrefUtils.putBoolean("flag_game_wash", true);
            washView.setImageResource(R.drawable.ic_wash);
        } else if (gray == 3) {
            PrefUtils.putBoolean("flag_game_play", true);
            playView.setImageResource(R.drawable.ic_play);
        } else {
            if (!PrefUtils.getBoolean("flag_game_eat", true)) {
                PrefUtils.putBoolean("flag_game_eat", true);
                eatView.setImageResource(R.drawable.ic_eat);
            } else if (!PrefUtils.getBoolean("flag_game_wash", true)) {
                PrefUtils.putBoolean("flag_game_wash", true);
                washView.setImageResource(R.drawable.ic_wash);
            } else if (!PrefUtils.getBoolean("flag_game_play", true)) {
                PrefUtils.putBoolean("flag_game_play", true);
                playView.setImageResource(R.drawable.ic_play);
            }
        }
    }

    public void refreshImNewMsgBadge() {
        // The badge shows only for a positive unread count; GONE also removes it from the layout.
        if (ImMessageUtils.getUnreadCount() > 0) {
            imNewMsgView.setVisibility(View.VISIBLE);
        } else {
            imNewMsgView.setVisibility(View.GONE);
        }
    }

    private void notifyGameActivity(String type) {
        // Outside a BaseGameActivity host, the animation request is dropped.
        if (activity instanceof BaseGameActivity) {
            ((BaseGameActivity) activity).playXiaowaAnimation(type);
        }
    }

    @Override
    public void onClick(View v) {
        // While busy, every branch is skipped, including the analytics events.
        if (!guideBusy) {
            if (eatView == v) {
                if (PrefUtils.getBoolean("flag_game_eat", true)) {
                    // True means this tap dismissed the play guide, so the icon stays colored;
                    // otherwise the icon is used up and grayed. The animation plays in both cases.
                    if (!consumePlayGuide()) {
                        PrefUtils.putBoolean("flag_game_eat", false);
                        eatView.setImageResource(R.drawable.ic_eat_gray);
                    }
                    notifyGameActivity("type_eat");
                } else if (isGuideFinished()) {
                    showStudyRemind();
                    PrefUtils.putInt("flag_game_gray", 1);
                }
                // Logged on every non-busy tap of this icon, whichever branch ran.
                Analytics.getInstance().onEvent("img_clk", new String[]{"type:eat", "refer:" + getCardRefer()});
            } else if (washView == v) {
                if (PrefUtils.getBoolean("flag_game_wash", true)) {
                    if (!consumePlayGuide()) {
                        PrefUtils.putBoolean("flag_game_wash", false);
                        washView.setImageResource(R.drawable.ic_wash_gray);
                    }
                    notifyGameActivity("type_wash");
                } else if (isGuideFinished()) {
                    showStudyRemind();
                    PrefUtils.putInt("flag_game_gray", 2);
                }
                Analytics.getInstance().onEvent("img_clk", new String[]{"type:shower", "refer:" + getCardRefer()});
            } else if (playView == v) {
                if (PrefUtils.getBoolean("flag_game_play", true)) {
                    if (!consumePlayGuide()) {
                        PrefUtils.putBoolean("flag_game_play", false);
                        playView.setImageResource(R.drawable.ic_play_gray);
                    }
                    notifyGameActivity("type_play");
                } else if (isGuideFinished()) {
                    showStudyRemind();
                    PrefUtils.putInt("flag_game_gray", 3);
                }
                Analytics.getInstance().onEvent("img_clk", new String[]{"type:play", "refer:" + getCardRefer()});
            } else if (studyView == v) {
                // Study also goes through the guide chain first; once it is complete, the card
                // audio plays and the gray marker resets to 0, so restoreGameState falls back to
                // the first grayed icon.
                if (isGuideFinished()) {
                    if (activity instanceof BaseGameActivity) {
                        ((BaseGameActivity) activity).playCardAudio();
                    }
                    PrefUtils.putInt("flag_game_gray", 0);
                    Analytics.getInstance().onEvent("img_clk", new String[]{"type:study", "refer:" + getCardRefer()});
                }
            } else if (photoView == v) {
                KnowledgeAtlasActivity.start(activity, refer);
                Analytics.getInstance().onEvent("img_clk", new String[]{"type:encyclopedia", "refer:" + getCardRefer()});
            } else if (imEntranceLayout == v) {
                // When not logged in, this tap only requests a signature and neither opens the
                // friend screen nor logs; a later tap opens it once isLoggedIn is true.
                if (!ImLoginManager.getInstance().isLoggedIn()) {
                    new TlsSigFetcher().requestTlsSig();
                } else {
                    FindFriendActivity.start(activity, refer);
                    Analytics.getInstance().onEvent("img_clk", new String[]{"type:partner", "refer:" + getCardRefer()});
                }
            } else {
                // Reached by the card itself and by the new-message badge.
                if (activity instanceof BaseGameActivity) {
                    ((BaseGameActivity) activity).onXiaowaTapped();
                }
                Analytics.getInstance().onEvent("img_clk", new String[]{"type:image", "refer:" + getCardRefer()});
            }
        }
    }

    private void showStudyRemind() {
        // The dialog and its action listener are built once; later calls only show it again.
        if (studyRemindDialog == null) {
            studyRemindDialog = new StudyRemindDialog(activity, getCardRefer());
            studyRemindDialog.setContentRes(R.string.study_remind);
            studyRemindDialog.setContentTextSize(18f);
            studyRemindDialog.setPhotoResource(R.drawable.ic_study);
            studyRemindDialog.setActionTextRes(R.string.study);
            studyRemindDialog.setActionListener(v -> {
                // rseq falls back to the current time when the host is not a BaseGameActivity.
                long rseq = System.currentTimeMillis();
                if (activity instanceof BaseGameActivity) {
                    rseq = ((BaseGameActivity) activity).getRseq();
                }
                Analytics.getInstance().onEvent("img_clk", new String[]{"refer:study_notify", "rseq:" + rseq});
                // Message 6 goes to the application handler; with no handler, the action only
                // logs.
                if (WaquApplication.getInstance().getHandler() != null) {
                    WaquApplication.getInstance().getHandler().sendEmptyMessage(6);
                }
            });
        }
        studyRemindDialog.show();
        // Each showing plays the tip audio and logs an impression, even when the dialog instance
        // is reused.
        long rseq = System.currentTimeMillis();
        if (activity instanceof BaseGameActivity) {
            ((BaseGameActivity) activity).playXiaowaAudio("tts_tip_study.mp3");
            rseq = ((BaseGameActivity) activity).getRseq();
        }
        Analytics.getInstance().onEvent("chipps", new String[]{"refer:study_notify", "rseq:" + rseq});
    }

    private void playGuideVoice(final String refer) {
        // Duration is in seconds and stays 0 for an unknown refer, which skips both the cue and
        // the scheduled finish.
        float duration = 0f;
        String itemVoice = "";
        // The guide is marked busy before the clip is chosen, so the unknown-refer branch below
        // has to undo it.
        if (WaquApplication.getInstance().getHandler() != null) {
            WaquApplication.getInstance().getHandler().sendEmptyMessage(7);
        } else {
            guideBusy = true;
        }
        if ("sp_xw_robot_collect_nickname".equals(refer)) {
            duration = 6.341f;
            itemVoice = "guide/guide_name.mp3";
        } else if ("sp_xw_robot_play_guide".equals(refer)) {
            duration = 6.455f;
            itemVoice = "guide/guide_play.mp3";
        } else if ("sp_xw_robot_study_guide".equals(refer)) {
            duration = 6.805f;
            itemVoice = "guide/guide_study.mp3";
        } else if ("sp_xw_robot_collect_age".equals(refer)) {
            duration = 3.133f;
            itemVoice = "guide/guide_age.mp3";
        } else if ("tag_collect_age_finish".equals(refer)) {
            duration = 5.259f;
            itemVoice = "guide/guide_answer.mp3";
        } else {
            // Unknown refer: the busy state ends at once because no finish callback will run.
            if (WaquApplication.getInstance().getHandler() != null) {
                WaquApplication.getInstance().getHandler().sendEmptyMessage(8);
            } else {
                guideBusy = false;
            }
        }
        // Example: the nickname clip gives the cue Math.round(6.341) = 6 seconds, while the finish
        // callback runs after Math.round(6341.0) = 6341 ms.
        if (duration > 0 && StringUtils.isNotEmpty(itemVoice)) {
            if (activity instanceof BaseGameActivity) {
                ((BaseGameActivity) activity).showQuestionCue(itemVoice, Math.round(duration));
            }
            // The callback captures the refer, so onGuideVoiceFinish knows which step ended.
            eatView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onGuideVoiceFinish(refer);
                }
            }, Math.round(1000 * duration));
        }
    }

    private void onGuideVoiceFinish(String refer) {
        // The busy state ends here before any next step marks it busy again.
        if (WaquApplication.getInstance().getHandler() != null) {
            WaquApplication.getInstance().getHandler().sendEmptyMessage(8);
        } else {
            guideBusy = false;
        }
        LogUtils.log("---Guide--Voice--finish-----" + refer);
        // Next step by clip: the nickname and age clips open voice input; the play clip leaves the
        // blinking icon waiting for a tap; the study clip clears its flag and asks the age
        // question if still pending, otherwise plays the card audio; the age-answer clip plays the
        // card audio.
        if ("sp_xw_robot_collect_nickname".equals(refer)) {
            showCollectDialog("sp_xw_robot_collect_nickname", "collectNick");
        } else if ("sp_xw_robot_play_guide".equals(refer)) {
            // do nothing
        } else if ("sp_xw_robot_study_guide".equals(refer)) {
            // The study flag is cleared when its clip finishes, not when it starts.
            PrefUtils.putBoolean("sp_xw_robot_study_guide", false);
            if (PrefUtils.getBoolean("sp_xw_robot_collect_age", true)) {
                playGuideVoice("sp_xw_robot_collect_age");
            } else if (activity instanceof BaseGameActivity) {
                ((BaseGameActivity) activity).playCardAudio();
            }
        } else if ("sp_xw_robot_collect_age".equals(refer)) {
            showCollectDialog("sp_xw_robot_collect_age", "collectAge");
        } else if ("tag_collect_age_finish".equals(refer)) {
            if (activity instanceof BaseGameActivity) {
                ((BaseGameActivity) activity).playCardAudio();
            }
        }
    }

    private void showCollectDialog(String refer, String task) {
        // The guide stays busy while listening; handleIatResult ends it.
        if (WaquApplication.getInstance().getHandler() != null) {
            WaquApplication.getInstance().getHandler().sendEmptyMessage(7);
        } else {
            guideBusy = true;
        }
        // The 4000 ms timeout is set only on first creation; the helper reports to this view
        // through onSuccess and onFailure.
        if (voiceGuideHelper == null) {
            voiceGuideHelper = new VoiceInputHelper(activity, this.refer, this);
            voiceGuideHelper.setTimeoutMillis(4000L);
        }
        if (iatDialog == null) {
            iatDialog = new RecordLoadingDialog(activity, this.refer);
        }
        // 处理对话框撤销
        iatDialog.setOnDismissListener(dialog -> {
            // Runs only when the dialog closes without a result, because handleIatResult removes
            // this listener before its own dismiss; the listener is reinstalled on every call.
            if (voiceGuideHelper != null) {
                voiceGuideHelper.stopListening();
            }
        });
        iatDialog.show();
        // The guide refer is passed as the recognition tag, so the result callbacks can tell the
        // nickname answer from the age answer.
        voiceGuideHelper.startListening(refer, task);
    }

    /**
     * Both callbacks go through handleIatResult; a failure passes an empty result.
     */
    @Override
    public void onSuccess(String refer, String result) {
        handleIatResult(true, refer, result);
    }

    @Override
    public void onFailure(String refer) {
        handleIatResult(false, refer, "");
    }

    private void handleIatResult(boolean success, String refer, String result) {
        if (WaquApplication.getInstance().getHandler() != null) {
            WaquApplication.getInstance().getHandler().sendEmptyMessage(8);
        } else {
            guideBusy = false;
        }
        LogUtils.log("---Guide--Iat--result = " + result + "-----" + refer);
        // The dismiss listener is removed first so that this dismissal does not call
        // stopListening.
        if (iatDialog != null) {
            iatDialog.setOnDismissListener(null);
            iatDialog.dismiss();
        }
        if ("sp_xw_robot_collect_nickname".equals(refer)) {
            // The nickname step is marked done even on failure, so it is not asked again; the play
            // guide starts next either way, and the name is saved only on success.
            PrefUtils.putBoolean("sp_xw_robot_collect_nickname", false);
            startPlayGuide();
            if (success) {
                BabyInfoHelper bih = new BabyInfoHelper();
                bih.updateChildName(result);
            }
        } else if ("sp_xw_robot_collect_age".equals(refer)) {
            // Age works the same way: the flag is cleared regardless of success, then the answer
            // clip plays, which ends in the card audio.
            PrefUtils.putBoolean("sp_xw_robot_collect_age", false);
            if (success) {
                BabyInfoHelper bih = new BabyInfoHelper();
                bih.updateChildAge(result);
            }
            playGuideVoice("tag_collect_age_finish");
        }
    }

    private void startPlayGuide() {
        // Hiding first cancels any running blink animators, so repeated calls never leave an older
        // infinite animation running.
        hideView(playGuideView);
        if (PrefUtils.getBoolean("sp_xw_robot_play_guide", true)) {
            showBlinkView(playGuideView);
            playGuideVoice("sp_xw_robot_play_guide");
        }
    }

    private void showBlinkView(View blinkView) {
        blinkView.setVisibility(VISIBLE);
        // Keyframes 0.8, 0.8, 1.2, 0.8 over 500 ms: the icon holds small for the first third,
        // swells, then shrinks back.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(blinkView, "scaleX", 0.8f, 0.8f, 1.2f, 0.8f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(blinkView, "scaleY", 0.8f, 0.8f, 1.2f, 0.8f);
        anim1.setDuration(500);
        anim2.setDuration(500);
        // A repeat count of -1 is ValueAnimator.INFINITE, so these run until hideView cancels
        // them.
        anim1.setRepeatCount(-1);
        anim2.setRepeatCount(-1);
        anim1.setRepeatMode(ValueAnimator.RESTART);
        anim2.setRepeatMode(ValueAnimator.RESTART);
        anim1.start();
        anim2.start();
        blinkAnim1 = anim1;
        blinkAnim2 = anim2;
    }

    private void hideView(View view) {
        view.setVisibility(GONE);
        view.clearAnimation();
        // Cancels the stored blink animators whichever view is passed; both are assigned together,
        // so checking one is enough.
        if (blinkAnim1 != null) {
            blinkAnim1.cancel();
            blinkAnim2.cancel();
            blinkAnim1 = null;
            blinkAnim2 = null;
        }
    }

    private boolean consumePlayGuide() {
        // True only when the guide icon is on screen and its flag is still pending; the flag is
        // then cleared and the icon hidden, so only the first qualifying tap consumes the guide.
        boolean finished = playGuideView.getVisibility() == VISIBLE && PrefUtils.getBoolean("sp_xw_robot_play_guide", true);
        if (finished) {
            PrefUtils.putBoolean("sp_xw_robot_play_guide", false);
            hideView(playGuideView);
        }
        return finished;
    }

    private boolean isGuideFinished() {
        boolean finished = false;
        // Checks the steps in order (play guide, study guide, age question), starts the clip of
        // the first one still pending and returns false; returns true only when none is pending.
        // The play step counts only while its icon is visible, so a pending but hidden play guide
        // is skipped.
        if (playGuideView.getVisibility() == VISIBLE && PrefUtils.getBoolean("sp_xw_robot_play_guide", true)) {
            playGuideVoice("sp_xw_robot_play_guide");
        } else if (PrefUtils.getBoolean("sp_xw_robot_study_guide", true)) {
            playGuideVoice("sp_xw_robot_study_guide");
        } else if (PrefUtils.getBoolean("sp_xw_robot_collect_age", true)) {
            playGuideVoice("sp_xw_robot_collect_age");
        } else {
            finished = true;
        }
        return finished;
    }
}
