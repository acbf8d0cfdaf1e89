package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import java.io.Serializable;

import unnamed.ToastUtils;
import unnamed.StringUtils;

/**
 * A Video copy built either field by field from another Video or through Video's full constructor.
 */
public class ScanVideo extends Video implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 构造方法.
     */
    public ScanVideo() {
    }

    /**
     * 构造方法.
     * @param wid
     */
    public ScanVideo(String wid) {
        this.wid = wid;
    }

    /**
     * 构造方法.
     */
    public ScanVideo(Video video) {
        // Copies only the fields listed below. favCount, tags, topicids, downloadUrls, qudan,
        // bodan, bdid and pgc keep their defaults.
        this.wid = video.wid;
        this.title = video.title;
        this.imgUrl = video.imgUrl;
        this.bigImgUrl = video.bigImgUrl;
        this.watchCount = video.watchCount;
        this.createTime = video.createTime;
        this.uploadTime = video.uploadTime;
        this.fileSize = video.fileSize;
        // The list reference is shared with the source, so later changes to its entries show in
        // both objects.
        this.urls = video.urls;
        this.topic = video.topic;
        this.duration = video.duration;
        this.sourceType = video.sourceType;

        this.updateTime = video.updateTime;
        this.preview = video.preview;
        this.videoSize = video.videoSize;
        this.ctag = video.ctag;
        this.slow = video.slow;
        this.loop = video.loop;
        this.playlist = video.playlist;
        // Uses the getters rather than the fields, so a source that holds only url lists still
        // hands over their JSON string form.
        this.playUrls = video.getPlayUrls();
        this.downloadUrlStr = video.getDownloadUrlStr();
        // If cid is empty, topicids are joined with commas, e.g. ["a","b"] gives "a,b". If both
        // are empty, cid becomes "". Video.getTopic splits cid on commas again.
        this.cid = TextUtils.isEmpty(video.cid) ? (ToastUtils.isEmpty(video.topicids) ? "" : StringUtils.join(video.topicids, ",")) : video.cid;
        this.saved = video.saved;
        this.bodanId = video.bodanId;
        this.commentCount = video.commentCount;
    }

    /**
     * 构造方法.
     * @param wid
     * @param title
     * @param url
     * @param flashUrl
     * @param imgUrl
     * @param bigImgUrl
     * @param watchCount
     * @param createTime
     * @param uploadTime
     * @param favCount
     * @param fileSize
     * @param duration
     * @param tags
     * @param imdbScore
     * @param sourceType
     * @param updateTime
     * @param preview
     * @param download_url
     * @param videoSize
     * @param ctag
     * @param predl
     * @param loop
     * @param slow
     * @param hotness
     * @param playlist
     * @param cid
     * @param playUrls
     * @param downloadUrlStr
     * @param saved
     * @param bodanId
     * @param commentCount
     */
    public ScanVideo(String wid, String title, String url, String flashUrl, String imgUrl, String bigImgUrl,
                     int watchCount, String createTime, String uploadTime, int favCount, long fileSize, long duration, String tags,
                     float imdbScore, int sourceType, long updateTime, String preview, String download_url,
                     String videoSize, String ctag, boolean predl, boolean loop, boolean slow, float hotness, String playlist, String cid,
                     String playUrls, String downloadUrlStr, boolean saved, String bodanId, int commentCount) {
        // Goes through Video's boxed constructor, so every value is copied as given, including the
        // deprecated fields.
        super(wid, title, url, flashUrl, imgUrl, bigImgUrl, watchCount,
                createTime, uploadTime, favCount, fileSize, duration, tags,
                imdbScore, sourceType, updateTime, preview, download_url,
                videoSize, ctag, predl, loop, slow, hotness, playlist, cid, playUrls, downloadUrlStr, saved, bodanId, commentCount);
    }
}
