/*
 * Keeps fragment behaviour in a plain object that can be shown as either kind of fragment.
 * getFragment and getFragment2 each build their fragment on the first call and return that same
 * instance afterwards. The fragment then calls back into the proxy from each of its lifecycle
 * methods. The proxy and its fragments point at each other, so one proxy has at most one fragment
 * of each kind, and both kinds may exist at once. Subclasses override only the hooks they need;
 * the others do nothing.
 */
package com.bytedance.ug.sdk.luckycat.api.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment's behaviour kept outside the fragment class: getFragment gives the support-library
 * fragment (a FragmentV4) that hands its lifecycle calls to this proxy, and getFragment2 the same
 * as a platform fragment. Subclasses override the lifecycle methods they need.
 */
public class FragmentProxy {
    /**
     * Null until getFragment first runs; getArguments and getActivity check this one before
     * fragment2.
     */
    private FragmentV4 fragment;
    private PlatformFragment fragment2;

    public Fragment getFragment() {
        // Lazy: a second call returns the same FragmentV4 rather than a new one.
        if (fragment == null) {
            fragment = new FragmentV4(this);
        }
        return fragment;
    }

    public android.app.Fragment getFragment2() {
        if (fragment2 == null) {
            fragment2 = new PlatformFragment(this);
        }
        return fragment2;
    }

    /**
     * The arguments of whichever fragment was created; the support-library one when both were.
     */
    public Bundle getArguments() {
        if (fragment != null) {
            return fragment.getArguments();
        }
        return fragment2 != null ? fragment2.getArguments() : null;
    }

    /**
     * Null when neither fragment exists, or when the one found is not attached to an activity.
     */
    public Activity getActivity() {
        if (fragment != null) {
            return fragment.getActivity();
        }
        return fragment2 != null ? fragment2.getActivity() : null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * The default gives no view, so a subclass that shows anything must override this; both
     * fragments return its result without calling super.onCreateView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The platform fragment of getFragment2, doing what FragmentV4 does.
     */
    public static class PlatformFragment extends android.app.Fragment {
        /**
         * Null when the system re-creates the fragment through the no-argument constructor; each
         * override then skips the proxy.
         */
        private FragmentProxy fragProxy;

        public PlatformFragment() {
        }

        public PlatformFragment(FragmentProxy fragProxy) {
            this.fragProxy = fragProxy;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // super runs first so the fragment's own state is set up before the proxy's hook sees
            // it; every lifecycle override here except onCreateView keeps this order.
            super.onCreate(savedInstanceState);
            if (fragProxy != null) {
                fragProxy.onCreate(savedInstanceState);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragProxy != null ? fragProxy.onCreateView(inflater, container, savedInstanceState) : null;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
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
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (fragProxy != null) {
                fragProxy.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
