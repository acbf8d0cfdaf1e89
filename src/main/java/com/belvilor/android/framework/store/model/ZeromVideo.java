package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 0米推荐视频.
 *
 */
public class ZeromVideo extends DownloadableVideo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public String createDay;

    /**
     * 构造方法.
     */
    public ZeromVideo() {
    }

    /**
     * 构造方法.
     *
     * @param wid
     */
    public ZeromVideo(String wid) {
        // Passes the wid to the inherited single-argument constructor; everything else stays at
        // its default.
        super(wid);
    }

    /**
     * 构造方法.
     *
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
     * @param downloadStatus
     * @param tryCount
     * @param scaned
     * @param createDay
     * @param downloadUrlStr
     * @param saved
     * @param bodanId
     * @param commentCount
     */
    public ZeromVideo(String wid, String title, String url,
            String flashUrl, String imgUrl, String bigImgUrl,
            int watchCount, String createTime, String uploadTime,
            int favCount, long fileSize, long duration, String tags,
            float imdbScore, int sourceType, long updateTime,
            String preview, String download_url, String videoSize,
            String ctag, boolean predl, boolean loop, boolean slow, float hotness, String playlist, String cid,
            String playUrls, int downloadStatus, int tryCount, int scaned, String createDay, String downloadUrlStr, boolean saved, String bodanId, int commentCount) {
        // Assigns the fields directly after the implicit no-argument super constructor, not
        // through Video's boxed constructor, so no unboxing of nulls happens here.
        this.wid = wid;
        this.title = title;
        this.url = url;
        this.flashUrl = flashUrl;
        this.imgUrl = imgUrl;
        this.bigImgUrl = bigImgUrl;
        this.watchCount = watchCount;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.favCount = favCount;
        this.fileSize = fileSize;
        this.duration = duration;
        this.tags = tags;
        this.imdbScore = imdbScore;
        this.sourceType = sourceType;
        this.updateTime = updateTime;
        this.preview = preview;
        this.download_url = download_url;
        this.videoSize = videoSize;
        this.ctag = ctag;
        this.predl = predl;
        this.loop = loop;
        this.slow = slow;
        this.hotness = hotness;
        this.playlist = playlist;
        // cid is taken exactly as passed, with no fallback to topicids, unlike ScanVideo's copy
        // constructor.
        this.cid = cid;
        this.playUrls = playUrls;
        // downloadStatus, tryCount and scaned are inherited fields, set here together with the
        // Video fields.
        this.downloadStatus = downloadStatus;
        this.tryCount = tryCount;
        this.scaned = scaned;
        this.createDay = createDay;
        this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.bodanId = bodanId;
        this.commentCount = commentCount;
    }
}
