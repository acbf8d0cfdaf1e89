/*
 * Posts the common parameters to the transfer-data endpoint and stores what comes back. Topics go
 * to TopicSaver, and the returned cards are converted into history videos and into playlists, each
 * saved one at a time through its DAO. Errors and auth failures are ignored, so a failed request
 * leaves local data unchanged.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.general_child.content.CardContent;

public class CardSyncTask extends BaseApiTask {

    @Override
    protected String generalUrl() {
        return AppUrls.getInstance().transferDataUrl;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // The body holds only the common parameter set, built fresh for each request.
        return CommonParams.createCommonParams();
    }

    @Override
    protected void onSuccess(Object obj) {
        CardContent cardContent = (CardContent) obj;

        saveCards(cardContent);
    }

    @Override
    protected void onAuthFailure(int errorCode) {

    }

    @Override
    protected void onError(int statusCode, ApiError error) {

    }

    protected void saveCards(CardContent content) {
        if (content != null) {
            if (!ToastUtils.isEmpty(content.topics)) {
                TopicSaver.saveTopics(content.topics, true);
            }
            if (!ToastUtils.isEmpty(content.cards)) {
                // Conversion only runs when the cards list is non-empty; history rows are written
                // before playlists.
                final UniqueArrayList<HisVideo> videos = CardUtils.toHisVideos(content.cards);

                //存储历史记录
                if (!ToastUtils.isEmpty(videos)) {
                    for (HisVideo video : videos) {
                        DaoManager.getDao(HisVideoDao.class).saveEntity(video);
                    }
                }

                //存储收藏夹
                final UniqueArrayList<PlayList> playLists = CardUtils.toPlayLists(content.cards);

                if (!ToastUtils.isEmpty(playLists)) {
                    for (PlayList pl : playLists) {
                        DaoManager.getDao(PlaylistDao.class).saveEntity(pl);
                    }
                }

            }
        }

    }

}
