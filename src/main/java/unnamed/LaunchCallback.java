package unnamed;

/**
 * Has one hook, onPanelHidden, which takes no arguments and returns nothing.
 */
public interface LaunchCallback {
    void onPanelHidden();
}
