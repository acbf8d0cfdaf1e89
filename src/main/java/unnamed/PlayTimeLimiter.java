/*
 * Enforces two time limits stored in preferences, using Handler messages. A clipping timer fires
 * after one session of flag_once_play_time minutes, and a banned timer fires when the configured
 * forbidden time window begins. When a message fires, TimerHandler asks the top BaseActivity to
 * show a guide dialog of type 2 or 1; once the clipping dialog's rest ends, start() schedules both
 * timers again. onSettingsChanged compares current preferences with an earlier snapshot and
 * cancels or reschedules only the timers whose settings changed.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.general_child.WaquApplication;
import com.belvilor.android.general_child.ui.BaseActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Controller for play time limiter
 * 播放时间管理.
 */
public class PlayTimeLimiter {

    /**
     * Message codes. Each kind has at most one pending message, because scheduleTimer removes
     * earlier ones before sending.
     */
    private static final int MSG_CLIPPING = 1;
    private static final int MSG_BANNED = 2;

    private Handler handler;
    /**
     * Snapshot taken by readSettings. It stays null until the first onSettingsChanged call, and
     * that call only takes the snapshot.
     */
    private HashMap<String, Object> settings;
    private Activity activity;

    /**
     * Timers start at once for whichever switches are on.
     */
    public PlayTimeLimiter(Activity activity) {
        this.activity = activity;
        this.handler = new TimerHandler(this);
        start();
    }

    public void start() {
        if (PrefUtils.getBoolean("flag_switch_banned_time", false)) {
            scheduleBanned();
        }
        if (PrefUtils.getBoolean("flag_switch_clipping_time", false)) {
            scheduleClipping();
        }
    }

    /**
     * The first call only records a snapshot. On later calls, a switch turned off cancels its
     * message and a switch newly turned on reschedules. A switch left on reschedules only if its
     * values changed: play minutes for clipping, or any of the four time bounds for banned. The
     * snapshot is then refreshed.
     */
    public void onSettingsChanged() {
        if (settings == null) {
            settings = readSettings();
        } else {
            boolean hasClipping = PrefUtils.getBoolean("flag_switch_clipping_time", false);
            boolean hasBanned = PrefUtils.getBoolean("flag_switch_banned_time", false);
            if (!hasClipping) {
                handler.removeMessages(MSG_CLIPPING);
            } else if (((Boolean) settings.get("flag_switch_clipping_time"))) {
                int playTime = PrefUtils.getInt("flag_once_play_time", 30);
                if (playTime != (Integer) settings.get("flag_once_play_time")) {
                    scheduleClipping();
                }
            } else {
                scheduleClipping();
            }
            if (!hasBanned) {
                handler.removeMessages(MSG_BANNED);
            } else if (((Boolean) settings.get("flag_switch_banned_time"))) {
                String startTime = getTimeBound(true, false);
                String endTime = getTimeBound(false, false);
                String startHoliday = getTimeBound(true, true);
                String endHoliday = getTimeBound(false, true);
                if (!startTime.equals(settings.get("flag_1to5_left_time"))
                        || !endTime.equals(settings.get("flag_1to5_right_time"))
                        || !startHoliday.equals(settings.get("flag_6to7_left_time"))
                        || !endHoliday.equals(settings.get("flag_6to7_right_time"))) {
                    scheduleBanned();
                }
            } else {
                scheduleBanned();
            }
            settings = readSettings();
        }
    }

    /**
     * Snapshot of the values onSettingsChanged compares against, with time bounds resolved for the
     * current day.
     */
    private HashMap<String, Object> readSettings() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("flag_switch_clipping_time", PrefUtils.getBoolean("flag_switch_clipping_time", false));
        data.put("flag_switch_banned_time", PrefUtils.getBoolean("flag_switch_banned_time", false));
        data.put("flag_once_play_time", PrefUtils.getInt("flag_once_play_time", 30));
        data.put("flag_rest_time", PrefUtils.getInt("flag_rest_time", 30));
        data.put("flag_1to5_left_time", getTimeBound(true, false));
        data.put("flag_1to5_right_time", getTimeBound(false, false));
        data.put("flag_6to7_left_time", getTimeBound(true, true));
        data.put("flag_6to7_right_time", getTimeBound(false, true));
        return data;
    }

    /**
     * Replaces any pending message of the same kind. arg1 is 2 for clipping and 1 for banned. A
     * delay of zero or less sends the message at once.
     */
    private void scheduleTimer(int msgBanned, long when) {
        if (handler != null) {
            handler.removeMessages(msgBanned);
            Message msg = new Message();
            msg.what = msgBanned;
            if (msgBanned == MSG_CLIPPING) {
                msg.arg1 = 2;
            } else if (msgBanned == MSG_BANNED) {
                msg.arg1 = 1;
            }
            if (when > 0) {
                handler.sendMessageDelayed(msg, when);
            } else {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns the start bound (leftNode) or the end bound as HH:mm. With isHoliday, the 6to7 keys
     * are used when TimeUtils.isWeekendDay() holds; without it, when TimeUtils.isWeekend() holds.
     * Otherwise the 1to5 keys are used. Defaults are 21:00 and 06:00.
     */
    private String getTimeBound(boolean leftNode, boolean isHoliday) {
        if (leftNode) {
            if ((isHoliday && TimeUtils.isWeekendDay()) || (!isHoliday && TimeUtils.isWeekend())) {
                return PrefUtils.getString("flag_6to7_left_time", "21:00");
            }
            return PrefUtils.getString("flag_1to5_left_time", "21:00");
        } else {
            if ((isHoliday && TimeUtils.isWeekendDay()) || (!isHoliday && TimeUtils.isWeekend())) {
                return PrefUtils.getString("flag_6to7_right_time", "06:00");
            }
            return PrefUtils.getString("flag_1to5_right_time", "06:00");
        }
    }

    /**
     * Delay from now until the next banned start, using tomorrow's date and the isHoliday bounds.
     * For example, at 22:00 with a 13:00–15:00 window the target is tomorrow 13:00, 15 h or
     * 54000000 ms. If tomorrow's start is not before its end, the delay runs to tomorrow 00:00.
     */
    private long getWeekendSurplus() {
        long msec = Calendar.getInstance().getTimeInMillis();
        String today = DateUtils.formatMillis(msec + 86400000L, "yyyy-MM-dd");
        String today2 = today + " " + getTimeBound(true, true);
        String today3 = today + " " + getTimeBound(false, true);
        Date left = DateUtils.parseDate(today2, "yyyy-MM-dd HH:mm");
        Date right = DateUtils.parseDate(today3, "yyyy-MM-dd HH:mm");
        long differ;
        if (left.getTime() < right.getTime()) {  //时段在同一天之内
            differ = left.getTime() - msec;
        } else { //开始时间在当日24点之前，结束时间在第二天
            long today00 = DateUtils.parseDate(today + " 00:00", "yyyy-MM-dd HH:mm").getTime();
            differ = today00 - msec;
        }
        return differ;
    }

    /**
     * Delay until the banned window starts, or 0 when now is inside it. With 21:00–06:00, at 18:30
     * the delay is 2.5 h or 9000000 ms, while at 23:00 or 05:00 it is 0 and the message fires at
     * once. Equal bounds also give 0. Past a same-day window, getWeekendSurplus supplies the
     * delay.
     */
    private void scheduleBanned() {
        StringBuilder today = new StringBuilder();
        today.append(DateUtils.formatDate(new Date(), "yyyy-MM-dd"));
        String todayB = today.toString() + " " + getTimeBound(true, false);
        String todayE = today.toString() + " " + getTimeBound(false, false);
        Date todayBDate = DateUtils.parseDate(todayB, "yyyy-MM-dd HH:mm");
        Date todayEDate = DateUtils.parseDate(todayE, "yyyy-MM-dd HH:mm");
        long serverMilli = Calendar.getInstance().getTimeInMillis();//默认当前时间立马启动定时器

        long differ = 0;
        if (todayBDate.getTime() > todayEDate.getTime()) { //开始时间在当日24点之前，结束时间在第二天早晨
            if (serverMilli <= todayBDate.getTime() && serverMilli >= todayEDate.getTime()) {
                differ = todayBDate.getTime() - serverMilli;
            }
        } else if (todayBDate.getTime() < todayEDate.getTime()) {  //开始时间和结束时间在同一天
            if (serverMilli < todayBDate.getTime()) {
                differ = todayBDate.getTime() - serverMilli;
            } else {
                if (serverMilli <= todayEDate.getTime()) {
                    differ = 0;
                } else {
                    differ = getWeekendSurplus();
                }
            }
        }
        scheduleTimer(MSG_BANNED, differ);
    }

    /**
     * Session length in minutes, default 30, so 30 × 60 × 1000 = 1800000 ms.
     */
    private void scheduleClipping() {
        scheduleTimer(MSG_CLIPPING, PrefUtils.getInt("flag_once_play_time", 30) * 60 * 1000);
    }

    /**
     * Drops messages when the owner is gone or its activity is finishing.
     */
    static class TimerHandler extends WeakOwnerHandler<PlayTimeLimiter> {

        public TimerHandler(PlayTimeLimiter owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (getOwner() == null) return;
            Activity activity = getOwner().activity;
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case MSG_CLIPPING:
                    // When the rest dialog finishes, the callback calls start() so both timers are
                    // scheduled again.
                    forwardToActivity(2, () -> {
                        PlayTimeLimiter owner = getOwner();
                        if (owner != null) owner.start();
                    });
                    break;
                case MSG_BANNED:
                    forwardToActivity(1, null);
                    break;
                default:
                    break;
            }
        }

        /**
         * The dialog goes to the current top activity, which may differ from the owner's activity;
         * nothing happens when it is not a BaseActivity.
         */
        private void forwardToActivity(int type, LockScreenDialog.RestFinishCallback callback) {
            Activity activity = WaquApplication.getInstance().getTopActivity();
            if (activity != null && activity instanceof BaseActivity) {
                ((BaseActivity) activity).showGuideDialog(type, callback);
            }
        }
    }
}
