package com.bytedance.ug.sdk.luckycat.api.view;

import android.support.v4.app.Fragment;

/**
 * The task tab that the SDK hands to the host: the host adds its fragment to a tab and tells it
 * when the tab is shown, hidden or tapped again.
 */
public interface ITaskTabFragment {
    /**
     * One getter per Fragment kind: support library here, platform android.app below.
     */
    Fragment getFragment();

    android.app.Fragment getFragment2();

    void onTabVisible();

    void onTabInvisible();

    void onTabRefresh();
}
