package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Starts services at fixed intervals through AlarmManager.
 */
public class TaskScheduler {

    private static TaskScheduler instance;

    private final Context context;

    private TaskScheduler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new TaskScheduler(context);
        }
        return instance;
    }

    /**
     * Starts the service at firstTime (wall clock, ms) and then every interval ms. Scheduling the
     * same service again replaces the earlier alarm.
     */
    public void scheduleRepeating(Class<?> serviceClass, long firstTime, long interval) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, serviceClass);
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(operation);
        alarmManager.setInexactRepeating(AlarmManager.RTC, firstTime, interval, operation);
    }
}
