/*
 * Starts two kinds of network tasks for Bodan data and writes their results into the local DAOs.
 * fetchBodanForHistory asks for one history video's Bodan by its wid and playlist, saves the
 * returned playlist, re-links history rows to it and reports to a callback. fetchBodanForVideos
 * asks for the Bodans of several videos in one request and saves the playlists plus the
 * video-to-Bodan links on kept videos. Auth failures and errors are ignored by both tasks.
 */
package unnamed;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.content.BodanContent;

import java.util.List;

/**
 * 功能描述：Bodan数据管理器
 */
public class BodanManager {

	/**
	 * The callback may be null; it is only called after a successful response has been saved.
	 */
	public void fetchBodanForHistory(HisVideo hisVideo, BodanCallback callback) {
        BodanHisVideoTask task = new BodanHisVideoTask(hisVideo, callback);
        task.start(BodanContent.class);
    }

    public void fetchBodanForVideos(List<Video> videos) {
        BodanVideosTask task = new BodanVideosTask(videos);
        task.start(BodanContent.class);
    }

    public class BodanHisVideoTask extends BaseApiTask {
        private HisVideo video;
        private BodanCallback callback;

        public BodanHisVideoTask(HisVideo video, BodanCallback callback) {
            this.video = video;
            this.callback = callback;
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            // With a null video the request carries no video parameters; an empty wid or playlist
            // is sent as an empty string.
            if (video != null) {
                params.addParam("video", StringUtils.isNotEmpty(video.wid) ? video.wid : "");
                params.addParam("qdid", StringUtils.isNotEmpty(video.playlist) ? video.playlist : "");
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().videoInfoUrl);
        }

        @Override
        protected void onSuccess(Object obj) {
            BodanContent content = (BodanContent) obj;
            saveBodan(content);
        }

        @Override
        protected void onAuthFailure(int errorCode) {

        }

        @Override
        protected void onError(int statusCode, ApiError error) {
        }

        protected void saveBodan(BodanContent content) {
            // A null or unsuccessful response stops here, so nothing is saved and the callback is
            // not called.
            if (content == null || !content.success) {
                return;
            }
            if (content.bodan != null) {
                DaoManager.getDao(PlaylistDao.class).saveEntity(content.bodan);
                // History rows already pointing at this Bodan id are deleted before the given
                // video is saved with that id, so this video ends up as the history row linked to
                // the Bodan.
                List<HisVideo> videos = DaoManager.getDao(HisVideoDao.class).queryByBodanId(content.bodan.id);
                if (!ToastUtils.isEmpty(videos)) {
                    DaoManager.getDao(HisVideoDao.class).deleteInTx(videos);
                }
                video.bodanId = content.bodan.id;
                DaoManager.getDao(HisVideoDao.class).saveEntity(video);
            }
            if (callback != null) {
                callback.onBodanLoaded(content);
            }
        }
    }

    public class BodanVideosTask extends BaseApiTask {
        private List<Video> videos;

        public BodanVideosTask(List<Video> videos) {
            this.videos = videos;
        }

        @Override
        protected String generalUrl() {
            RequestParams params = new RequestParams();
            // Wids are joined with commas and no trailing comma: wids a, b and c give "a,b,c". A
            // single video is sent as is, and a null or empty list sends no wids parameter.
            if (!ToastUtils.isEmpty(videos)) {
                if (videos.size() == 1) {
                    params.addParam("wids", videos.get(0).wid);
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0, size = videos.size(); i < size; i++) {
                        if (i == (size - 1)) {
                            sb.append(videos.get(i).wid);
                        } else {
                            sb.append(videos.get(i).wid).append(",");
                        }
                    }
                    params.addParam("wids", sb.toString());
                }
            }
            return AppUrls.getInstance().buildRequestUrl(params.getParams(), AppUrls.getInstance().multiGetVideoBodansUrl);
        }

        @Override
        protected void onSuccess(Object obj) {
            BodanContent content = (BodanContent) obj;
            saveBodans(content);
        }

        @Override
        protected void onAuthFailure(int errorCode) {

        }

        @Override
        protected void onError(int statusCode, ApiError error) {

        }

        protected void saveBodans(BodanContent content) {
            if (content == null || !content.success) {
                return;
            }

            if(!ToastUtils.isEmpty(content.bodans)) {
                for (PlayList playlist : content.bodans) {
                    // Every saved playlist is stamped with the current time as its updateTime.
                    playlist.updateTime = System.currentTimeMillis();
                    DaoManager.getDao(PlaylistDao.class).saveEntity(playlist);
                }

                // Links are only applied when the response also contains playlists; each link
                // loads the kept video by wid and sets its bodanId.
                if (!ToastUtils.isEmpty(content.rels)) {
                    for (BodanContent.VideoBodanId videoBodanId : content.rels) {
                        KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(videoBodanId.wid);
                        if (keepVideo != null) {
                            keepVideo.bodanId = videoBodanId.bodanId;
                        }
                        DaoManager.getDao(KeepVideoDao.class).updateKeepVideo(keepVideo);
                    }
                }
            }
        }
    }

    public interface BodanCallback {
        void onBodanLoaded(BodanContent content);
        void onBodanFailed();
    }
}
