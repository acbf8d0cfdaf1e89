/*
 * Asks the server for a Xiaowa card, sending the last recorded play time, and shows it on the
 * activity the request was built for. When the response succeeds and holds a card, it starts
 * caching the card's audio and shows the travel photo on that activity. It also refreshes the list
 * if the top activity is a TravelPhotosActivity that is not finishing. Errors and auth failures
 * are ignored.
 */
package unnamed;

import android.app.Activity;

import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.content.TravelContent;
import com.belvilor.android.general_child.travel.TravelPhotosActivity;
import com.belvilor.android.general_child.ui.BaseActivity;

public class XiaowaCardRequest {
    private BaseActivity activity;

    public XiaowaCardRequest(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }


    public void requestCard() {
        BaseApiTask apiTask = new BaseApiTask() {
            @Override
            protected void onSuccess(Object obj) {
                TravelContent content = (TravelContent) obj;
                handleCard(content);
            }

            @Override
            protected String generalUrl() {
                // Falls back to the current time when no play time has been recorded;
                // XiaowaCardTrigger writes this preference.
                long time = PrefUtils.getLong("flag_xiaowa_play_time", System.currentTimeMillis());
                RequestParams params = new RequestParams();
                params.addParam("lastAliveTime", String.valueOf(time));
                return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().rtnCardUrl);
            }

            @Override
            protected void onAuthFailure(int errorCode) {

            }

            @Override
            protected void onError(int statusCode, ApiError error) {

            }

            protected void handleCard(TravelContent content) {
                // The response can arrive after the activity has closed; a missing or finishing
                // activity gets nothing shown, and the audio is not cached.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (content != null && content.success) {
                    if (content.xiaoWaCard != null) {
                        //缓存音频
                        AudioFileCache.getInstance().downloadAudio(content.xiaoWaCard.audioUrl);
                        activity.showTravelPhoto(content.xiaoWaCard);

                        //如果当前页面是TravelPhotoActivity就刷新下列表。
                        Activity topActivity = WaquApplication.getInstance().getTopActivity();
                        if (topActivity instanceof TravelPhotosActivity && !topActivity.isFinishing()) {
                            ((TravelPhotosActivity) topActivity).refreshList();
                        }
                    }
                }
            }
        };

        apiTask.start(TravelContent.class);
    }
}
