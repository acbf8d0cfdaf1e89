package unnamed;

import android.content.Context;

/**
 * Supplies the device, channel and user fields that Analytics adds to every event.
 */
public abstract class BaseChannel {

    protected final Context context;

    public BaseChannel(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected abstract String getUid();

    protected abstract String getChannel();

    protected abstract String getUserId();

    protected abstract String getStatsKey();
}
