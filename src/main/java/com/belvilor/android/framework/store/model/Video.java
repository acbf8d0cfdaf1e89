/*
 * Models one video item read by Gson and kept locally, and implements Parseable so a parser can
 * identify it by wid, order it by sequenceId and tag its source as "app/". The server's play and
 * download URL lists are turned into JSON strings on first access by getPlayUrls and
 * getDownloadUrlStr and cached in playUrls and downloadUrlStr. getTopic resolves the owning
 * channel through TopicDao from the first id in topicids or, failing that, from the
 * comma-separated cid. Identity is wid alone, in both equals and hashCode.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.parser.Parseable;
import com.belvilor.android.framework.store.dao.TopicDao;

import java.io.Serializable;
import java.util.List;

import unnamed.DaoManager;
import unnamed.JsonUtils;
import unnamed.ToastUtils;
import unnamed.LogUtils;
import unnamed.StringUtils;

/**
 * 视频实体
 *
 */
public class Video implements Parseable, Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String wid;
    @Expose
    public String title;
    /** 视频地址 */
    @Deprecated
    public String url;
    /** 视频flash/H5地址 */
    @Deprecated
    public String flashUrl;
    /** 图片地址 */
    @Expose
    public String imgUrl;
    /** 大图地址 */
    @Expose
    public String bigImgUrl;
    @Expose
    public int watchCount;
    @Expose
    public String createTime;
    @Expose
    public String uploadTime;
    /** 喜欢数量 */
    @Expose
    public int favCount;
    /** 文件大小 */
    @Expose
    public long fileSize;
    /** 时长 */
    @Expose
    public long duration;
    /** 影视标签 */
    @Deprecated
    public String tags;
    /** 影视评分 */
    @Deprecated
    public float imdbScore;
    /** 视频类型 */
    @Expose
    @SerializedName("type")
    public int sourceType;
    /**
     * Read through getUpdateTime, which treats 0 as unset.
     */
    @Expose
    protected long updateTime;
    /** 预览视频播放地址 */
    @Expose
    public String preview;
    /** 大小和视频播放地址JSON */
    @Deprecated
    public String download_url;
    /** 视频大小以及播放URL对应关系 */
    @Expose
    public String videoSize;
    /** 未中文标签  合辑 评论 等**/
    @Expose
    public String ctag;
    /** 是否可以离线播放 **/
    @Deprecated
    public boolean predl;
    /** 循环播放标识 **/
    @Expose
    public boolean loop;
    /** 是否为二倍速度 **/
    @Expose
    public boolean slow;
    /** 热播指数 **/
    @Deprecated
    public float hotness;
    /** 播单ID **/
    @Expose
    @SerializedName("qdid")
    public String playlist;
    /** 孕期频道cid */
    public String cid;
    /** 视频的nid **/
    @Expose
    public String bdid;
    /**
     * Source list that getPlayUrls serializes when playUrls is empty.
     */
    @Expose
    @Deprecated
    protected List<PlayUrl> urls;
    @Expose
    @Deprecated
    protected List<PlayUrl> downloadUrls;
    protected String playUrls;
    protected String downloadUrlStr;
    @Expose
    public PlayList qudan;
    @Expose
    public PlayList bodan;
    /** 是否收藏 */
    @Expose
    public boolean saved;
    /** 所属波单 **/
    @Expose
    public String bodanId;
    @Expose
    public String[] topicids;
    /**
     * Not exposed; every getTopic call replaces it with the row loaded from TopicDao.
     */
    public Topic topic;
    public long sequenceId;
    /** 频道跳转url */
    public String adUrl;
    /** 评论数目  **/
    @Expose
    public int commentCount;
    @Expose
    public boolean isNew;
    @Expose
    public boolean isNewlyListed;
    @Expose
    public UserInfo pgc;

    @Expose
    public long flowSeq;

    /**
     * 构造方法.
     */
    public Video() {
    }

    /**
     * 构造方法.
     *
     * @param wid
     */
    public Video(String wid) {
        this.wid = wid;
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
     * @param saved
     */
    public Video(String wid, String title, String url, String flashUrl,
            String imgUrl, String bigImgUrl, Integer watchCount, String createTime,
            String uploadTime, Integer favCount, Long fileSize, Long duration, String tags, Float imdbScore,
            Integer sourceType, Long updateTime, String preview, String download_url, String videoSize,
            String ctag, Boolean predl, Boolean loop, Boolean slow, Float hotness, String playlist, String cid, String playUrls, String downloadUrlStr, boolean saved, String bodanId, int commentCount) {
        // The wrapper arguments are unboxed on assignment, so passing null for any Integer, Long,
        // Float or Boolean parameter throws NullPointerException.
        super();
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
        this.cid = cid;
        this.playUrls = playUrls;
        this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.bodanId = bodanId;
        this.commentCount = commentCount;
    }

    /**
     * For sourceType 2 with an uploadTime that is non-empty and not "0", the string is parsed as
     * the result, e.g. "1500000000000" gives 1500000000000. Otherwise it falls back to updateTime,
     * or to the current time when that is 0. A non-numeric uploadTime makes Long.valueOf throw;
     * the catch logs it and returns updateTime as stored, which may be 0.
     */
    public long getUploadTime() {
        try {
            if (sourceType == 2 && StringUtils.isNotEmpty(uploadTime) && !"0".equals(uploadTime)) {
                return Long.valueOf(uploadTime);
            }

            if (updateTime == 0) {
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return updateTime;
    }

    /**
     * Because 0 is replaced by the current time, two calls on an unset object can return different
     * values.
     */
    public long getUpdateTime() {
        return updateTime == 0 ? System.currentTimeMillis() : updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Serializes urls only while playUrls is empty and stores the string, so later changes to urls
     * are not reflected. If the serialized value is itself empty, the next call serializes again.
     */
    public String getPlayUrls() {
        if (!TextUtils.isEmpty(playUrls)) {
            return playUrls;
        } else {
            playUrls = JsonUtils.toJson(urls);
            return playUrls;
        }
    }

    public void setPlayUrls(String playUrls) {
        this.playUrls = playUrls;
    }

    /**
     * Same lazy caching as getPlayUrls, applied to downloadUrls.
     */
    public String getDownloadUrlStr() {
        if (!TextUtils.isEmpty(downloadUrlStr)) {
            return downloadUrlStr;
        } else {
            downloadUrlStr = JsonUtils.toJson(downloadUrls);
            return downloadUrlStr;
        }
    }

    public void setDownloadUrlStr(String downloadUrlStr) {
        this.downloadUrlStr = downloadUrlStr;
    }

    /**
     * Returns the qudan object, not bodan or the playlist id.
     */
    public PlayList getPlayList() {
        return qudan;
    }

    /**
     * Prefers topicids and uses cid only when that array is empty; for example, with no topicids
     * and cid "12,34" the split gives "12" and "34", and "12" is loaded. It returns null only when
     * both are empty; otherwise it queries the DAO on each call and returns whatever load gives.
     */
    public Topic getTopic() {
        String[] cids = topicids;
        if (ToastUtils.isEmpty(cids)) {
            if (TextUtils.isEmpty(cid)) {
                return null;
            } else {
                cids = cid.split(",");
            }
        }

        topic = DaoManager.getDao(TopicDao.class).load(cids[0]);
        return topic;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses wid only, so subclasses with the same wid are equal to a Video. The
        // wids are compared null-safely.
        return this == o || o instanceof Video && TextUtils.equals(wid, ((Video) o).wid);
    }

    /**
     * Matches equals: a null or empty wid hashes to the constant 527.
     */
    @Override
    public int hashCode() {
        return 17 * 31 + (StringUtils.isEmpty(wid) ? 0 : wid.hashCode());
    }

    @Override
    public String getParseId() {
        return this.wid;
    }

    @Override
    public long getSequenceId() {
        return this.sequenceId;
    }

    /**
     * The same constant for every Video and for each subclass that does not override it.
     */
    @Override
    public String getParseSource() {
        return "app/";
    }
}
