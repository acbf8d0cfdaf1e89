/*
 * Extends the list adapter base with the fields that row analytics report with, plus a one-second
 * refresh loop. sendLdwEvent builds an LdwEvent from a Video and the refer cid, refer wid and
 * query set through the setters, then hands it to the LdwEventDao obtained from DaoManager.
 * startTimer creates a Handler that posts MSG_TICK to itself every second and calls
 * notifyDataSetChanged on each tick, which rebinds every row. pauseTimer and restartTimer clear
 * and resume that queue, and releaseTimer drops the handler so that a later startTimer builds a
 * new one.
 */
package com.belvilor.android.general_child.widget.wqrecycler.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.general_child.ui.BaseActivity;

import unnamed.DaoManager;

/**
 * LDW Adapter
 */
public abstract class AnalyticsAdapter<T> extends BaseRecAdapter<T> {

    /**
     * Set only by the two-argument constructor; HomeRecAdapter chooses card classes by it.
     */
    protected String pageTag;
    protected String referCid;
    protected String referWid;
    protected String query;
    protected Video video;

    /**
     * Null until startTimer runs and again after releaseTimer; pause and restart do nothing while
     * it is null.
     */
    public Handler handler;
    public static final int MSG_TICK = 10000;

    public AnalyticsAdapter(Context context) {
        super(context);
    }

    public AnalyticsAdapter(Context context, String pageTag) {
        super(context);
        this.pageTag = pageTag;
    }

    public void setReferCid(String referCid) {
        this.referCid = referCid;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setReferWid(String referWid) {
        this.referWid = referWid;
    }

    public String getReferCid() {
        return referCid;
    }

    public String getReferWid() {
        return referWid;
    }

    public String getQuery() {
        return query;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * 发送LDW事件
     */
    protected void sendLdwEvent(Video v, String action, String ctag, int index) {
        // The event takes the wid and ctag of v and v's hashCode, with the ctag argument
        // alongside, so v must not be null.
        LdwEvent ldwEvent = new LdwEvent(v.wid, action, v.ctag, v.hashCode(), ctag);
        ldwEvent.position = index;
        ldwEvent.referCid = referCid;
        ldwEvent.query = query;
        ldwEvent.referWid = referWid;
        // rseq comes from the hosting BaseActivity; with any other context it stays unset.
        if (context instanceof BaseActivity) {
            ldwEvent.rseq = ((BaseActivity) context).getRseq();
        }

        DaoManager.getDao(LdwEventDao.class).saveEntity(ldwEvent);
    }

    /**
     * 暂停计时
     */
    public void pauseTimer() {
        if (handler != null) {
            // Each tick schedules the next, so removing every pending message stops the loop. The
            // handler is kept so that restartTimer can resume it.
            handler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * 释放计时器
     */
    public void releaseTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 继续计时
     */
    public void restartTimer() {
        if (handler != null) {
            // Clearing first keeps a single tick chain. Otherwise a pending delayed tick and this
            // new one would each reschedule, doubling the refresh rate.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(MSG_TICK);
        }
    }

    /**
     * 开始计时
     */
    public void startTimer() {
        if (handler == null) {
            // A Handler built this way uses the calling thread's Looper, so startTimer must run on
            // a thread that has one, such as the main thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The cast needs the context to be an Activity. Once that activity is
                    // finishing, the queue is cleared and no next tick is posted.
                    if (context != null && ((Activity) context).isFinishing()) {
                        pauseTimer();
                    } else {
                        // The next tick is posted before rebinding, which gives one
                        // notifyDataSetChanged per second while the activity lives.
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000L);
                        notifyDataSetChanged();
                    }
                }
            };
            handler.sendEmptyMessage(MSG_TICK);
        }
    }
}
