package unnamed;

import android.content.Context;

/**
 * Holds the application context for helpers that have no context of their own. WaquApplication
 * sets it in attachBaseContext.
 */
public class ContextUtils {

    private static Context context;

    public static void init(Context app) {
        Context appContext = app.getApplicationContext();
        // In attachBaseContext the application context is not wired yet, so the app itself is kept.
        context = appContext != null ? appContext : app;
    }

    public static Context getContext() {
        return context;
    }
}
