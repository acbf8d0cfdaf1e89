package unnamed;

import com.belvilor.android.general_child.ui.widget.verticalrefresh.VerticalRefreshLayout;

/**
 * Called by VerticalRefreshLayout when the user pulls down to refresh or up to load more.
 */
public interface OnVerticalRefreshListener {
    void onRefresh(VerticalRefreshLayout refreshLayout);

    void onLoadMore(VerticalRefreshLayout refreshLayout);
}
