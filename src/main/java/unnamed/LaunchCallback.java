package unnamed;

/**
 * Has one hook, onSplashEnd, which takes no arguments and returns nothing.
 */
public interface LaunchCallback {
    void onSplashEnd();
}
