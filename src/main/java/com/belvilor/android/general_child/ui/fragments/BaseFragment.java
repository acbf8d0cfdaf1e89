/*
 * Base for the app's fragments: empty hooks for page shown, hidden, first show, refresh and
 * destroy for subclasses to override, plus two flags that subclasses use to load data once, only
 * after the page is visible.
 */
package com.belvilor.android.general_child.ui.fragments;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;
    protected boolean dataLoaded = false;
    protected boolean userVisible = false;

    public void onPageShown() {};

    public void onPageHidden() {};

    public void onFirstShow(){
    }

    public void onRefreshData() {}

    public void destroy() {}

    /**
     * 是否需要刷新
     */
    public boolean canRefresh() {
        return true;
    }
}
