/*
 * Base view for list cards that holds the state they share: the host activity, the refer tag, the
 * bound card, the position, and the query and referCid copied in by subclasses. Subclasses fill
 * themselves through setCardContent. They record exposure through the log helpers, each of which
 * builds an event record and inserts it through DaoManager's matching DAO. The helpers cast
 * getContext() to BaseActivity for the request sequence, so cards must live in such an activity.
 */
package com.belvilor.android.general_child.ui.card;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LdpEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LBannerEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LdpEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.ad.model.CardBanner;
import com.belvilor.android.general_child.content.CardContent;
import com.belvilor.android.general_child.market.model.Product;
import com.belvilor.android.general_child.ui.BaseActivity;
import com.belvilor.android.general_child.widget.wqrecycler.adapter.AnalyticsAdapter;

import unnamed.DaoManager;
import unnamed.ToastUtils;
import unnamed.StringUtils;

public abstract class AbstractCard<T> extends LinearLayout {

    /**
     * Set only by the refer constructor; the AttributeSet constructor leaves it and refer null.
     */
    public Activity activity;
    public AnalyticsAdapter adapter;
    public String refer;
    public CardContent.Card card;
    public String query;
    public String referCid;
    public int position;

    /**
     * The context must be an Activity because it is cast directly.
     */
    public AbstractCard(Context context, String refer) {
        super(context);
        this.activity = (Activity) context;
        this.refer = refer;
    }

    public AbstractCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With refer "phis" and a card whose ct is "v", the result is "phis_v"; without a card, refer
     * is returned alone.
     */
    public String getCardRefer() {
        if (this.card == null) {
            return this.refer;
        } else {
            return this.refer + "_" + card.ct;
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setReferCid(String referCid) {
        this.referCid = referCid;
    }

    /**
     * 每个Card里面实现setCardContent方法，用于设置card的内容。
     */
    public abstract void setCardContent(T data, int position);

    /**
     * Nothing is logged for a null video. The video's own ctag and the ctag argument go into
     * separate fields. otherInfo takes the form "qdid!<id>#", where the id comes from this.card's
     * video, so card must already be set.
     */
    protected void logVideoEvent(Video v, String refer, String ctag, int position) {
        if (v != null) {
            LdwEvent log = new LdwEvent(v.wid, refer, v.ctag,
                    v.hashCode(), ctag);
            log.position = position;
            log.referCid = referCid;
            log.query = query;
            log.rseq = ((BaseActivity) getContext()).getRseq();
            log.otherInfo = "qdid" + "!" + getPlOfVideo() + "#";
            DaoManager.getDao(LdwEventDao.class).insert(log);
        }
    }

    /**
     * Prefers the qudan id, then the playlist string, and otherwise returns an empty string.
     */
    private String getPlOfVideo() {
        if (card.video == null) {
            return "";
        }
        if (card.video.qudan != null) {
            return card.video.qudan.id;
        } else if (!StringUtils.isEmpty(card.video.playlist)) {
            return card.video.playlist;
        }
        return "";
    }

    /**
     * Skipped when the playlist is null or refer is empty.
     */
    protected void logPlaylistEvent(PlayList pl, String refer, int position) {
        if (pl != null && !StringUtils.isEmpty(refer)) {
            StringBuilder videoIdsSb = new StringBuilder("");
            // Holds the first one or two video ids joined by "_", for example "a_b"; it stays
            // empty when there are no videos.
            if (!ToastUtils.isEmpty(pl.videos)) {
                videoIdsSb.append(pl.videos.get(0).wid);
                if (pl.videos.size() > 1) {
                    videoIdsSb.append("_").append(pl.videos.get(1).wid);
                }
            }

            LPlwEvent plw = new LPlwEvent(pl.id, pl.hashCode(), refer);
            plw.position = position;
            plw.referCid = referCid;
            plw.syb = pl.update_count;
            plw.query = query;
            plw.ctag = pl.ctag;
            // cid is empty when the playlist has no topic.
            plw.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
            plw.rseq = ((BaseActivity) getContext()).getRseq();
            plw.wids = videoIdsSb.toString();
            // A liked playlist that is not a bodan gives "islik!1#isBodan!0#".
            plw.otherInfo =
                    "islik" + "!" + (pl.liked ? 1 : 0) + "#"
                            + "isBodan" + "!" + (pl.isBodan ? 1 : 0)
                            + "#";

            DaoManager.getDao(LPlwEventDao.class).insert(plw);
        }
    }

    /**
     * Skipped when the product is null or refer is empty; refer is also written again after
     * construction.
     */
    protected void logProductEvent(Product product, String refer, int position) {
        if (product != null && !StringUtils.isEmpty(refer)) {
            StringBuilder ids = new StringBuilder("");
            LdpEvent ldp = new LdpEvent(product.pid, product.hashCode(), refer);
            ldp.position = position;
            ldp.query = query;
            ldp.pid = product.pid;
            ldp.refer = refer;
            ldp.rseq = ((BaseActivity) getContext()).getRseq();
            ldp.color = product.color;
            ldp.model = product.model;

            DaoManager.getDao(LdpEventDao.class).insert(ldp);
        }
    }

    /**
     * Only a null banner is skipped; an empty refer is still logged.
     */
    protected void logBannerEvent(CardBanner banner, String refer, int position) {
        if (banner != null) {
            LBannerEvent log = new LBannerEvent(String.valueOf(banner.hashCode()), banner.opId, refer,
                    ((BaseActivity) getContext()).getRseq());
            log.opid = banner.opId;
            log.qdid = banner.qdid;
            log.type = banner.type;
            log.position = position;
            log.rseq = ((BaseActivity) getContext()).getRseq();
            // referCid gets "ctag!c#", "wid!w#" or both, as in "ctag!c#wid!w#". When neither is
            // set, it keeps whatever the constructor left.
            if (StringUtils.isNotEmpty(banner.ctag)) {
                log.referCid = "ctag!" + banner.ctag + "#";
            }
            if (StringUtils.isNotEmpty(banner.wid)) {
                if (StringUtils.isNotEmpty(log.referCid)) {
                    log.referCid += "wid!" + banner.wid + "#";
                } else {
                    log.referCid = "wid!" + banner.wid + "#";
                }
            }

            DaoManager.getDao(LBanEventDao.class).insert(log);
        }
    }
}
