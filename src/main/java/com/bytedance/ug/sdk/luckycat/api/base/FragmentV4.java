/*
 * Lets a FragmentProxy run inside a support-library FragmentManager. Each lifecycle override calls
 * super before the proxy, and onCreateView returns the proxy's view directly, so the proxy decides
 * what is shown. getFragProxy lets code that holds only the fragment reach its proxy.
 */
package com.bytedance.ug.sdk.luckycat.api.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support-library fragment of a FragmentProxy: hands each lifecycle call on to the proxy.
 * One re-created by the system (no-argument constructor) has no proxy and shows nothing.
 */
public class FragmentV4 extends Fragment {
    /**
     * Set only by the one-argument constructor; nothing here reassigns it afterwards.
     */
    private FragmentProxy fragProxy;

    public FragmentV4() {
    }

    public FragmentV4(FragmentProxy fragProxy) {
        this.fragProxy = fragProxy;
    }

    /**
     * Null for a fragment re-created by the system, so callers have to check before using it.
     */
    public FragmentProxy getFragProxy() {
        return fragProxy;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fragProxy != null) {
            fragProxy.onCreate(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Skips super.onCreateView entirely, so the proxy's result, null included, is the
        // fragment's whole view.
        return fragProxy != null ? fragProxy.onCreateView(inflater, container, savedInstanceState) : null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fragProxy != null) {
            fragProxy.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (fragProxy != null) {
            fragProxy.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragProxy != null) {
            fragProxy.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragProxy != null) {
            fragProxy.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fragProxy != null) {
            fragProxy.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragProxy != null) {
            fragProxy.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The fragment's own handler runs before the proxy's, the same order as the other
        // overrides.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragProxy != null) {
            fragProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
