/*
 * Shows question cards in a ShowQuestionView placed in a given container, for a game activity that
 * is held only weakly. showNextCard checks a stored count of shown cards against a threshold and
 * may send the user to edit baby info instead. Otherwise it takes the next card from
 * QuestionCardCache, calls fetchCards to top up the list and reuses one view. fetchCards asks the
 * server for enough cards to bring the playable list up to five, queues them for audio caching and
 * downloads their pictures early. showQuestion shows a given question directly, but only when all
 * of its audio is cached.
 */
package unnamed;

import android.view.ViewGroup;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.general_child.content.QuestionCardContent;
import com.belvilor.android.general_child.game.activities.BaseGameActivity;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.game.ui.ShowQuestionView;
import com.belvilor.android.general_child.ui.EditBabyInfoActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 问题卡片控制器类
 * 用于管理和显示问题卡片视图
 */
public class QuestionCardController {
     // 弱引用持有Activity
    private WeakReference<BaseGameActivity> activityRef;
    private ViewGroup container;
    private ShowQuestionView questionView;
    public static final String KEY_QUESTION_HAS_SHOW_NUM = "question_has_show_num";
    public static final String KEY_FORCE_BABY_INFO_NUM = "force_baby_info_num";

    public QuestionCardController(BaseGameActivity activity, ViewGroup container) {
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
    }

    /**
     * 展示下一个问题卡片，如果没有更多卡片，则提示正在获取题目
     */
    public QuestionCardContent.Card showNextCard() {
        if (activityRef == null){
            return null;
        }
        BaseGameActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()){
            return null;
        }
        // Example: with 5 cards shown, a threshold of 5 and no baby info, the editor opens and
        // null is returned. No card is polled and the count stays the same. A negative threshold
        // turns this check off.
        long numHasShow = PrefUtils.getLong(KEY_QUESTION_HAS_SHOW_NUM, 0L);
        int forceBabyInfoNum = PrefUtils.getInt(KEY_FORCE_BABY_INFO_NUM, 5);
        if (forceBabyInfoNum >= 0) {
            UserInfo curUserInfo = Session.getInstance().getCurUserInfo();
            if (numHasShow >= forceBabyInfoNum && (curUserInfo == null || curUserInfo.getBabyInfo() == null)) {
                EditBabyInfoActivity.startWithVoiceType(activity, activity.getRefer(), "edit");
                return null;
            }
        }
        QuestionCardContent.Card card = QuestionCardCache.getInstance().pollCard();
        // Called after the poll so the count reflects the card just removed, and it runs even when
        // no card was available.
        fetchCards();
        if (card != null) {
            // The count goes up only when a card is actually shown.
            PrefUtils.putLong(KEY_QUESTION_HAS_SHOW_NUM, numHasShow + 1);
            if (questionView == null){
                questionView = new ShowQuestionView(activity, activity.getRefer());
                questionView.setQuestionActionListener(activity);
            }else{
                // The view is detached before addView, because Android rejects adding a view that
                // already has a parent.
                questionView.removeFromParent();
            }
            // Cards taken from the queue pass false here, and showQuestion passes true.
            questionView.setInPlay(false);
            container.addView(questionView);
            questionView.showCard(card);
            return card;
        } else {
            ToastUtils.show("小蛙正在拼命获取题目");
            return null;
        }
    }

    public boolean isShowing(){
        return questionView != null && questionView.getParent() != null;
    }

    /**
     * 隐藏问题卡片视图
     */
    public void hideQuestionView() {
        if (questionView != null){
            questionView.dismiss();
        }
    }

    public void fetchCards(){
        List<QuestionCardContent.Card> cards = QuestionCardCache.getInstance().getCards();
        final int cacheCount = 5;
        // Only cards in the playable list count; cards still waiting in pendingCards do not.
        // Example: 2 cards means a request for 3, and 5 or more means no request.
        final int cachedCount = cards.size();
        if (cachedCount < cacheCount) {
            new AbstractApiTask<QuestionCardContent>() {

                @Override
                protected void onSuccess(QuestionCardContent result) {
                    handleContent(result);
                }

                @Override
                protected String generalUrl() {
                    RequestParams params = new RequestParams();
                    params.addParam("size", cacheCount - cachedCount);
                    return AppUrls.getInstance().buildRequestUrl(params.getParams(),
                            AppUrls.getInstance().questionCardsUrl);
                }

                @Override
                protected int getTimeOutMs() {
                    // Ten-second timeout and no retry; a failed fetch simply waits for the next
                    // call.
                    return 10000;
                }

                @Override
                protected boolean needRetry() {
                    return false;
                }

                protected void handleContent(QuestionCardContent content) {
                    if (content != null && !ToastUtils.isEmpty(content.cards)) {
                        // Fetched cards go to the pending queue and become playable only after
                        // their audio is cached.
                        QuestionCardCache.getInstance().enqueuePendingCards(content.cards);
                        preDownloadPics(content.cards);
                    }
                }
            }.start(QuestionCardContent.class);
        }
    }

    private void preDownloadPics(List<QuestionCardContent.Card> cards) {
        for (QuestionCardContent.Card card : cards) {
            // Only "question" and "xw_card" cards get their pictures downloaded early; other types
            // are skipped.
            switch (card.ct) {
                case "question": // 题目
                    if (card.question != null) {
                        card.question.preDownloadPic();
                    }
                    break;
                case "xw_card": // 卡片
                    if (card.xiaoWaCard != null) {
                        card.xiaoWaCard.preDownloadPic();
                    }
                    break;
            }
        }
    }

    private String joinQuestionIds(List<XiaowaQuestion> list) {
        StringBuilder builder = new StringBuilder();

        // Example: qids 1, 2, 3 give "1,2,3", and an empty list gives an empty string.
        for (int i = 0; i < list.size(); i++) {
            // 从第二个元素开始添加逗号
            if (i != 0) {
                builder.append(",");
            }
            builder.append(list.get(i).qid);
        }

        return builder.toString();
    }


    /**
     * 展示指定题目（题目音频需已全部缓存）
     * @param question 要展示的题目
     * @return 是否展示成功
     */
    public boolean showQuestion(XiaowaQuestion question) {
        if (activityRef == null){
            return false;
        }
        if (question == null){
            return false;
        }
        BaseGameActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()){
            return false;
        }
        // Refuses unless all audio is cached. Unlike showNextCard, it skips the baby-info check
        // but still increases the shown count.
        if (!question.isAudioAllCached()) {
            return false;
        }
        long numHasShow = PrefUtils.getLong(KEY_QUESTION_HAS_SHOW_NUM, 0L);
        PrefUtils.putLong(KEY_QUESTION_HAS_SHOW_NUM, numHasShow + 1);
        if (questionView == null) {
            questionView = new ShowQuestionView(activity, activity.getRefer());
            questionView.setQuestionActionListener(activity);
        }else{
            questionView.removeFromParent();
        }
        questionView.setInPlay(true);
        container.addView(questionView);
        // The question is wrapped in a "question" card so that the view's single showCard entry
        // point can be used.
        QuestionCardContent.Card card = new QuestionCardContent.Card();
        card.ct = "question";
        card.question = question;
        questionView.showCard(card);
        return true;
    }
}
