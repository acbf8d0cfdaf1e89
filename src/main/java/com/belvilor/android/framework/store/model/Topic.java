/*
 * Holds one channel record whose @Expose fields Gson maps to and from JSON; cf and hasRecommd have
 * no @Expose and are skipped when Gson filters on that annotation. Identity rests on cid alone:
 * equals and hashCode both key on it, so topics deduplicate in sets and maps whatever their counts
 * or flags. Nested channels use the same shape through childrens, and isLiked reads status rather
 * than the liked field.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import unnamed.StringUtils;

public class Topic implements Serializable{
    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String cid;
    @Expose
    public String name;
    /** 更新时间 */
    @Expose
    public long lastUpdate;
    /** 视频个数 */
    @Expose
    public int videoCount;
    /**点赞的频道数量 */
    @Expose
    public int likeCount;
    /**是否喜欢频道 */
    @Expose
    public boolean liked;
    /**是否为头条 */
    @Expose
    public boolean headline;
    /** 状态 0未订阅,1已订阅 */
    @Expose
    public int status;
    /** 版本号 **/
    @Expose
    public int ver;
    @Expose
    public int seq;

    public String cf;
    /** 所属标签 **/
    @Expose
    public String ctag;

    /** 下级栏目个数 **/
    @Expose
    public int childrenCount;

    /** 专辑个数 **/
    @Expose
    public int zhuanjiCount;
    /**文单数量 */
    @Expose
    public int qudanCount;

    @Expose
    public int type;
    /**用户是否点赞*/
    @Expose
    public boolean defaultLike;
    @Expose
    public long totalLike;
    @Expose
    public boolean hasChildren;

    @Expose
    public List<Topic> childrens;

    public boolean hasRecommd;

    public Topic(){

    }

    public Topic(String cid){
        this.cid = cid;
    }

    public Topic(String cid, String name, long lastUpdate, int videoCount,
                 int likeCount, boolean liked, boolean headline, int status, int ver, int seq, String cf, String ctag){
        this.cid = cid;
        this.name = name;
        this.lastUpdate = lastUpdate;
        this.videoCount = videoCount;
        this.likeCount = likeCount;
        this.liked = liked;
        this.headline = headline;
        this.status = status;
        this.ver = ver;
        this.seq = seq;
        this.cf = cf;
        this.ctag = ctag;
    }

    @Override
    public boolean equals(Object o) {
        // Two topics are equal when their cid matches. Two null cids count as a match.
        return this == o || o instanceof Topic
                && (cid == null ? ((Topic) o).cid == null : cid.equals(((Topic) o).cid));
    }

    /**
     * Kept consistent with equals: equal cids give equal hashes, and a null or empty cid hashes to
     * the constant 527, which is 17 * 31 + 0.
     */
    public int hashCode() {
         return 17 * 31 + (StringUtils.isEmpty(cid) ? 0 : cid.hashCode());
    }

    /**
     * Only status 1 counts as liked; 0 or any other value returns false, whatever the liked field
     * holds.
     */
    public boolean isLiked() {
        return status == 1;
    }

}
