/*
 * Sets up the process at start and holds app-wide state for other code. onCreate turns on crash
 * capture in the analytics library, stores the database and preference names, runs the database
 * upgrade helper and starts push services. The rest of the class exposes a static instance, a
 * stack of activities in the order they were pushed, the main activity whose Handler it hands out,
 * and one reusable lifecycle callback object. pushActivity, removeActivity and finishAllActivities
 * change the stack, and so can any code holding it from getActivityStack.
 */
package com.belvilor.android.general_child;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.general_child.push.WqIntentService;
import com.belvilor.android.general_child.push.WqPushService;
import com.belvilor.android.general_child.ui.MainActivity;

import java.util.Stack;

import unnamed.AppUpdateHelper;
import unnamed.ContextUtils;
import unnamed.LogUtils;
import unnamed.PrefUtils;
import unnamed.XiaowaCardTrigger;

public class WaquApplication extends Application {

    /**
     * Oldest pushed activity at the bottom, newest on top. It is created in onCreate, so
     * pushActivity, removeActivity and getActivityCount, which use it without a null check, need
     * onCreate to have run.
     */
    private Stack<Activity> activityStack;

    /**
     * Set once in onCreate; getInstance returns null before that.
     */
    private static WaquApplication instance;

    private MainActivity mainActivity;

    private XiaowaCardTrigger lifecycleCallbacks;

    public static WaquApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so ContextUtils already has the application when the rest of
        // startup runs.
        ContextUtils.init(this);
    }

    /**
     * 初始化对象,参数设置等
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Only the first onCreate stores the instance; a later call does not replace it.
        if (instance == null) {
            instance = this;
        }
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Stores the session's database name in preferences before the upgrade helper runs.
        initDatabase();
        AppUpdateHelper.initDatabaseUpgrade();
        // The push service is initialized before the intent service is registered, and both get
        // the application context.
        PushManager.getInstance().initialize(this.getApplicationContext(), WqPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), WqIntentService.class);
    }

    /**
     * Reuses one XiaowaCardTrigger. When it already exists it is unregistered first, so calling
     * this again does not leave it registered twice.
     */
    public void registerLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new XiaowaCardTrigger();
        } else {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Does nothing if registration never happened. Otherwise it also cancels the trigger's pending
     * work, and the object is kept for a later registerLifecycleCallbacks.
     */
    public void unregisterLifecycleCallbacks() {
        if (lifecycleCallbacks != null) {
            unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks.cancelPending();
        }
    }

    /**
     * 销毁全部activity
     */
    public void finishAllActivities() {
        if (activityStack != null && !activityStack.empty()) {
            // Each activity is asked to finish, then the stack is emptied in one step, so it is
            // empty when this returns.
            for (Activity a : activityStack) {
                a.finish();
            }
            activityStack.clear();
        }
    }

    /**
     * 获取当前activity的个数
     */
    public int getActivityCount() {
        return activityStack.size();
    }

    public boolean isActivityStackEmpty() {
        return activityStack == null || activityStack.isEmpty();
    }

    /** The oldest live activity, or null when none is alive. */
    public Activity getBottomActivity() {
        // firstElement is the bottom of the Stack, the earliest pushed activity still held.
        return isActivityStackEmpty() ? null : activityStack.firstElement();
    }

    public Handler getHandler() {
        // Null until setMainActivity has been given a non-null activity.
        return mainActivity != null ? mainActivity.getHandler() : null;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public Activity pushActivity(Activity activity) {
        return activityStack.push(activity);
    }

    public boolean removeActivity(Activity activity) {
        // Removes the first matching entry and returns false when the activity is not held.
        return activityStack.remove(activity);
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    public Activity getTopActivity() {
        if (activityStack != null && !activityStack.empty()) {
            return activityStack.peek();
        }
        return null;
    }

    private void initDatabase() {
        // The Session supplies the name for "general_child". It is stored together with the
        // preference file name, so later preference reads go to that file.
        String dbName = Session.getInstance().getDbName("general_child");
        LogUtils.log("-----> db 存到sp中, db name = " + dbName);
        PrefUtils.setDbName(dbName);
        PrefUtils.setPrefName("general_child");
    }

}
