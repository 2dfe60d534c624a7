/*
 * Supplies the task tab as a fragment built on LuckyCatSession and marked as opened from a tab
 * click. Both fragment getters attach arguments that carry the task-tab url from the config, plus
 * web-view parameters derived from it. An optional ITaskTabCallback hears when the page is ready
 * and when isPlaying is queried. On destroy, the fragment asks TokenHelper to preload that same
 * url.
 */
package com.tt.ug.luckycat.game;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckycat.api.callback.ITaskTabCallback;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;

public class TaskTabFragment extends LuckyCatSession implements ITaskTabFragment {
    @Nullable
    private ITaskTabCallback callback;

    public TaskTabFragment() {
        fromTabClick = true;
    }

    /**
     * Builds a fresh bundle from the current config on each call; an empty tab url yields an empty
     * bundle with no bundle_url.
     */
    private Bundle initUrl() {
        Bundle bundle = new Bundle();

        String tabUrl = LuckyCatConfigManager.getInstance().getTaskTabFullUrl();
        if (!TextUtils.isEmpty(tabUrl)) {
            bundle.putString("bundle_url", tabUrl);
            BrowserIntentParser.applyWebViewParams(bundle, tabUrl);
        }
        return bundle;
    }

    public void setTaskTabCallback(@Nullable ITaskTabCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Fragment getFragment() {
        Fragment fragment = super.getFragment();
        // setArguments replaces any arguments already set on the fragment returned by the base.
        fragment.setArguments(initUrl());
        return fragment;
    }

    @NonNull
    @Override
    public android.app.Fragment getFragment2() {
        android.app.Fragment fragment = super.getFragment2();
        fragment.setArguments(initUrl());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTabVisible() {
        super.onTabVisible();
    }

    @Override
    public void onTabInvisible() {
        super.onTabInvisible();
    }

    @Override
    public void onTabRefresh() {
        super.onTabRefresh();
    }

    /**
     * The callback is notified only after the base onPageReady has run.
     */
    @Override
    public void onPageReady(long fcpTime) {
        super.onPageReady(fcpTime);
        if (callback != null) {
            callback.onWebViewShow();
        }
    }

    /**
     * Always returns true and, as a side effect, tells the callback to close.
     */
    @Override
    public boolean isPlaying() {

        if (callback != null) {
            callback.onClose();
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and reads the url from the config again.
        TokenHelper.INSTANCE.preload(LuckyCatConfigManager.getInstance().getTaskTabFullUrl());
    }
}
