package unnamed;

/**
 * Called by LandscapeRefreshLayout when the user pulls past the left edge (refresh) or the right
 * edge (load more).
 */
public interface OnLandscapeRefreshListener {
    void onRefresh();

    void onLoadMore();
}
