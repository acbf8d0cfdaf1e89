/*
 * Sends quiz answers, scores and photo view times to the backend through API task objects.
 * submitAnswer asks the server whether an answer is right; when the input is invalid, the request
 * fails or the server does not confirm, it falls back to reportAnswer, which compares the answer
 * with the question's local answer field and calls onCorrect or onWrong. Every verdict except
 * onWrong with a null question also logs an "answer" analytics event with r:1 or r:0. submitScore
 * and reportPhotoStay only send data and ignore the response.
 */
package unnamed;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.general_child.content.QuestionContent;
import com.belvilor.android.general_child.content.ResultInfoContent;
import com.belvilor.android.general_child.game.model.XiaowaQuestion;
import com.belvilor.android.general_child.travel.model.TravelPhoto;

public class QuestionSubmitter {

    public void submitAnswer(Context context, final XiaowaQuestion question,
                             final String answer, final AnswerCallback callback) {
        // Without a callback no one can receive the result, so no request is made.
        if (callback == null) {
            return;
        }

        // Invalid input still goes through reportAnswer: a null question or an empty answer always
        // ends in onWrong with a fixed message.
        if (question == null || StringUtils.isEmpty(question.qid) || StringUtils.isEmpty(answer)) {
            reportAnswer(question, answer, "数据有误", callback);
            return;
        }

        BaseApiTask apiTask = new BaseApiTask() {
            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("qid", question.qid);
                params.addParam("answer", answer);
                // qid and answer are encoded into the request URL by buildRequestUrl.
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().checkAudioAnswerUrl);
            }

            @Override
            protected void onSuccess(Object obj) {
                QuestionContent c = (QuestionContent) obj;
                handleResult(c);
            }

            @Override
            protected void onError(int code, ApiError error) {
                reportNetworkError();
            }

            @Override
            protected void onAuthFailure(int code) {
                reportNetworkError();
            }

            protected void handleResult(QuestionContent c) {
                // A correct verdict needs all three: a parsed response, a successful call and
                // answerRs true.
                if (c != null && c.success && c.answerRs) {
                    if (callback != null) {
                        callback.onCorrect(question);
                        Analytics.getInstance().onEvent("answer", new String[]{"qid:" + question.qid, "r:1"});
                    }
                } else {
                    // The server's msg replaces the default text when present; that text reaches
                    // onWrong only if the local check also fails.
                    String error = "后台异常";
                    if (c != null && StringUtils.isNotEmpty(c.msg)) {
                        error = c.msg;
                    }
                    // Even after the server rejects the answer, a match with the local answer
                    // field still yields onCorrect.
                    reportAnswer(question, answer, error, callback);
                }
            }

            private void reportNetworkError() {
                reportAnswer(question, answer, "网络异常", callback);
            }
        };
        apiTask.start(QuestionContent.class);
    }

    /**
     * Exact, case-sensitive comparison; two empty or null strings count as different.
     */
    private boolean isSameNonEmpty(String answer, String userAnswer) {
        if (StringUtils.isNotEmpty(answer) && StringUtils.isNotEmpty(userAnswer)) {
            if (userAnswer.equals(answer)) {
                return true;
            }
        }
        return false;
    }

    private void reportAnswer(XiaowaQuestion question, String answer, String error, AnswerCallback callback) {
        if (callback != null) {
            // Example: question.answer "B" with answer "B" gives onCorrect even if the server call
            // failed; answer "b" gives onWrong with the given error.
            if (question == null || !isSameNonEmpty(question.answer, answer)) {
                callback.onWrong(question, error);
                if (question != null) {
                    Analytics.getInstance().onEvent("answer", new String[]{"qid:" + question.qid, "r:0"});
                }
            } else {
                callback.onCorrect(question);
                Analytics.getInstance().onEvent("answer", new String[]{"qid:" + question.qid, "r:1"});
            }
        }
    }

    /**
     * Sends right and total counts for one question; a missing qid skips the request, and the
     * response and errors are ignored.
     */
    public void submitScore(final XiaowaQuestion question, final int right, final int total) {
        if (question == null || StringUtils.isEmpty(question.qid)) {
            return;
        }

        BaseApiTask apiTask = new BaseApiTask() {
            @Override
            protected String generalUrl() {
                RequestParams params = new RequestParams();
                params.addParam("qid", question.qid);
                params.addParam("right", right);
                params.addParam("total", total);
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().updateSelectAnswerHistoryUrl);
            }

            @Override
            protected void onSuccess(Object obj) {
                QuestionContent c = (QuestionContent) obj;
                handleResult(c);
            }

            @Override
            protected void onError(int code, ApiError error) {
            }

            @Override
            protected void onAuthFailure(int code) {
            }

            protected void handleResult(QuestionContent c) {
            }

        };
        apiTask.start(QuestionContent.class);
    }

	public void reportPhotoStay(final TravelPhoto photo) {
		if(photo == null) {
			return;
		}
		// Unlike the other two requests, this one passes its data through getPostParams, on top of
		// the common parameters, rather than in the URL.
		AbstractApiTask task = new AbstractApiTask() {
			
			@Override
			protected String generalUrl() {
				return AppUrls.getInstance().recordCardUrl;
			}

			@Override
			protected void onSuccess(Object obj) {
				ResultInfoContent c = (ResultInfoContent) obj;
				handleResult(c);
			}
			
			protected void handleResult(ResultInfoContent c) {
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = CommonParams.createCommonParams();
				params.put("picId", photo.picId);
				params.put("audioId", photo.audioId);
				// getDisplayTime is sent as a string in whatever unit TravelPhoto reports.
				params.put("stayTime", String.valueOf(photo.getDisplayTime()));
				return params;
			}
		};
		
		task.start(1, ResultInfoContent.class);
	}
	
    public static interface AnswerCallback {
        public void onCorrect(XiaowaQuestion question);

        public void onWrong(XiaowaQuestion question, String error);
    }
}
